/*
 * Shows the month ranking in a RecyclerView inside a SmartRefresh layout. Pull-to-refresh and
 * load-more gestures call getRankList with "refresh" or "more", which asks the activity-scoped
 * RankViewModel for data. The observer registered in startObserve receives the result and passes
 * it to setRankInfo, which replaces or appends rows. startObserve only registers when
 * mRankViewModel is already set, so initData must run before onActivityCreated, or no result is
 * ever shown.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.rank.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.RankAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.ui.base.fragment.BaseLazyLoadFragment
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.main.rank.model.RankBean
import com.fenviren.dj.dalvivo_check_control.ui.main.rank.model.RankBean.RankInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.rank.viewmodel.RankViewModel
import kotlinx.android.synthetic.main.fragment_rank_today.view.*

/**
 *
 * @Description: 本月排行
 *
 */
class RankMonthFragment : BaseLazyLoadFragment() {

    // Taken from the activity's ViewModelProviders scope, so this instance is shared with other
    // fragments of the same activity. It stays null until initData, and every use goes through ?.,
    // so calls made earlier are silently dropped.
    private var mRankViewModel: RankViewModel? = null
    // Holds only the rows from the latest refresh; load-more pages go straight into the adapter
    // and never into this list.
    private val mDataList: MutableList<RankInfoBean> = mutableListOf()
    // Built lazily because requireContext throws while the fragment is detached, so the first
    // access must come after attach.
    private val mRankAdapter: RankAdapter by lazy { RankAdapter(requireContext(), null) }

    override fun getLayoutId(): Int = R.layout.fragment_rank_today

    override fun showLoading(tips: String) {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        startObserve()
    }

    override fun dismissLoading() {
    }

    override fun initView() {
        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    override fun loadData() {
        // view!! throws if this runs before the view exists or after it is destroyed.
        with(view!!.refresh_layout) {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            autoRefresh()
        }
    }

    private fun initRecyclerView() {
        with(view!!.recycler_view) {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mRankAdapter
        }
    }

    private fun initAdapter() {
        with(mRankAdapter) {
            bindToRecyclerView(view!!.recycler_view)
            openLoadAnimation(2)
        }
    }

    /**
     * 刷新监听器
     */
    private fun initRefreshLayout() {
        with(view!!.refresh_layout) {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    getRankList("more")
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Clears a "no more data" footer left by an earlier last page, so load-more
                    // works again after a refresh.
                    refreshLayout.setNoMoreData(false)
                    getRankList("refresh")
                }
            })
        }
    }

    /**
     * 监听State
     */
    private fun startObserve() {
        // The same LiveData also carries states meant for other rank fragments, so each value is
        // filtered by type below. The observer is tied to this fragment's lifecycle.
        mRankViewModel?.mRankState?.observe(this, Observer {
            it?.apply {
                if (this is RankViewModel.MonthState) {
                    setRankInfo(method, rankBean)
                }

                if (this is ErrorState) {
                    // Resets the layout's refresh state, then ends load-more as failed (success
                    // false) without marking the end of the data.
                    this@RankMonthFragment.view!!.refresh_layout.initRefreshLayoutStatus()
                    this@RankMonthFragment.view!!.refresh_layout.finishLoadMore(0, false, false)
                }
            }
        })
    }

    private fun getRankList(method: String) {
        mRankViewModel?.getMonthRankList(method)
    }

    /**
     * 设置RankInfo到View
     */
    private fun setRankInfo(method: String, rankBean: RankBean) {
        with(view!!.refresh_layout) {
            // A null list changes no rows; the end-of-data check below then also ends a pending
            // refresh.
            if (rankBean.list != null) {
                if ("refresh" == method) {
                    finishRefresh()
                    mDataList.clear()
                    mDataList.addAll(rankBean.list!!)
                    mRankAdapter.replaceData(mDataList)
                } else {
                    finishLoadMore()
                    mRankAdapter.addData(rankBean.list!!)
                }
            }

            setEnableRefresh(true)
            setEnableLoadMore(true)
            // 加载更多的布局提示
            if (rankBean.lastPage || rankBean.list == null || rankBean.list!!.size == 0) {
                if ("refresh" == method) finishRefresh()
                finishLoadMore(0, true, true)
            }
        }
    }

    override fun initData() {
        // activity!! throws if the fragment is detached; the ViewModel outlives this fragment
        // because it is scoped to the activity.
        mRankViewModel = ViewModelProviders.of(activity!!).get(RankViewModel::class.java)
    }

}

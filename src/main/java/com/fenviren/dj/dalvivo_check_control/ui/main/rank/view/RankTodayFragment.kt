/*
 * Shows today's ranking with the same flow as the month page. A refresh or load-more gesture sends
 * "refresh" or "more" to the shared RankViewModel. The observer picks out TodayState values and
 * merges them into the adapter. The view model must be set in initData before onActivityCreated
 * calls startObserve, because a null model means no observer is ever attached.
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
 * @Description: 今日排行
 *
 */
class RankTodayFragment : BaseLazyLoadFragment() {

    // Null until initData; the ?. calls on it do nothing before then. Obtaining it from the
    // activity lets sibling fragments share the same instance.
    private var mRankViewModel: RankViewModel? = null
    // Mirrors only the refreshed page; appended pages live only in the adapter.
    private val mDataList: MutableList<RankInfoBean> = mutableListOf()
    // requireContext inside lazy delays the call until the fragment is attached.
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
        // Re-enables both gestures, then autoRefresh triggers onRefresh, which loads the first
        // page.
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
                    // Removes a previous "no more data" state so paging can resume from the new
                    // first page.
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
        // Values meant for other rank fragments arrive on this same LiveData; only TodayState and
        // ErrorState are handled here.
        mRankViewModel?.mRankState?.observe(this, Observer {
            it?.apply {
                if (this is RankViewModel.TodayState) {
                    setRankInfo(method, rankBean)
                }

                if (this is ErrorState) {
                    // Ends the refresh and load-more animations after an error. Success is false
                    // and the end of the data is not marked, so the user can retry.
                    this@RankTodayFragment.view!!.refresh_layout.initRefreshLayoutStatus()
                    this@RankTodayFragment.view!!.refresh_layout.finishLoadMore(0, false, false)
                }
            }
        })
    }

    private fun getRankList(method: String) {
        mRankViewModel?.getTodayRankList(method)
    }

    /**
     * 设置RankInfo到View
     */
    private fun setRankInfo(method: String, rankBean: RankBean) {
        with(view!!.refresh_layout) {
            // A refresh with rows replaces the list and a load-more appends. A null list on
            // refresh only ends the refresh animation, which is why the end-of-data branch below
            // does not end it again.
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
            } else if ("refresh" == method) {
                finishRefresh()
            }

            setEnableRefresh(true)
            setEnableLoadMore(true)
            // 加载更多的布局提示
            if (rankBean.lastPage || rankBean.list == null || rankBean.list!!.size == 0) {
                finishLoadMore(0, true, true)
            }
        }
    }

    override fun initData() {
        // Scoped to the activity, so activity!! must be non-null when this runs.
        mRankViewModel = ViewModelProviders.of(activity!!).get(RankViewModel::class.java)
    }

}

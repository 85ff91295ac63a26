/*
 * Shows one car's records as a paged list, switching between the route, status and command record
 * types picked from the header labels. initData sets the default record type and gets the
 * activity-scoped MoreViewModel, and startObserve listens to its mMoreState. A car-info state
 * gives the car id and starts an auto refresh. Refresh and load-more callbacks send the current
 * type's request to the view model, and record states come back through setCarRecordInfo.
 * mDataList mirrors the adapter's rows so that load-more can use the last record's time as the
 * paging cursor.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.CarRecordAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.fragment.BaseLazyLoadFragment
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.CarInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.model.ReturnCarRecordBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.viewmodel.MoreViewModel
import kotlinx.android.synthetic.main.fragment_car_record.view.*

/**
 *  @描述：途径记录、状态记录、命令记录
 */
class CarRecordFragment : BaseLazyLoadFragment() {
    // Assigned in initData; while it is null, every request and the observer registration are
    // skipped by the safe calls.
    private var mMoreViewModel: MoreViewModel? = null
    // Stays null until a car-info state arrives, and requests made before then pass null as the
    // car id.
    private var mCarId: String? = null
    // Holds the selected label text, compared against string resources in the refresh callbacks,
    // so initData must set it before any refresh or load-more fires.
    private lateinit var mRecordType: String
    // Kept in step with the adapter on both replace and append, because load-more reads its last
    // element's handleTime.
    private val mDataList = arrayListOf<ReturnCarRecordBean.ReturnRecordInfo>()  //车辆记录list
    private val mCarRecordAdapter: CarRecordAdapter by lazy {
        CarRecordAdapter(requireContext(), null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registers only if initData has already assigned mMoreViewModel.
        startObserve()
    }

    override fun initView() {
        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    override fun initData() {
        mRecordType = getString(R.string.car_record_return)
        mMoreViewModel = ViewModelProviders.of(activity!!).get(MoreViewModel::class.java)
    }

    override fun loadData() {
        // Both are re-enabled before autoRefresh, which goes through onRefresh and so restarts the
        // list from the current time.
        requireView().refresh_layout.setEnableRefresh(true)
        requireView().refresh_layout.setEnableLoadMore(true)
        requireView().refresh_layout.autoRefresh()  //自动刷新
    }

    override fun initListener() {
        super.initListener()
        //点击查看其它记录
        requireView().tv_current.clickWithTrigger {
            requireView().tv_current.visibility = View.GONE
            requireView().ll_change.visibility = View.VISIBLE
        }
        //途径记录
        requireView().tv_return.clickWithTrigger {
            changeViewAndLoadData(it)
        }
        //状态记录
        requireView().tv_status.clickWithTrigger {
            changeViewAndLoadData(it)
        }
        //命令记录
        requireView().tv_command.clickWithTrigger {
            changeViewAndLoadData(it)
        }
    }

    // Hides the chooser again, and reloads only when the tapped label differs from the one shown,
    // so picking the current type again sends no request.
    private fun changeViewAndLoadData(textView: TextView) {
        requireView().tv_current.visibility = View.VISIBLE
        requireView().ll_change.visibility = View.GONE
        if (requireView().tv_current.text != textView.text) {
            requireView().tv_current.text = textView.text
            getCarRecordData(textView.getTextContent())
        }
    }

    //实时观察加载的结果
    private fun startObserve() {
        mMoreViewModel?.mMoreState?.observe(this@CarRecordFragment, Observer {
            when (it) {
                is MoreViewModel.CarInfoState -> {
                    // A state without car info is ignored, leaving mCarId and the list unchanged.
                    it.carInfo?.let { carInfo ->
                        mCarId = GsonUtils.convertToObject(
                            carInfo,
                            CarInfoBean::class.java
                        ).carId
                        // Loads the list as soon as the car id is known, so the first page needs
                        // no user action.
                        loadData()
                    }
                }
                is MoreViewModel.CarRecordState -> {
                    setCarRecordInfo(it)
                }
                is ErrorState -> {
                    // Also ends any pending load-more as failed without marking "no more data", so
                    // the user can pull up again.
                    requireView().refresh_layout.initRefreshLayoutStatus()
                    requireView().refresh_layout.finishLoadMore(0, false, false)  //上拉加载结束
                }
            }
        })
    }

    //初始化RecyclerView
    private fun initRecyclerView() {
        //recyclerView 布局
        val linearLayoutManager = LinearLayoutManager(requireContext())
        requireView().recycler_view.layoutManager = linearLayoutManager
        requireView().recycler_view.adapter = mCarRecordAdapter
    }

    //初始化CarRecordAdapter
    private fun initAdapter() {
        mCarRecordAdapter.bindToRecyclerView(requireView().recycler_view)
        // Turns on the adapter's row load animation; the argument picks which animation is used.
        mCarRecordAdapter.openLoadAnimation(2)
    }

    //初始化SmartRefreshLayout
    private fun initRefreshLayout() {
        requireView().refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The callbacks can fire after the fragment is detached, and getString would then
                // throw.
                if (!isAdded) {
                    return
                }
                when (mRecordType) {
                    getString(R.string.car_record_return) -> {
                        val lastTime =
                            if (mDataList.size == 0) System.currentTimeMillis() else (mDataList.last().handleTime
                                ?: System.currentTimeMillis())
                        getReturnCarRecord("more", lastTime)
                    }
                    getString(R.string.car_record_status) -> {
                        // Status and command requests carry no cursor and only tell the view model
                        // whether this is a refresh or a load-more.
                        getCarStatusRecord("more")
                    }
                    else -> {
                        getCarCommandRecord("more")
                    }
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clears the flag that setCarRecordInfo sets on the last page, so load-more works
                // again after a refresh. It runs before the isAdded check and uses the null-safe
                // view.
                view?.refresh_layout?.setNoMoreData(false)  //恢复没有更多数据的原始状态
                if (!isAdded) {
                    return
                }
                when (mRecordType) {
                    getString(R.string.car_record_return) -> {
                        getReturnCarRecord("refresh", System.currentTimeMillis())
                    }
                    getString(R.string.car_record_status) -> {
                        getCarStatusRecord("refresh")
                    }
                    else -> {
                        getCarCommandRecord("refresh")
                    }
                }
            }
        })
    }

    //获取对应记录列表数据
    private fun getCarRecordData(type: String) {
        // The adapter gets the type so its rows match it. The list is emptied before loading, so
        // records of the old type never stay visible while the new ones load.
        mRecordType = type
        mCarRecordAdapter.setRecordType(type)
        mDataList.clear()
        mCarRecordAdapter.replaceData(mDataList)
        loadData()
    }

    //途径记录
    private fun getReturnCarRecord(method: String, endTime: Long) {
        mMoreViewModel?.getReturnCarRecord(method, mCarId, endTime)
    }

    //状态记录
    private fun getCarStatusRecord(method: String) {
        mMoreViewModel?.getCarStatusRecord(method, mCarId)
    }

    //命令记录
    private fun getCarCommandRecord(method: String) {
        mMoreViewModel?.getCarCommandRecord(method, mCarId)
    }

    private fun setCarRecordInfo(it: MoreViewModel.CarRecordState) {
        val refreshLayout = requireView().refresh_layout
        // A refresh replaces all rows. A load-more appends only the new page to both mDataList and
        // the adapter, and a null list adds nothing.
        if ("refresh" == it.method) {
            refreshLayout.finishRefresh()
            mDataList.clear()
            it.returnCarRecordBean.list?.let { it1 -> mDataList.addAll(it1) }
            mCarRecordAdapter.replaceData(mDataList)
        } else {
            refreshLayout.finishLoadMore()
            it.returnCarRecordBean.list?.let { it1 ->
                mDataList.addAll(it1)
                mCarRecordAdapter.addData(it1)
            }
        }
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        // Marks that no more data is left when the view model reports the last page or sends a
        // null list, which turns off further pull-up loads until the next refresh.
        if (it.returnCarRecordBean.lastPage || it.returnCarRecordBean.list == null) {
            refreshLayout.finishLoadMore(0, true, true)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_car_record
    }

    // Left empty, so this fragment shows no loading indicator of its own.
    override fun showLoading(tips: String) {
    }

    override fun dismissLoading() {
    }
}

/*
 * Searches parking points by the keyword typed into et_parking_name and shows the results in a
 * paged, pull-to-refresh list, or a search-history list while the field is empty. Each text change
 * cancels any queued MSG_SEARCH and, for keys longer than one character, queues a new one 1000 ms
 * later; SearchHandler then calls getNearParkingList("refresh"). Pull-to-refresh and load-more
 * make the same view-model call with "refresh" or "more". The view model answers through
 * mNearSate, whose observer routes result lists to setNearParkingInfo and history strings to
 * mHistoryAdapter. Clicking a result or a history entry saves a "name,id" string to the
 * ACache-backed history and opens NearParkingDetailActivity with the id.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.near.view

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.view.View
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.SearchNearParkingHistoryAdapter
import com.fenviren.dj.dalvivo_check_control.adapter.SearchNearParkingListAdapter
import com.fenviren.dj.dalvivo_check_control.common.cache.ACache
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.hideSoftInput
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.showSoftInput
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.interf.MyTextWatcher
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.near.model.NearParkingListBean
import com.fenviren.dj.dalvivo_check_control.ui.main.near.viewmodel.NearViewModel
import kotlinx.android.synthetic.main.activity_search_near_parking.*
import java.lang.ref.WeakReference

/**
 * @Description 搜索附近网点
 */
class SearchNearParkingActivity : BaseMVVMActivity<NearViewModel>() {

    /**
     * MSG_SEARCH is the only message code used, so at most one debounced search is queued at a
     * time.
     */
    companion object {
        const val MSG_SEARCH = 0x01
        /**
         * The handler reaches the activity only through a WeakReference, so a delayed message does
         * not keep a finished activity reachable. The no-argument Handler binds to the looper of
         * the thread that first touches mHandler, which is the main thread here.
         */
        private class SearchHandler(activity: SearchNearParkingActivity) : Handler() {
            private val mActivity: WeakReference<SearchNearParkingActivity> = WeakReference(activity)

            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                // A debounced search always starts from the first page, replacing the current
                // results, so the no-more-data mark is cleared.
                mActivity.get()?.let {
                    it.refresh_layout.setNoMoreData(false)
                    it.getNearParkingList("refresh")
                }
            }
        }
    }

    /**
     * The lazies use LazyThreadSafetyMode.NONE because they are only touched from UI callbacks on
     * the main thread.
     */
    private val mNearParkingListAdapter by lazy(LazyThreadSafetyMode.NONE) { SearchNearParkingListAdapter(this, null) }
    private val mHistoryAdapter by lazy(LazyThreadSafetyMode.NONE) { SearchNearParkingHistoryAdapter(this,null) }
    /**
     * mStrList backs the history adapter. initHistoryListData clears it before each request, and
     * HistoryState then refills it, so a reload replaces the history rather than appending to it.
     */
    private val mStrList = mutableListOf<String>()
    private val mACache: ACache by lazy(LazyThreadSafetyMode.NONE) { ACache.get(this) }
    private val mHandler by lazy(LazyThreadSafetyMode.NONE) { SearchHandler(this) }
    /**
     * mParkingName and mParkingId keep the last clicked result and are joined into the "name,id"
     * history entry.
     */
    private var mParkingName: String? = null
    private var mParkingId: String? = null
    /**
     * 网点关键字
     */
    private fun getMSearchKey(): String = et_parking_name.getTextContent()

    override fun getLayoutId(): Int = R.layout.activity_search_near_parking

    override fun providerVMClass(): Class<NearViewModel> = NearViewModel::class.java

    override fun onDestroy() {
        super.onDestroy()
        AppManager.instance.finishActivity(this)
    }

    override fun onPause() {
        super.onPause()
        // Dropping queued messages stops a pending debounced search from firing while the screen
        // is not in front.
        mHandler.removeCallbacksAndMessages(null)
        hideSoftInput()
    }

    /**
     * 初始化界面
     */
    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        tv_title.text = "搜索附近网点"
        tv_transfer.visibility = View.GONE
        initRecyclerView()
        initAdapter()
        initRefreshLayout()
        initHistoryRecyclerView()
    }

    override fun initData() {
        super.initData()
        AppManager.instance.addActivity(this)
        showSoftInput(et_parking_name)
        initHistoryListData()
    }



    override fun initListener() {
        super.initListener()
        iv_clear.clickWithTrigger {
            et_parking_name.setText("")
        }
        et_parking_name.addTextChangedListener(object : MyTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Each edit cancels the previous pending search, so only the last keystroke within
                // 1 s starts one. For example, typing "abc" quickly leads to a single search for
                // "abc".
                if (mHandler.hasMessages(MSG_SEARCH)) {
                    mHandler.removeMessages(MSG_SEARCH)
                }
                // With an empty key the history is shown and the result list and no-data views are
                // hidden.
                if(getMSearchKey().isEmpty()){
                    iv_clear.visibility=View.GONE
                    ll_history.visibility=View.VISIBLE
                    tv_no_data.visibility=View.GONE
                    refresh_layout.visibility=View.GONE
                    //初始化历史搜索列表
                    initHistoryListData()
                }else{
                    iv_clear.visibility=View.VISIBLE
                    // One character shows the clear button but starts no search: "a" does nothing,
                    // while "ab" schedules a search 1000 ms later. Deleting back to one character
                    // also leaves no search queued, because the pending message was already
                    // removed above.
                    if(getMSearchKey().length>1){
                        ll_history.visibility=View.GONE
                        mHandler.sendEmptyMessageDelayed(MSG_SEARCH, 1000)
                    }
                }
            }
        })
        // The clicked result is saved to history before navigation. If parkingId is null, the
        // entry is still saved but no detail screen opens.
        mNearParkingListAdapter.setOnItemClickListener { adapter, _, position ->
            val listData = adapter.data as MutableList<NearParkingListBean?>
            // This guard ignores a position that lies past the current data.
            if (position>=listData.size) return@setOnItemClickListener
            val parking = listData[position]
            val parkingId: String? = parking?.parkingId
            mParkingId = parkingId
            mParkingName = parking?.parkingName
            initHistoryData("$mParkingName,$mParkingId")

            if (parkingId != null) {
                startActivity(Intent(this, NearParkingDetailActivity::class.java).putExtra("parkingId", parkingId))
            }
        }

        mHistoryAdapter.setOnItemClickListener { adapter, _, position ->
            val listData = adapter.data
            if (position>=listData.size) return@setOnItemClickListener
            // History entries have the form "name,id", so after splitting on the comma, index 1
            // holds the id passed to the detail screen.
            val historyData = listData[position] as String
            // Re-saving the tapped entry hands it back to updateHistoryData with the same key.
            initHistoryData(historyData)
            val parkingId = historyData.split(",")[1]
            startActivity(Intent(this, NearParkingDetailActivity::class.java).putExtra("parkingId", parkingId))
        }

    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.mNearSate?.observe(this, Observer {
            when (it) {
                is LoadingState -> showLoading(getString(it.resId))
                is LoadedState -> dismissLoading()
                is ErrorState -> {
                    toast(it.errorMsg)
                    // After an error the refresh state is reset and load-more ends as failed
                    // (success false) without marking the list as having no more data.
                    refresh_layout.initRefreshLayoutStatus()
                    refresh_layout.finishLoadMore(0, false, false)
                }
                is NearViewModel.NearParkingListState -> setNearParkingInfo(it.method, it.parkingList)
                is NearViewModel.HistoryState->{
                    // The observer first appends the view model's strings to mStrList, which
                    // initHistoryListData has just cleared, and then hands mStrList to
                    // mHistoryAdapter.
                    mStrList.addAll(it.strList)
                    mHistoryAdapter.replaceData(mStrList)
                }
            }
        })
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mNearParkingListAdapter
    }

    /**
     * 初始化适配器
     */
    private fun initAdapter() {
        mNearParkingListAdapter.bindToRecyclerView(recycler_view)
    }

    /**
     * 初始化下拉刷新
     */
    private fun initRefreshLayout() {
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clearing the no-more-data flag lets load-more work again after an earlier page
                // marked the end.
                refreshLayout.setNoMoreData(false)
                getNearParkingList("refresh")
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getNearParkingList("more")
            }
        })
    }

    /**
     * 初始化历史搜索recycler
     */
    private fun initHistoryRecyclerView(){
        recycler_view_history.layoutManager= LinearLayoutManager(this)
        recycler_view_history.adapter=mHistoryAdapter
    }

    /**
     * 获取附近网点列表
     */
    private fun getNearParkingList(method: String) {
        // The method string goes to the view model and comes back in NearParkingListState, where
        // it decides between replacing and appending.
        mViewModel?.searchNearParking(method,getMSearchKey())
    }

    /**
     * 设置附近网点列表
     */
    private fun setNearParkingInfo(method: String?, parkingList: List<NearParkingListBean>?) {
        // On "refresh" the list replaces the adapter data and is made visible; on any other method
        // the page is appended.
        parkingList?.apply {
            if ("refresh" == method) {
                ll_history.visibility=View.GONE;
                refresh_layout.visibility=View.VISIBLE;
                refresh_layout.finishRefresh()
                mNearParkingListAdapter.replaceData(this)
            } else {
                refresh_layout.finishLoadMore()
                mNearParkingListAdapter.addData(this)
            }
        } ?: let {
            if ("refresh" == method) {
                mNearParkingListAdapter.replaceData(mutableListOf())
                refresh_layout.finishRefresh()
            } else {
                refresh_layout.finishLoadMore()
            }
        }
        // Both gestures are re-enabled after every result, whether data came back or not.
        refresh_layout?.setEnableRefresh(true)
        refresh_layout?.setEnableLoadMore(true)
        // A null or empty page marks no more data. For example, a "more" page with 0 items locks
        // load-more until the next refresh or debounced search clears the flag.
        if(parkingList==null||parkingList.isEmpty()){
            refresh_layout?.finishLoadMore(0,true,true)
        }
    }

    /**
     * 获取搜索历史
     */
    private fun initHistoryListData(){
        // Clearing first means the next HistoryState repopulates the list from scratch.
        mStrList.clear()
        mViewModel?.getHistoryList(mACache)
    }

    /**
     * 用于保存搜索历史
     */
    private fun initHistoryData(searchKey:String){
        // The key is passed with mACache to the view model, which handles the history cache.
        mViewModel?.updateHistoryData(mACache,searchKey)
    }

    override fun loadData() {

    }
}

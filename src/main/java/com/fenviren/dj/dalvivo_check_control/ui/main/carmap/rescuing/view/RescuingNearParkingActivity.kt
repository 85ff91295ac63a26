/*
 * Lets the user search nearby parking lots by name for one car, then return the car to the chosen
 * lot. Typing in the name field is debounced through SearchHandler, which after a pause asks the
 * view model for the first page. The refresh layout asks for the first or the next page the same
 * way, tagged "refresh" or "more". The view model answers through one observed state stream, and
 * setNearParkingInfo fills or extends the list by that tag. Picking an item stores the lot id and
 * name, which returnRescuingCar sends.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.view

import android.arch.lifecycle.Observer
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.view.View
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.RescuingNearParkingListAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.backActivitySetResult
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.interf.MyTextWatcher
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.model.RescuingNearParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.viewmodel.RescuingCarViewModel
import kotlinx.android.synthetic.main.activity_rescuing_near_parking.*
import java.lang.ref.WeakReference

class RescuingNearParkingActivity : BaseMVVMActivity<RescuingCarViewModel>() {

    private val mCarId: String by extraDelegate("carId", "")

    private val mTaskType: String by extraDelegate("taskType", "")

    /**
     * Built on first use; NONE skips locking because the view callbacks that touch it run on the
     * main thread.
     */
    private val mNearParkingListAdapter: RescuingNearParkingListAdapter by lazy(LazyThreadSafetyMode.NONE) {
        RescuingNearParkingListAdapter(this, null)
    }

    /**
     * First read happens on the main thread, so the no-argument Handler constructor binds to the
     * main looper and handleMessage may touch views.
     */
    private val mHandler by lazy(LazyThreadSafetyMode.NONE) {
        SearchHandler(this)
    }

    /**
     * Read from the field on each access, so every request, including the first load, uses the
     * text as it stands at call time.
     */
    private val mSearchKey: String
        get() {
            return et_parking_name.getTextContent()
        }

    /**
     * Set only by an item click and sent by returnRescuingCar; later edits leave them in place but
     * disable the button until another item is picked.
     */
    private var mParkingId: String? = null

    private var mParkingName: String? = null


    override fun onDestroy() {
        super.onDestroy()
        AppManager.instance.finishActivity(this)
    }

    override fun onPause() {
        super.onPause()
        // Drops any pending delayed search so it cannot fire while paused; text typed just before
        // pausing is not searched on resume unless edited again.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun providerVMClass(): Class<RescuingCarViewModel> {
        return RescuingCarViewModel::class.java
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        tv_title.text = "帮忙还车"
        tv_transfer.visibility = View.GONE

        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()
        AppManager.instance.addActivity(this)
        loadData()
    }

    override fun loadData() {
        getNearParkingList("refresh")
    }

    override fun initListener() {
        super.initListener()
        iv_clear.clickWithTrigger { et_parking_name.setText("") }

        et_parking_name.addTextChangedListener(object : MyTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Any edit, typed or set by an item click, invalidates the current pick; the click
                // handler re-enables the button after its own setText.
                btn_return_car.isEnabled = false
                // Cancelling the pending message on every change debounces the search: typing "ab"
                // then "abc" within a second sends one search, 1000 ms after the "c".
                if (mHandler.hasMessages(MSG_SEARCH)) {
                    mHandler.removeMessages(MSG_SEARCH)
                }
                if (mSearchKey.isNotEmpty()) {
                    iv_clear.visibility = View.VISIBLE

                    // 避免搜索和点中的重复
                    if (!mParkingName.isNullOrEmpty() && mParkingName == mSearchKey) {
                        return
                    }
                    // One character never starts a search: "a" waits, "ab" schedules one.
                    if (mSearchKey.length > 1) {
                        mHandler.sendEmptyMessageDelayed(MSG_SEARCH, 1000)
                    }
                } else {
                    iv_clear.visibility = View.GONE
                    // Emptying the field hides the list without a request; a later refresh result
                    // with data shows it again.
                    refresh_layout.visibility = View.GONE
                }
            }
        })

        mNearParkingListAdapter.setOnItemClickListener { adapter, _, position ->
            val data = adapter.data as MutableList<RescuingNearParkingBean.RescuingNearParkingInfo?>
            // Guards against a position past the end of the adapter's data.
            if (position >= data.size) {
                return@setOnItemClickListener
            }
            mParkingId = data[position]?.parkingId
            mParkingName = data[position]?.parkingName
            et_parking_name.setText(mParkingName)
            et_parking_name.setSelection(mParkingName?.length ?: 0)
            // Must follow setText, because setText runs the watcher synchronously and the watcher
            // disables the button.
            btn_return_car.isEnabled = true
        }

        btn_return_car.clickWithTrigger { returnRescuingCar() }
    }

    override fun startObserve() {
        super.startObserve()
        // mViewModel is nullable; when it is null nothing is observed, and getNearParkingList and
        // returnRescuingCar do nothing.
        mViewModel?.mRescueSate?.observe(this, Observer {
            it?.let {
                when (it) {
                    is LoadingState -> {
                        val loadingText = getString(it.resId)
                        showLoading(loadingText)
                    }

                    is LoadedState -> {
                        dismissLoading()
                    }

                    is RescuingCarViewModel.NearParkingListState -> setNearParkingInfo(it.method, it.parkingList)

                    is RescuingCarViewModel.ReturnRescuingCarState -> {
                        toast("还车成功")
                        backActivitySetResult()
                    }

                    is ErrorState -> {
                        toast(it.errorMsg)
                        refresh_layout.initRefreshLayoutStatus()
                        // Ends a pending load-more with no delay, as failed and not as the last
                        // page, so an error is not shown as the end of the list.
                        refresh_layout.finishLoadMore(0, false, false)
                    }

                }
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_rescuing_near_parking

    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mNearParkingListAdapter
    }

    private fun initAdapter() {
        mNearParkingListAdapter.bindToRecyclerView(recycler_view)
    }

    private fun initRefreshLayout() {
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh starts paging again, so the earlier no-more-data mark is lifted
                // first.
                refreshLayout.setNoMoreData(false)
                getNearParkingList("refresh")
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getNearParkingList("more")
            }
        })
    }

    private fun setNearParkingInfo(method: String?, parkingBean: RescuingNearParkingBean?) {
        refresh_layout.run {
            if (parkingBean != null) {
                // "refresh" replaces the list and makes it visible; any other method appends the
                // page to what is shown.
                if ("refresh" == method) {
                    refresh_layout.visibility = View.VISIBLE
                    finishRefresh()
                    mNearParkingListAdapter.replaceData(parkingBean.list ?: ArrayList())
                } else {
                    finishLoadMore()
                    mNearParkingListAdapter.addData(parkingBean.list ?: ArrayList())
                }
            } else {
                // A null bean empties the list on refresh, while on load-more it only ends the
                // footer's loading state.
                if ("refresh" == method) {
                    mNearParkingListAdapter.replaceData(ArrayList())
                    finishRefresh()
                } else {
                    finishLoadMore()
                }
            }
            setEnableRefresh(true)
            setEnableLoadMore(true)

            // Marks the end of paging with no delay: a load-more page with lastPage true is first
            // appended above, then this call shows the no-more-data footer; a null bean or a null
            // list is treated the same way.
            if (parkingBean == null || parkingBean.lastPage == true || parkingBean.list == null) {
                finishLoadMore(0, true, true)
            }
        }

    }

    private fun getNearParkingList(method: String) {
        // method is "refresh" for the first page or "more" for the next one, and
        // setNearParkingInfo later branches on the tag that comes back.
        mViewModel?.searchNearParking(method, mSearchKey, mCarId)
    }

    private fun returnRescuingCar() {
        mViewModel?.returnRescuingCar(mParkingName, mParkingId, mCarId, mTaskType)
    }

    companion object {
        const val MSG_SEARCH = 1

        /**
         * Holds the activity weakly so a delayed message cannot keep a finished activity alive;
         * once it is collected, the message is ignored.
         */
        private class SearchHandler(activity: RescuingNearParkingActivity) : Handler() {

            private val mActivity = WeakReference(activity)

            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                val activity = mActivity.get() ?: return
                // A new search starts paging over, so the no-more-data mark must be cleared.
                activity.refresh_layout.setNoMoreData(false)
                activity.getNearParkingList("refresh")
            }
        }

    }

}

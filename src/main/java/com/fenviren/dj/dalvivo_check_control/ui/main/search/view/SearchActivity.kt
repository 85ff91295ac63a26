/*
 * Runs a search screen for cars and parking points. Typed text is debounced through a handler,
 * sent to the view model, and the observed search state fills the car and parking flow layouts or
 * shows a no-data message. Clearing the field reloads the cached search history through the view
 * model and shows it in place of results. Three shortcut links open the nearby-car, nearby-parking
 * and limit-car screens. backToMap posts a bus message with a flag and an id, then closes the
 * screen.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.search.view

import android.arch.lifecycle.Observer
import android.os.Handler
import android.os.Message
import android.text.Editable
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.cache.ACache
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.content
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString
import com.fenviren.dj.dalvivo_check_control.common.extra.gone
import com.fenviren.dj.dalvivo_check_control.common.extra.hideSoftInput
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.show
import com.fenviren.dj.dalvivo_check_control.common.extra.showSoftInput
import com.fenviren.dj.dalvivo_check_control.common.extra.startActivity
import com.fenviren.dj.dalvivo_check_control.common.extra.textContent
import com.fenviren.dj.dalvivo_check_control.common.extra.visiable
import com.fenviren.dj.dalvivo_check_control.common.interf.MyTextWatcher
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.view.GridListActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.near.view.NearCarListActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.near.view.NearParkingListActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.search.model.CarAndParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.search.viewmodel.SearchViewModel
import kotlinx.android.synthetic.main.activity_search.*
import java.lang.ref.WeakReference
import kotlin.LazyThreadSafetyMode

class SearchActivity: BaseMVVMActivity<SearchViewModel>() {
    /**
     * These lists back the history, car and parking flow layouts; the observer calls
     * notifyDataChanged on the matching adapter after each change to them.
     */
    internal val mStrList = mutableListOf<String>()
    internal val mCarList = mutableListOf<CarAndParkingBean.CarList>()
    internal val mParkingList = mutableListOf<CarAndParkingBean.ParkingList>()
    /**
     * The cache is created on first use, from the history load or the history update.
     */
    private val mACache by lazy(LazyThreadSafetyMode.NONE) { ACache.get(this) }




    override fun providerVMClass(): Class<SearchViewModel> {
        return SearchViewModel::class.java
    }

    /**
     * Removes the activity from AppManager, which initView registered it with.
     */
    override fun onDestroy() {
        super.onDestroy()
        mStrList.clear()
        mCarList.clear()
        mParkingList.clear()
        AppManager.instance.finishActivity(this)
    }

    override fun loadData() {
    }

    override fun onPause() {
        super.onPause()
        // Drops any pending debounced search so it cannot fire while the screen is paused.
        mHandler.removeCallbacksAndMessages(null)
        hideSoftInput()
        setUMPageEnd("首页-搜索")
    }

    override fun onResume() {
        super.onResume()
        setUMPageStart("首页-搜索")
    }

    override fun initView() {
        super.initView()
        initStatusBar(R.color.ceef3f1)
        initFlowLayout()
        AppManager.instance.addActivity(this)
    }

    /**
     * A search can start two ways: the getSearchContent callback needs at least 2 characters, and
     * the text watcher needs more than 2. So "ab" is searched only through the callback, while
     * "abc" is searched by both paths.
     */
    override fun initData() {
        super.initData()
        showSoftInput(et_search)

        initHistoryListData()

        et_search.getSearchContent {
            if (it.length < 2) return@getSearchContent

            searchData(it)
        }

        tv_near_car.clickWithTrigger {
            setUMEvent("首页-搜索","查看附近车辆","点击")
            startActivity<NearCarListActivity>()
        }

        tv_near_parking.clickWithTrigger {
            setUMEvent("首页-搜索","查看附近网点","点击")
            startActivity<NearParkingListActivity>()
        }
        tv_limit_car.clickWithTrigger {
            setUMEvent("首页-搜索","查看限行车辆","点击")
            startActivity<GridListActivity>("gridListType" to "limitCar")
        }
    }

    override fun startObserve() {
        super.startObserve()
        // History results are appended without clearing, so initHistoryListData clears mStrList
        // before each request.
        mViewModel?.mSearchState?.observe(this, Observer {
            when (it) {
                is LoadingState -> {
                    showLoading(getXMLString(it.resId))
                }
                is LoadedState -> {
                    dismissLoading()
                }
                is SearchViewModel.HistoryState -> {
                    mStrList.addAll(it.strList)
                    fl_history.adapter.notifyDataChanged()
                }
                is SearchViewModel.CarAndParkingState -> {
                    mCarList.clear()
                    mParkingList.clear()
                    mCarList.addAll(it.carAndParkingBean.carList)
                    mParkingList.addAll(it.carAndParkingBean.parkingList)
                    fl_car.adapter.notifyDataChanged()
                    fl_parking.adapter.notifyDataChanged()
                    ll_history.gone()

                    if (mCarList.size == 0 && mParkingList.size == 0) {
                        tv_no_data.show()
                        ns_car_parking.gone()
                    } else {
                        tv_no_data.gone()
                        ns_car_parking.show()
                    }
                }
                is ErrorState -> {
                    mCarList.clear()
                    mParkingList.clear()
                    fl_car.adapter.notifyDataChanged()
                    fl_parking.adapter.notifyDataChanged()
                    tv_no_data.show()
                    ns_car_parking.gone()
                    ll_history.gone()
                }
            }
        })
    }

    override fun initListener() {
        super.initListener()
        iv_cancel.clickWithTrigger {
            finish()
        }

        et_search.addTextChangedListener(object: MyTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Cancelling the queued message restarts the one-second window on each edit.
                // Typing "abc" and then "abcd" within a second sends a single search.
                if (mHandler.hasMessages(MSG_SEARCH)) mHandler.removeMessages(MSG_SEARCH)

                // An empty field switches back to history and requests it again from the cache.
                if (et_search.content.isEmpty()) {
                    ll_history.visiable()
                    tv_no_data.gone()
                    ns_car_parking.gone()

                    initHistoryListData()
                } else {
                    setUMEvent("首页-搜索","输入框","点击")
                    // Debounce: search runs one second after the last edit
                    if (et_search.content.length > 2)
                        mHandler.sendEmptyMessageDelayed(MSG_SEARCH, 1000)
                }
            }
        })
    }

    private fun initFlowLayout() {
        initHistoryTagAdapter()
        initHistoryTagClickListener()
        initCarAndParkingTagAdapter()
    }

    /**
     * Clearing the list first is needed because the HistoryState branch only appends.
     */
    internal fun initHistoryListData() {
        mStrList.clear()
        mViewModel?.getHistoryList(mACache)
    }

    private fun searchData(searchKey: String) {
        mViewModel?.searchData(searchKey)
    }

    /**
     * Passes the key to the view model, which updates the cached history.
     */
    internal fun initHistoryData(searchKey: String) {
        mViewModel?.updateHistoryData(mACache, searchKey)
    }

    /**
     * The bus payload is the pair (car, id) under "carParkingSearchKey". car defaults to false, so
     * a call with only an id sends (false, id).
     */
    internal fun backToMap(parkingId: String, car: Boolean = false) {
        StringBusState("carParkingSearchKey", car to parkingId).sendBusMsg()
        finish()
    }

    companion object {
        const val MSG_SEARCH = 0x01
        /**
         * The handler holds the activity only through a weak reference, so a queued message does
         * not keep a finished activity alive. If the activity is already gone, the message is
         * ignored.
         */
        private class SearchHandler(activity: SearchActivity): Handler() {
            private val mActivity: WeakReference<SearchActivity> = WeakReference<SearchActivity>(activity)

            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                val activity = mActivity.get() ?: return
                // The search uses the field's text at delivery time, not the text when the message
                // was queued.
                activity.searchData(activity.et_search.textContent)
            }
        }
    }

    /**
     * The handler is created lazily on first use in onPause or the text watcher, both on the main
     * thread, so Handler() binds to the main looper.
     */
    private val mHandler by lazy(LazyThreadSafetyMode.NONE) { SearchHandler(this) }

    override fun getLayoutId() = R.layout.activity_search
}

/*
 * Drives the transfer-work screen: it builds the tab pager for the ungrabbed, optional grid and
 * grabbed work lists, and runs each network request for those tabs through launchOnUITryCatch.
 * Every result, error and loading change is published on the single LiveData mTransferWorkState as
 * one of the nested State subclasses, so observers must tell results apart by their type. Two
 * paged lists keep their own page counters, mPageNum and mGridPageNum. A refresh resets a counter
 * to 1, a load-more advances it, and a failed load-more rolls it back. initTabView must run before
 * addTabView, since both use the lateinit adapter.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.transfer.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.util.ArrayMap
import android.support.v4.view.ViewPager
import android.widget.LinearLayout

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.TransferWorkFragmentAdapter
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.bean.TabItemInfo
import com.fenviren.dj.dalvivo_check_control.common.extra.dp2px
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.api.mMainAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.CarDemandStatisticsBean
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.GrabWorkInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.GridCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.GridParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.GridWorkBean
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.WorkInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.view.GrabFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.view.GrabbedFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.view.GridWorkFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity

/**
 * 移车Tab ViewModel
 */
class TransferWorkViewModel : BaseViewModel(){

    /**
     * 列表数据页码
     */
    private var mPageNum = 1
    /**
     * Page counter for the grid parking list, kept apart from mPageNum so paging one list never
     * shifts the other.
     */
    private var mGridPageNum = 1

    /**
     * Written only inside this class; the UI reads it through the read-only mTransferWorkState
     * below.
     */
    private val _mTransferWorkState: MutableLiveData<State> = MutableLiveData()

    val mTransferWorkState: LiveData<State>
        get() = _mTransferWorkState

    /**
     * Assigned only in initTabView; calling addTabView first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragmentAdapter : TransferWorkFragmentAdapter

    /**
     * method echoes the argument given to getGrabList, so the observer knows whether to replace
     * the list ("refresh") or append a further page.
     */
    data class GrabListState(val method: String, val workList: GrabWorkInfoBean?) : State()
    data class GrabbedListState(val workList: List<WorkInfoBean>?) : State()
    data class GrabDestineOrderState(val result: Any?) : State()
    data class CarDemandStatisticsState(val carDemandStatisticsList: List<CarDemandStatisticsBean>?) : State()
    data class GridParkingListState(val method: String, val gridParkingBean: GridParkingBean) : State()
    data class GridGrabListState(val workList: List<GridWorkBean>?) : State()
    data class GridCarListState(val carList: List<GridCarBean>?) : State()
    /**
     * 保留网格车车辆
     */
    data class ReserveGridCarState(val carId: String, val result: Any?) : State()
    data class GrabGridWorkState(val result: Boolean?) : State()



    /**
     * 初始化tabLayout和viewPager
     */
    fun initTabView(fragment: Fragment, tabLayout: TabLayout, viewPager: ViewPager){
        /**
         * The order of the adds sets the tab order: the ungrabbed tab is first, the grid tab is
         * added only when the config flag is on, and the grabbed tab is last.
         */
        val dataList = ArrayList<TabItemInfo>()
        dataList.add(TabItemInfo(GrabFragment().javaClass, R.string.work_ungrab, R.drawable.sel_rank_today_month_bg))
        //是否显示网格车Tab
        if (MainActivity.mConfigGridWork){
            dataList.add(TabItemInfo(GridWorkFragment().javaClass, R.string.work_grid, R.drawable.sel_rank_today_month_bg))
        }
        dataList.add(TabItemInfo(GrabbedFragment().javaClass, R.string.work_grabbed, R.drawable.sel_rank_today_month_bg))
        fragmentAdapter = TransferWorkFragmentAdapter(fragment.requireContext(), fragment.childFragmentManager, dataList)
        fragmentAdapter.setTabItemInfoList(dataList)
        /**
         * With three tabs, a limit of 2 keeps both other pages alive from any position; with two
         * tabs, 1 is enough for the same effect.
         */
        viewPager.offscreenPageLimit = if (MainActivity.mConfigGridWork) 2 else 1
        viewPager.adapter = fragmentAdapter
        tabLayout.setupWithViewPager(viewPager)
        /**
         * Always opens on the ungrabbed tab.
         */
        viewPager.setCurrentItem(0, true)
        setTabLayoutDivider(tabLayout)
    }

    /**
     * 追加网格车Tab
     */
    fun addTabView(viewPager: ViewPager){
        // A count of 2 means the grid tab is missing. The grid tab is appended at the end, so the
        // order becomes [ungrabbed, grabbed, grid], unlike [ungrabbed, grid, grabbed] from
        // initTabView.
        if (fragmentAdapter.count == 2) {
            fragmentAdapter.addTabItemInfo(TabItemInfo(GridWorkFragment().javaClass, R.string.work_grid, R.drawable.sel_rank_today_month_bg))
            viewPager.offscreenPageLimit = 2
            // Tells the pager that the page count changed so the new tab page can be shown.
            viewPager.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * 设置tabLayout divider
     */
    private fun setTabLayoutDivider(tabLayout: TabLayout){
        // TabLayout's first child is its tab strip; the cast throws ClassCastException if that
        // child is not a LinearLayout.
        val linearLayout = tabLayout.getChildAt(0) as LinearLayout
        // MIDDLE draws dividers only between tabs, never before the first or after the last.
        linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(tabLayout.context, R.drawable.shape_tab_item_divider))
        // dp2px turns 10dp into pixels for the current screen density, which insets the divider at
        // its top and bottom.
        linearLayout.dividerPadding = tabLayout.context.dp2px(10)
    }

    /**
     * 一键抢单-获取列表数据
     * @param method           请求方式 refresh 刷新 other 加载更多
     */
    fun getGrabList(method: String = "refresh", type: String){

        if (method == "refresh") {
            // A refresh resets the page to 1, while any other method value loads the next page.
            // mPageNum is advanced before the request and is rolled back if a load-more fails, so
            // the next load-more asks for the same page again.
            mPageNum = 1
        }else{
            mPageNum++
        }
        launchOnUITryCatch(
                {
                    // The page size is fixed at 20 items.
                    mMainAPiService.getGrabList(mPageNum, 20, type)
                },
                {
                    // A response with a non-success code still arrives in this block; it becomes
                    // an ErrorState carrying the server's message and code.
                    if (it.code == ErrorStatus.SUCCESS) {
                        _mTransferWorkState.value = GrabListState(method, it.result)
                    } else {
                        if (method != "refresh") mPageNum--
                        _mTransferWorkState.value = ErrorState(it.message, it.code)
                    }
                },
                {
                    if (method != "refresh") mPageNum--
                    _mTransferWorkState.value = ErrorState(ExceptionHandle.handleException(it))
                }, {}, true
        )

    }

    /**
     * 已抢单
     */
    fun getGrabbedList(){
        // No loading state is posted here, and the last block is empty, so this request shows no
        // loading dialog.
        launchOnUITryCatch(
                {
                    mMainAPiService.getGrabbedList()
                },
                {
                    if (it.code == ErrorStatus.SUCCESS) {
                        _mTransferWorkState.value = GrabbedListState(it.result)
                    } else {
                        _mTransferWorkState.value = ErrorState(it.message, it.code)
                    }
                },
                {
                    _mTransferWorkState.value = ErrorState(ExceptionHandle.handleException(it))
                }, {}, true
        )
    }

    fun grabDestineOrder(parkingOrderNo: String, orderNo: String){
        launchOnUITryCatch(
                {
                    // LoadingState is posted inside the request block, just before the call. The
                    // last block passed below posts LoadedState to clear it.
                    _mTransferWorkState.value = LoadingState(R.string.dialog_loading_grab)
                    mMainAPiService.grabDestineOrder(parkingOrderNo, orderNo)
                },
                {
                    if (it.code == ErrorStatus.SUCCESS) {
                        _mTransferWorkState.value = GrabDestineOrderState(it.result)
                    } else {
                        _mTransferWorkState.value = ErrorState(it.message, it.code)
                    }
                },
                {
                    _mTransferWorkState.value = ErrorState(ExceptionHandle.handleException(it))
                }, {_mTransferWorkState.value = LoadedState}, true
        )
    }

    /**
     * 获取移车统计数据
     */
    fun getCarDemandStatistics() {
        launchOnUITryCatch(
                {
                    _mTransferWorkState.value = LoadingState(R.string.dialog_loading)
                    mMainAPiService.getCarDemandStatistics()
                },
                {
                    if (it.code == ErrorStatus.SUCCESS) {
                        _mTransferWorkState.value = CarDemandStatisticsState(it.result)
                    } else {
                        _mTransferWorkState.value = ErrorState(it.message, it.code)
                    }
                },
                {
                    _mTransferWorkState.value = ErrorState(ExceptionHandle.handleException(it))
                }, {_mTransferWorkState.value = LoadedState}, true
        )

    }

    /**
     * 获取网格车待抢任务列表
     */
    fun getGridGrabList(searchGridType: String, gridName: String){
        // Not paged; the whole list is filtered by searchGridType and gridName.
        launchOnUITryCatch(
                {
                    mMainAPiService.getGridGrabList(searchGridType, gridName)
                },
                {
                    if (it.code == ErrorStatus.SUCCESS) {
                        _mTransferWorkState.value = GridGrabListState(it.result)
                    } else {
                        _mTransferWorkState.value = ErrorState(it.message, it.code)
                    }
                },
                {
                    _mTransferWorkState.value = ErrorState(ExceptionHandle.handleException(it))
                }, {}, true
        )
    }

    /**
     * 网格车抢单--获取车网格列表数据
     */
    fun getGridParkingList(gridId: String, method: String = "refresh") {

        // Same paging scheme as getGrabList, but on mGridPageNum.
        if (method == "refresh") {
            mGridPageNum = 1
        }else{
            mGridPageNum++
        }

        // The map is built after the counter changes, so it carries the new page. For example,
        // with mGridPageNum at 2, a load-more sends pageNum 3.
        val map = initGridParkingMap(gridId)

        launchOnUITryCatch(
                {
                    mMainAPiService.getGridParkingList(map)
                },
                {
                    if (it.code == ErrorStatus.SUCCESS) {
                        _mTransferWorkState.value = GridParkingListState(method, it.result)
                    } else {
                        if (method != "refresh") mGridPageNum--
                        _mTransferWorkState.value = ErrorState(it.message, it.code)
                    }
                },
                {
                    // Continuing the example, a failure here drops mGridPageNum back from 3 to 2,
                    // so the next load-more requests page 3 again.
                    if (method != "refresh") mGridPageNum--
                    _mTransferWorkState.value = ErrorState(ExceptionHandle.handleException(it))
                }, {}, true
        )
    }

    /**
     * 网格车抢单--获取网格车列表数据
     */
    fun getGridCarList(parkingId: String) {
        launchOnUITryCatch(
                {
                    _mTransferWorkState.value = LoadingState(R.string.dialog_loading)
                    mMainAPiService.getGridCarList(parkingId)
                },
                {
                    if (it.code == ErrorStatus.SUCCESS) {
                        _mTransferWorkState.value = GridCarListState(it.result)
                    } else {
                        _mTransferWorkState.value = ErrorState(it.message, it.code)
                    }
                },
                {
                    _mTransferWorkState.value = ErrorState(ExceptionHandle.handleException(it))
                }, {_mTransferWorkState.value = LoadedState}, true
        )
    }

    /**
     * 网格车抢单--点击抢占某一车辆
     */
    fun reserveGridCar(carId: String, gridTaskNo: String) {

        launchOnUITryCatch(
                {
                    _mTransferWorkState.value = LoadingState(R.string.dialog_loading)
                    mMainAPiService.reserveGridCar(carId, gridTaskNo)
                },
                {
                    if (it.code == ErrorStatus.SUCCESS) {
                        // carId is echoed into the state so the observer can tell which car the
                        // reservation result belongs to.
                        _mTransferWorkState.value = ReserveGridCarState(carId, it.result)
                    } else {
                        _mTransferWorkState.value = ErrorState(it.message, it.code)
                    }
                },
                {
                    _mTransferWorkState.value = ErrorState(ExceptionHandle.handleException(it))
                }, {_mTransferWorkState.value = LoadedState}, true
        )
    }

    /**
     * 抢占网格车列表中的任务
     */
    fun grabGridWork(gridTaskNo: String){
        launchOnUITryCatch(
                {
                    _mTransferWorkState.value = LoadingState(R.string.dialog_loading)
                    mMainAPiService.grabGridWork(gridTaskNo)
                },
                {
                    if (it.code == ErrorStatus.SUCCESS) {
                        // result is a nullable Boolean, so observers must handle null as well as
                        // true and false.
                        _mTransferWorkState.value = GrabGridWorkState(it.result)
                    } else {
                        _mTransferWorkState.value = ErrorState(it.message, it.code)
                    }
                },
                {
                    _mTransferWorkState.value = ErrorState(ExceptionHandle.handleException(it))
                }, {_mTransferWorkState.value = LoadedState}, true
        )
    }


    /**
     * 初始化保留网格车车辆参数
     */
    private fun initReserveGridCarMap(carId: String, gridTaskNo: String): ArrayMap<String, Any> {
        val map = ArrayMap<String, Any>()
        map["carId"] = carId
        map["gridTaskNo"] = gridTaskNo
        return map
    }

    /**
     *  初始化获取网格车车位列表参数
     */
    private fun initGridParkingMap(gridId: String): ArrayMap<String, Any> {
        val map = ArrayMap<String, Any>()
        // mGridPageNum is read at call time, so this must run after getGridParkingList has updated
        // the counter.
        map["pageNum"] = mGridPageNum
        map["pageSize"] = 20
        map["gridId"] = gridId

        return map
    }



}

/*
 * Shows the detail page on the map for one car while it is being picked up (ORDERING) or serviced
 * (OPERATING), on top of CarMapActivity, which supplies the map, mCarId, mCarStatus and the BLE
 * state. onResume asks the view model for fresh data, and the single mCarState LiveData observed
 * in startObserve routes each result type into fields such as mCarStatus, mPlateNum and
 * mFinishTaskTip and into setCarInfo-style render calls. Buttons and dialogs turn user choices
 * into view-model requests (start, cancel, stop charging) or into FinishWorkActivity and
 * ReserveCarActivity launches. Successful start and cancel results post a bus message, then either
 * reload car info or close the page.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polygon
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.WorkingTypeAdapter
import com.fenviren.dj.dalvivo_check_control.bean.WorkStatusEnum
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.startSipCall
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.view.FinishWorkActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.TakingCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.viewmodel.TakingCarViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.view.CarMapActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.AssignTransferWorkInfo
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.view.ReserveCarActivity
import com.fenviren.dj.dalvivo_check_control.widget.BonusTimerCount
import com.fenviren.dj.dalvivo_check_control.widget.dialog.CallTipsDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.ReserveReasonDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog

/**
 * 取车中/运维中车辆详情页
 */
class TakingCarActivity : CarMapActivity<TakingCarViewModel>() {

    override fun providerVMClass(): Class<TakingCarViewModel> = TakingCarViewModel::class.java
    private var mFinishTaskTip :String? = null
    /**
     * Intent extra read as a string that defaults to "false"; only a value that toBoolean accepts
     * as "true" turns off the idle-parking check in checkShowIdleParkingMap.
     */
    private val mFromIdleParkingList by extraDelegate("fromIdleParkingList", "false")
    /**
     * A ViewStub can be inflated only once, so initRecyclerView must run only once; afterwards
     * this property still points at the spent stub.
     */
    internal val viewStubOperating: ViewStub by lazy {
        findViewById<ViewStub>(R.id.view_stub_operating)
    }

    internal val viewStubTaking: ViewStub by lazy {
        findViewById<ViewStub>(R.id.view_stub_taking)
    }

    /**
     * 工作类型集合
     */
    internal val mWorkTypeAdapter by lazy {
        // Created with no initial data; it is attached to recycler_view_work_status in
        // initRecyclerView.
        WorkingTypeAdapter(this, null)
    }

    /**
     * Filled only from CarInfoState or RefreshCarInfoState, so the call icon does nothing until
     * operating info has loaded.
     */
    private var mDalviVoUserPhone :String? = null

    /**
     * Passed to ReserveCarActivity; it stays null if that page opens before operating info has
     * arrived.
     */
    private var mParkingOrderNo :String? = null

    /**
     * 网点圈集合
     */
    internal val mParkingCircleBarList: MutableList<Pair<TakingCarBean.ParkingWorkList, Circle>> = ArrayList()

    /**
     * 网点多边形集合
     */
    internal val mParkingPolygonBarList: MutableList<Pair<TakingCarBean.ParkingWorkList, Polygon>> = ArrayList()

    /**
     * 车辆所在的bean
     */
    internal var mCarWorkList :List<TakingCarBean.CarWorkList>?= null

    /**
     * Used in the cancel-reservation prompt, where a null value is shown as an empty string.
     */
    internal var mPlateNum :String? = null

    internal var mOpenChargingRemind :Boolean?= false

    /**
     * 功能预约任务是否已完成，没有该任务，为true
     */
    internal var mReserveWorkFinished = true

    /**
     * Camera moves only add or clear the car marker when this is non-null.
     */
    internal var mCarLatLng :LatLng? = null

    internal var mBrandId :String? = null

    internal var mBrandCode :String? = null


    /**
     * Makes the near-parking panel visible, records the tapped parking id, re-renders car info for
     * that parking, and then requests its details; the reply comes back later as
     * NearParkingInfoState.
     */
    internal fun getNearParkingInfo(parkingId: String) {
        if (findViewById<ConstraintLayout>(R.id.cl_near_parking_info).visibility == View.GONE) {
            findViewById<ConstraintLayout>(R.id.cl_near_parking_info).visibility = View.VISIBLE
        }
        mClickCarParkingId = parkingId
        refreshCarInfo(parkingId)
        mViewModel?.getNearParkingInfo(mCarId, parkingId)

    }


    /**
     * 停止充电
     */
    internal fun stopCharging() {
        // Brand id and code may still be null here; they are forwarded unchanged.
        mViewModel?.stopCharging(mBrandId, mBrandCode, mCarId)
    }

    /**
     * While true, camera changes leave the car marker alone.
     */
    internal var mShowCar = false

    /**
     * Decides whether confirming a cancellation first asks for a reason (true) or cancels at once
     * (false).
     */
    internal var mExistReserveWork = false

    /**
     * The query is skipped when the page was opened from the idle-parking list.
     */
    internal fun checkShowIdleParkingMap(carId :String, parkingId :String?) {
        if (!mFromIdleParkingList.toBoolean()) {
            mViewModel?.checkShowIdleParkingMap(carId, parkingId)
        }
    }

    internal var mChargingStatus :String? = null

    /**
     * The result is delivered as ChargingSwitchStatusState.
     */
    internal fun getChargingSwitchStatus(carId :String) {
        mViewModel?.getChargingSwitchStatus(carId)
    }

    /**
     * Clears the old status first so a stale value is never kept; if mBrandId is null no request
     * is sent and the status stays null.
     */
    internal fun getChargingStatus(showLoading :Boolean = false) {
        mChargingStatus = null
        mBrandId?.let {
            mViewModel?.getChargingStatus(it, showLoading, mCarId)
        }
    }

    internal fun getBonusCountdown(carId :String?) {
        mViewModel?.getBonusCountdown(carId)
    }

    /**
     * The reason is null unless it came from the reserve-reason dialog.
     */
    private fun cancelWork(cancelReason :String? = null) {
        mViewModel?.cancelGrab(mCarId, cancelReason)
    }


    private fun startWork() {
        // Sends the current BLE connection status along with the car id; success arrives as
        // StartWorkState.
        mViewModel?.startWork(mCarId, mBleConnectStatus)
    }

    /**
     * A return parking point must be chosen first, otherwise a toast is shown and nothing else
     * happens. FinishWorkActivity is started with the reserve-change request code, so a RESULT_OK
     * reply leads on to the reserve page.
     */
    private fun endWork() {
        if (mReturnCarParkingId == null) {
            toast("请选择还车点")
            return
        }
        val intent = Intent(this, FinishWorkActivity::class.java)
        intent.putExtra("carId", mCarId)
        intent.putExtra("parkingId", mReturnCarParkingId)
        intent.putExtra("bleConnectStatus", mBleConnectStatus.toString())
        startActivityForResult(intent, REQUEST_CODE_RESERVE_CHANGE_CAR)
    }

    private val mCallTipsDialog by lazy {
        CallTipsDialog(this, ::tapCallTipsDialog)
    }
    /**
     * 预约原因dialog
     */
    private val mReserveReasonDialog by lazy {
        ReserveReasonDialog(this, ::reserveReasonDialogCallback)
    }
    /**
     * 点击的网点id
     */
    internal var mClickCarParkingId :String? = null
    internal var mLastReturnCarParkingId :String? = null
    /**
     * Must be non-null before endWork will open FinishWorkActivity.
     */
    internal var mReturnCarParkingId :String? = null

    /**
     * One dialog is shared by several prompts; the tip type set before show() is what
     * tapTipPopupDialog later uses to pick the action.
     */
    internal val mTipDialog by lazy {
        TipPopupDialog(this, ::tapTipPopupDialog)
    }

    /**
     * 倒计时器
     */
    internal var mBonusCountDownTimer :BonusTimerCount? = null

    /**
     * 服务端调度单列表
     */
    internal var mAssignTransferWorkInfoList :List<AssignTransferWorkInfo>? = null
    /**
     * 调度点
     */
    internal var mAssignTransferParkingId :String? = null

    companion object {
        /**
         * Shared by endWork's launch and onActivityResult.
         */
        private const val REQUEST_CODE_RESERVE_CHANGE_CAR = 101
    }

    /**
     * Stops the bonus timer and dismisses each dialog so no window outlives the activity, then
     * removes this page from AppManager.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelBonusCountDownTimer()
        mTipDialog.dismissDialog()
        mCallTipsDialog.dismissDialog()
        mReserveReasonDialog.dismissDialog()
        AppManager.instance.finishActivity(this)
    }

    /**
     * Refreshes on every return to the page. An OPERATING car reloads its info directly; in any
     * other state the status is checked first, and CarStatusState then picks the matching load.
     */
    override fun onResume() {
        super.onResume()
        if (mCarStatus == WorkStatusEnum.OPERATING.workStatus) {
            getCarInfo()
        } else {
            getCarStatus()
        }
        // Paired with the page-end call in onPause using the same page name.
        setUMPageStart("取车中/运维中车辆详情")
    }

    override fun onPause() {
        super.onPause()
        setUMPageEnd("取车中/运维中车辆详情")
    }

    /**
     * 初始化View
     */
    override fun initView() {
        super.initView()
        initRecyclerView()
    }

    override fun initData() {
        super.initData()
        // The label starts as the cancel text and is hidden. The click handler compares this text
        // to choose between cancelling and navigation, so any code that changes the label changes
        // what a tap does.
        findViewById<TextView>(R.id.tv_transfer).text = getString(R.string.taking_car_cancel)
        findViewById<TextView>(R.id.tv_transfer).visibility = View.GONE
    }

    override fun initListener() {
        super.initListener()

        // Opens the call-tips dialog only when a phone number is known.
        findViewById<ImageView>(R.id.iv_call).clickWithTrigger() {
            mDalviVoUserPhone?.let {
                mCallTipsDialog.setSipCallInfo(it)
                mCallTipsDialog.show()
            }
        }

        // Confirming in this dialog type (RESERVE_CHANGE_CAR) opens the reserve page through
        // tapTipPopupDialog.
        findViewById<TextView>(R.id.tv_change_car_tips).clickWithTrigger() {
            mTipDialog.setBtnContent("取消", "换车")
            mTipDialog.setTipsContent("车辆损坏需要换车")
            mTipDialog.setTipType(TipPopupDialog.RESERVE_CHANGE_CAR)
            if (!mTipDialog.isShowing()) {
                mTipDialog.show()
            }
        }


        // If the label contains the cancel text, a CANCEL_WORK confirmation appears; otherwise the
        // outbound navigation dialog opens with fresh data.
        findViewById<TextView>(R.id.tv_transfer).clickWithTrigger() {
            if (findViewById<TextView>(R.id.tv_transfer).getTextContent().contains(getString(R.string.taking_car_cancel))) {
                setUMEvent("取车中的车辆详情", "取车中取消预约", "点击")
                mTipDialog.setBtnContent("否", "是")
                mTipDialog.setTipsContent("是否取消车辆" + (mPlateNum ?: "") + "预约")
                mTipDialog.setTipType(TipPopupDialog.CANCEL_WORK)
                if (!mTipDialog.isShowing()) {
                    mTipDialog.show()
                }
            } else {
                initOutNavData()
                mNavigationDialog.show()
            }
        }

        // The button's text decides the action: when it equals the take_car string it starts work,
        // after a confirmation if mFinishTaskTip is set; any other text ends work.
        findViewById<Button>(R.id.btn_take_car).clickWithTrigger() { tv ->
            //开始运维
            if (tv.text.toString() == getString(R.string.take_car)) {
                if (mFinishTaskTip != null) {
                    mTipDialog.setBtnContent("再等等", getString(R.string.take_car))
                    mTipDialog.setTipsContent(mFinishTaskTip!!)
                    mTipDialog.setTipType(TipPopupDialog.START_WORK)
                    if (!mTipDialog.isShowing()) {
                        mTipDialog.show()
                    }
                } else {
                    startWork()
                }
            } else {
                //结束运维
                endWork()
            }
        }

        // When more than one transfer order exists (for example, two), the list dialog is shown
        // and startWork runs from its callback. With null, zero or one order, it follows the same
        // path as btn_take_car.
        findViewById<Button>(R.id.btn_take_car_big).clickWithTrigger() {
            if (mAssignTransferWorkInfoList != null && mAssignTransferWorkInfoList!!.size > 1) {
                if (!mTipDialog.isShowing()) {
                    mTipDialog.setTipType(TipPopupDialog.GRAB_TRANSFER_WORK_LIST)
                    mTipDialog.setTipsContent("该车需被调度到以下网点之一才可结束运维：")
                    mTipDialog.setBtnContent("再等等", getString(R.string.take_car))
                    mTipDialog.setAssignTransferWorkData(mAssignTransferWorkInfoList!!) { startWork() }
                    mTipDialog.show()
                }
            } else {
                if (mFinishTaskTip != null) {
                    mTipDialog.setBtnContent("再等等", getString(R.string.take_car))
                    mTipDialog.setTipsContent(mFinishTaskTip!!)
                    mTipDialog.setTipType(TipPopupDialog.START_WORK)
                    if (!mTipDialog.isShowing()) {
                        mTipDialog.show()
                    }
                } else {
                    //开始运维
                    startWork()
                }
            }
        }

        mAMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition?) {

            }

            // Each finished drag logs an event named after the current stage. The marker step is
            // skipped when mShowCar is true.
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                if (mCarStatus == WorkStatusEnum.ORDERING.workStatus) {
                    setUMEvent("取车中的车辆详情", "取车中地图", "拖动地图")
                } else {
                    setUMEvent("运维中的车辆详情", "运维中地图", "拖动地图")
                }
                if (cameraPosition != null && !mShowCar) {
                    if (mCarLatLng != null) {
                        // Example: a zoom of 14.5 clears the car marker, while a zoom of 15 or
                        // more draws it at mCarLatLng.
                        if (cameraPosition.zoom >= 15) {
                            addOperatingCarMarker(mCarLatLng!!)
                        } else {
                            clearCarMarker()
                        }
                    }
                }
            }

        })
    }

    override fun loadData() {
        super.loadData()
    }

    override fun startObserve() {
        super.startObserve()
        // Every view-model result arrives on this one stream, and the branch depends on its state
        // type.
        mViewModel?.mCarState?.observe(this, Observer {
            if (it != null) {
                when (it) {
                    is LoadingState -> {
                        showLoading(getXMLString(it.resId))
                    }
                    is LoadedState -> {
                        dismissLoading()
                    }
                    is TakingCarViewModel.CarStatusState -> {
                        mCarStatus = it.result
                        if (it.result == WorkStatusEnum.ORDERING.workStatus) {
                            getTakingCarInfo()
                        } else if (it.result == WorkStatusEnum.OPERATING.workStatus) {
                            getCarInfo()
                        } else {
                            toast("车辆状态已经发生变更，不能进行取车和运维操作")
                            finish()
                        }
                    }
                    is TakingCarViewModel.TakingCarInfoState -> {
                        mCarStatus = WorkStatusEnum.ORDERING.workStatus
                        mPlateNum = it.takingCarBean.plateNum
                        mFinishTaskTip = it.takingCarBean.finishTaskTip
                        setCarInfo(it.takingCarBean, mCarStatus)
                    }
                    is TakingCarViewModel.CarInfoState -> {
                        mCarStatus = WorkStatusEnum.OPERATING.workStatus
                        mDalviVoUserPhone = it.takingCarBean.dalvivoUserPhone
                        mParkingOrderNo = it.takingCarBean.parkingOrderNo
                        mPlateNum = it.takingCarBean.plateNum
                        mPermissionPair = Pair(it.takingCarBean.openDoorAndPowerOn, it.takingCarBean.closeDoorAndPowerOff)
                        setCarInfo(it.takingCarBean, mCarStatus)
                    }
                    is TakingCarViewModel.RefreshCarInfoState -> {
                        mCarStatus = WorkStatusEnum.OPERATING.workStatus
                        mDalviVoUserPhone = it.takingCarBean.dalvivoUserPhone
                        mParkingOrderNo = it.takingCarBean.parkingOrderNo
                        mPlateNum = it.takingCarBean.plateNum
                        mPermissionPair = Pair(it.takingCarBean.openDoorAndPowerOn, it.takingCarBean.closeDoorAndPowerOff)
                        setRefreshCarInfo(it.takingCarBean)
                    }
                    is TakingCarViewModel.CancelGrabState -> {
                        toast("取消成功")
                        StringBusState("workCancel").sendBusMsg()
                        finish()
                    }
                    is TakingCarViewModel.StartWorkState -> {
                        toast("运维成功")
                        StringBusState("workStart").sendBusMsg()
                        getCarInfo()
                        getPopWorkData()
                    }
                    is TakingCarViewModel.NearParkingInfoState -> {
                        setNearParkingInfo(it.nearParkingBean)
                    }
                    is TakingCarViewModel.ChargingSwitchStatusState -> {
                        setChargingSwitchStatus(it.carChargingSwitchStatusBean)
                    }
                    is TakingCarViewModel.ChargingStatusState -> {
                        setChargingStatus(it.chargingStatus, it.showLoading)
                    }
                    is TakingCarViewModel.StopChargingState -> {
                        toast("停止充电成功")
                        getCarInfo()
                    }

                    is TakingCarViewModel.ShowIdleParkingMapState -> {
                        handleIdleParkingTips(it.show)
                    }
                    is TakingCarViewModel.BonusCountdownState -> {
                        handleBonusCountdown(it.time)
                    }
                    is ErrorState -> {
                        toast(it.errorMsg)
                    }
                }
            }

        })
    }

    /**
     * The base class's marker setup runs first, then this page's own marker click handling is
     * added.
     */
    override fun setMarkerClick() {
        super.setMarkerClick()
        initMarkerClick()
    }

    /**
     * Only a RESULT_OK reply to the reserve-change request opens the reserve page; other results
     * are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_RESERVE_CHANGE_CAR -> {
                goToReserveCarPage()
            }
        }
    }

    /**
     * Resets ReserveCarActivity's static mInReserveCar flag before launching it, and passes the
     * parking order number, which may be null.
     */
    private fun goToReserveCarPage() {
        ReserveCarActivity.mInReserveCar = false
        val intent = Intent(this, ReserveCarActivity::class.java)
        intent.putExtra("parkingOrderNo", mParkingOrderNo)
        intent.putExtra("carId", mCarId)
        startActivity(intent)
    }

    /**
     * Starts a SIP call only when the user confirms; the role and source come from fixed indexes
     * in SipCallActivity's arrays.
     */
    private fun tapCallTipsDialog(sure: Boolean, phone: String?) {
        if (sure) {
            startSipCall(
                    phone = phone,
                    userRole = SipCallActivity.mUserRoleArray[1],
                    callSource = SipCallActivity.mCallSourceArray[1])
        }
    }

    /**
     * Every branch acts only when cancel is false. START_WORK starts work, RESERVE_CHANGE_CAR
     * opens the reserve page, and all other types go to the final branch, which either asks for a
     * reason (when reserve work exists) or cancels right away.
     */
    private fun tapTipPopupDialog(cancel: Boolean, type: Int) {
        when (type) {
            TipPopupDialog.START_WORK -> {
                if (!cancel) {
                    startWork()
                }
            }
            //换车弹窗
            TipPopupDialog.RESERVE_CHANGE_CAR -> {
                if (!cancel) {
                    goToReserveCarPage()
                }
            }
            //取消预约弹窗
            else -> {
                if (!cancel) {
                    if (mExistReserveWork) {
                        mReserveReasonDialog.setTips()
                        mReserveReasonDialog.show()
                    } else {
                        cancelWork()
                    }
                }
            }
        }
    }

    /**
     * Forwards the chosen reason to the cancel request.
     */
    private fun reserveReasonDialogCallback(reason: String) {
        cancelWork(reason)
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        // Both stubs are inflated up front so that views inside them can be found by id, and both
        // are hidden until a stage shows them; the work-status list then gets a vertical layout
        // and the shared adapter.
        viewStubOperating.inflate()
        viewStubOperating.visibility = View.GONE
        viewStubTaking.inflate()
        viewStubTaking.visibility = View.GONE
        findViewById<RecyclerView>(R.id.recycler_view_work_status).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view_work_status).adapter = mWorkTypeAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_taking_car
    }


}

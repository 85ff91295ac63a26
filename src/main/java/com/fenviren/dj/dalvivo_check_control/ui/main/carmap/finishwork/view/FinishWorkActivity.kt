/*
 * Runs the screen that ends a maintenance session on one car: it loads the car's details and tasks
 * through FinishWorkViewModel, shows them, and then steps the user through closing the car and
 * ending the work. The finish button either opens the change-car flow or sends a
 * close-door-and-power-off command. A "bleResult" bus message reports the command's outcome; on
 * success the parking floor is queried, and that leads to a floor dialog or straight to
 * finishWork. Server errors arrive as ErrorState values and open dialogs whose callbacks store a
 * choice in a field and call finishWork again. Every field gathered so far goes with each
 * finishWork call, and mFinallyResult makes sure only the first result of each command is handled.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.view

import android.arch.lifecycle.Observer
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.WorkTypeAdapter
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeEnum
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeStatusEnum
import com.fenviren.dj.dalvivo_check_control.bluetooth.BleCommandEnum
import com.fenviren.dj.dalvivo_check_control.bluetooth.BleHelper
import com.fenviren.dj.dalvivo_check_control.bluetooth.disconnect
import com.fenviren.dj.dalvivo_check_control.bluetooth.BleUtils
import com.fenviren.dj.dalvivo_check_control.common.bus.LiveDataBus
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.backActivitySetResult
import com.fenviren.dj.dalvivo_check_control.common.extra.addDouble
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.getCarCount
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarDeviceStatusColor
import com.fenviren.dj.dalvivo_check_control.common.extra.startAction
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.common.util.TimeUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.changecar.view.ChangeCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.CarDetailBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.ParkingFloorBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.viewmodel.FinishWorkViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.viewmodel.FinishWorkViewModel.CarCommandState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.viewmodel.FinishWorkViewModel.CarDetailState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.viewmodel.FinishWorkViewModel.CarDownReasonState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.viewmodel.FinishWorkViewModel.FinishWorkState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.viewmodel.FinishWorkViewModel.ParkingFloorState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.view.CarMapActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.h5.ExternalH5Activity
import com.fenviren.dj.dalvivo_check_control.widget.dialog.CarDownReasonDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.ParkingFloorDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.ReserveReasonDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.UpDownTipsDialog

import kotlinx.android.synthetic.main.activity_finish_work.*

class FinishWorkActivity:BaseMVVMActivity<FinishWorkViewModel>() {

    // Read from the intent extra "carId", which has no default; "parkingId" falls back to an empty
    // string when absent.
    private val mCarId: String by extraDelegate("carId")
    private val mParkingId: String by extraDelegate("parkingId", "")

    override fun getLayoutId() = R.layout.activity_finish_work

    // Starts as the static value on CarMapActivity and changes on each "bleConnecting" bus
    // message; getCarDownReason and finishWork both receive it.
    private var mBleConnectStatus = false //蓝牙连接状态
    // True only from the moment the user taps retry in the BLE_RETRY_TIPS dialog until
    // showBleRetryTips runs again, so only retries the user started dismiss the loading view and
    // re-check the connection.
    private var mClickBleRetry = false
    // sendCarCommand resets this to false and the first "bleResult" sets it to true, so any later
    // result for the same command is ignored.
    private var mFinallyResult = false //关门断电结果 防重复操作

    // Set when any task has childTaskType RESERVE_TRANSFER; nothing in this class sets it back to
    // false. When true, the change-car button asks for confirmation first.
    private var mExistReserveTransferWork = false //是否存在预约转运工单
    // This flag and mOffLineStop are set from ErrorState codes and sent with the next finishWork
    // call. Cancelling an END_WORK or OFF_LINE_BY_COMMAND tip clears them, and so does dismissing
    // the up/down dialog.
    private var mInParkingStop = false //提示器 - 车离开预约停车点
    private var mOffLineStop = false      //提示器 - 车离线
    // One dialog serves several tip types; the type set before show() comes back in
    // tapTipPopupDialog and decides what the confirm button does.
    private val mTipPopupDialog by lazy { TipPopupDialog(this, this::tapTipPopupDialog) }

    // Stays null until tapUpDownTipsDialog or tapCarDownReasonDialog fills it.
    private var mOperateType: Int? = null //上下架状态
    private val mUpDownTipsDialog by lazy { UpDownTipsDialog(this, this::tapUpDownTipsDialog) } //上下架选择弹窗
    private val mCarDownReasonDialog by lazy { CarDownReasonDialog(this,this::tapCarDownReasonDialog) } //车辆下架原因弹窗
    private var mOffShelfReason = ""

    // Stays empty until the user picks a floor in the floor dialog.
    private var mCarParkingFloorInfo = ""
    private val mParkingFloorDialog by lazy { ParkingFloorDialog(this, this::tapParkingFloorDialog) } //停车楼层弹窗

    private var mCancelReason = ""
    private val mReserveReasonDialog by lazy { ReserveReasonDialog(this,this::reserveReasonDialogCallback) } //预约转运结束弹窗

    override fun providerVMClass() = FinishWorkViewModel::class.java


    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)

        //工单信息
        initRecyclerView()

        //反馈问题下划线
        val lightGreen = ContextCompat.getColor(this, R.color.c14DB4D)
        // Draws the feedback link underlined, in green, with anti-aliasing.
        tv_question.paint.run {
            color = lightGreen
            flags = Paint.UNDERLINE_TEXT_FLAG
            isAntiAlias = true
        }
    }

    override fun initData() {
        super.initData()
        AppManager.instance.addActivity(this)

        tv_transfer.visibility = View.GONE //隐藏转运按钮

        // Copies the connection state at startup; initLiveDataBus keeps it current after that.
        mBleConnectStatus = CarMapActivity.mBleConnectStatus

        initLiveDataBus()
        loadData()
    }

    override fun initListener() {
        super.initListener()
        //返回
        iv_back.clickWithTrigger { finish() }

        //结束维运
        btn_finish_work.clickWithTrigger {
            // The button label set in setCarInfo picks the branch: changeCarButton == true shows
            // finish_work_and_change, which leads to changing cars; any other label starts the
            // close-door command.
            if (it.text == getString(R.string.finish_work_and_change))
            {
                if (mExistReserveTransferWork){
                    if (!mTipPopupDialog.isShowing){
                        mTipPopupDialog.run {
                            setTipType(TipPopupDialog.RESERVE_CHANGE_CAR)
                            setBtnContent("取消","换车")
                            setTipsContent("若需换车请点击按钮，换车后继续送车")
                            show()
                        }
                    }
                }else{

                    // Passes the same car and parking ids on to the change-car screen.
                    startAction<ChangeCarActivity>("carId" to mCarId, "parkingId" to mParkingId)
                }

            } else {
                    sendCarCommand()
            }
        }

        //反馈问题
        tv_question.clickWithTrigger { startAction<ExternalH5Activity>("h5Source" to "noScore") }

        // Fires however the dialog closes, so the stop flags from an earlier error do not carry
        // over into later finish attempts.
        mUpDownTipsDialog.setOnDismissListener {
            mInParkingStop = false
            mOffLineStop = false
        }

    }

    override fun loadData() {
        getCarDetail()
    }

    override fun startObserve() {
        super.startObserve()
        // A single LiveData carries every result and error, and this when picks the handling by
        // state type.
        mViewModel?.mCarState?.observe(this, Observer { carState ->
            when (carState) {
                is LoadingState -> showLoading(getString(carState.resId))
                is LoadedState -> dismissLoading()

                is CarDetailState -> {
                    // Renders the details first, then offers a Bluetooth retry if the car is not
                    // connected.
                    setCarInfo(carState.carDetailBean)
                    showBleRetryTips()
                }

                is CarCommandState -> {
                    // A server-side command success goes out as a successful "bleResult" on the
                    // bus, so it reaches the same handler in initLiveDataBus as the Bluetooth
                    // path.
                    StringBusState("bleResult", Pair(true, "")).sendBusMsg()
                }

                is ParkingFloorState -> setParkingFloorInfo(carState.parkingFloorBean)

                is CarDownReasonState -> {
                    mCarDownReasonDialog.run {
                        setReasons(carState.reasons)
                        show()
                    }
                }

                is FinishWorkState -> {
                    toast("结束运维成功")

                    StringBusState("workEnd").sendBusMsg()
                    AppManager.instance.finishActivity(TakingCarActivity::class.java)
                    finish()
                }

                //车离预约/离线/关门失败
                is ErrorState -> {

                    // All three codes show the same tip with a "still return the car" button.
                    // OFF_LINE_BY_COMMAND tags it so that confirming queries the floor first; the
                    // other two confirm straight into finishWork.
                    if (carState.errorCode == ErrorStatus.NOT_IN_PARKING || carState.errorCode == ErrorStatus.OFF_LINE_BY_FINISH || carState.errorCode == ErrorStatus.OFF_LINE_BY_COMMAND) {
                        mTipPopupDialog.run {
                            if (carState.errorCode == ErrorStatus.OFF_LINE_BY_COMMAND) setTipType(TipPopupDialog.OFF_LINE_BY_COMMAND) else setTipType(TipPopupDialog.END_WORK)
                            setBtnContent(getString(R.string.dialog_cancel),"仍然还车")
                            setTipsContent(carState.errorMsg)
                            if (!isShowing) show()
                        }
                    }

                    // Runs after the dialog above, so those three codes also set the stop flag
                    // that the confirmed finishWork will send.
                    when (carState.errorCode) {
                        ErrorStatus.NOT_IN_PARKING -> mInParkingStop = true
                        ErrorStatus.OFF_LINE_BY_FINISH, ErrorStatus.OFF_LINE_BY_COMMAND -> mOffLineStop = true
                        ErrorStatus.CAR_UP_DOWN -> {//上下架
                            // The server wants a shelf choice; the dialog callback stores it and
                            // retries finishWork.
                            if (!mUpDownTipsDialog.isShowing) mUpDownTipsDialog.show()
                        }
                        ErrorStatus.CAR_DOWN_REASON -> { //车辆下架原因
                            // Only fetches the reasons; the reply comes back as
                            // CarDownReasonState, which opens the reason dialog.
                            getCarDownReason()
                        }
                        ErrorStatus.RESERVE_CANCEL_REASON -> { //预约转运订单取消原因
                            if (!mReserveReasonDialog.isShowing){
                                mReserveReasonDialog.setTips("此时结束会被扣分，请填写结束原因")
                                mReserveReasonDialog.show()
                            }

                        }
                        else -> {
                            // Code -1 is forwarded as a failed "bleResult", so a failed command is
                            // handled the same way as a Bluetooth failure; any other code only
                            // shows its message.
                            when (carState.errorCode) {
                                -1 -> { //点击发送指令
                                    StringBusState("bleResult", Pair(false, carState.errorMsg)).sendBusMsg()
                                }
                                else -> {
                                    toast(carState.errorMsg)
                                }
                            }
                        }
                    }
                }

            }

        })
    }

    // Clears the retry flag first. The dialog appears only when the car is not connected and
    // Bluetooth is both supported and enabled, and it returns early if the shared tip dialog is
    // already open, so it never replaces another tip.
    private fun showBleRetryTips() { //蓝牙连接失败 重试弹窗提示
        mClickBleRetry = false
        if (!mBleConnectStatus && BleUtils.isBluetoothSupported() && BleUtils.isBluetoothEnabled()) {
            mTipPopupDialog.let {
                if (it.isShowing) return
                it.setTipType(TipPopupDialog.BLE_RETRY_TIPS)
                it.setBtnContent("取消","重试")
                it.setTipsContent("检测到蓝牙未连接，可靠近车头点击重试连接蓝牙，结束运维更顺畅~")
                it.show()
            }
        }
    }

    /**
     * *****************recyclerView*****************
     */
    private val mDataList = mutableListOf<CarDetailBean.CarList>()
    // Created lazily on first use; initRecyclerView fills it with the still-empty mDataList, and
    // setCarInfo later swaps in the real tasks.
    private val mWorkTypeAdapter by lazy { WorkTypeAdapter(this, null) }

    private fun initRecyclerView() {
        recycler_view_work_status.layoutManager = LinearLayoutManager(this)
        recycler_view_work_status.adapter = mWorkTypeAdapter
        mWorkTypeAdapter.replaceData(mDataList)
    }

    /**
     * *****************other*****************
     */
    // 获取车辆详细信息
    private fun getCarDetail() {
        mViewModel?.getCarDetail(mCarId, mParkingId)
    }

    //发送车辆控制指令
    private fun sendCarCommand() {
        // Both flags are reset before sending, so the upcoming result is accepted and an old retry
        // state does not dismiss the new loading view.
        mFinallyResult = false
        mClickBleRetry = false
        // The command goes out two ways, on the bus under "carCommand" and through the view model;
        // whichever "bleResult" arrives first is the one handled.
        StringBusState("carCommand", BleCommandEnum.CLOSEDOOR_AND_POWEROFF.command).sendBusMsg()
        mViewModel?.sendCarCommand(BleCommandEnum.CLOSEDOOR_AND_POWEROFF.command, mCarId)
    }

    //查询停车场楼层
    private fun getParkingFloorInfo() {
        mViewModel?.getParkingFloorInfo(mParkingId)
    }

    private fun getCarDownReason() {
        mViewModel?.getCarDownReason(mCarId, mParkingId, mBleConnectStatus)
    }

    //结束运维
    private fun finishWork() {
        // Sends every value gathered so far, so each dialog-driven retry repeats the choices the
        // earlier steps already made.
        mViewModel?.finishWork(mCarId, mParkingId, mBleConnectStatus, mInParkingStop, mOffLineStop, mOperateType, mOffShelfReason, mCancelReason, mCarParkingFloorInfo)
    }

    // A null reply skips the floor step and finishes at once; a dialog appears only when floor is
    // exactly true.
    private fun setParkingFloorInfo(parkingFloorBean: ParkingFloorBean?) {
        if (parkingFloorBean == null) {
            finishWork()
            return
        }
        if (parkingFloorBean.floor == true) {
            mParkingFloorDialog.run {
                setFloorData(parkingFloorBean)

                if (!mParkingFloorDialog.isShowing) mParkingFloorDialog.show()
            }
        } else {
            finishWork()
        }
    }

    //设置车辆信息
    private fun setCarInfo(carDetailBean: CarDetailBean) {
        // Fills every view from one details reply; it runs on each CarDetailState.
        with(carDetailBean) {
            //车牌号·设备状态
            tv_title.text = "$plateNum·$onLineName"
            tv_title.setCarDeviceStatusColor(onLineName)
            //停车场类型
            tv_parking_type.setTypeText(parkingKind.toString())
            //停车场名字
            tv_parking_name.text = parkingName
            //车位数丨超停数
            val (parkingCount, superCount) = Pair(useParkPlaceCount, parkPlaceCount).getCarCount()
            tv_parking_space_info.text = "车位${parkingCount}/${parkPlaceCount} · 超停${superCount}/${superStopTop} · 定位${TimeUtils.getMinuteTimeStr(locationTime)}"
            //车辆类型丨电量丨状态时间
            tv_car_info.text = "$carTypeName · $power·${TimeUtils.getMinuteTimeStr(statusTime)}"

            //结束维运
            btn_finish_work.text = if (changeCarButton == true) getString(R.string.finish_work_and_change) else getString(R.string.finish_work_and_lock)
            //超时提示
            tv_over_parking_tips.text = changeCarButtonTip ?: ""

            group_question.visibility = if (carDetailBean.showNoScore == true) View.VISIBLE else View.GONE

            //维运工单
            var taskCount = 0
            // Points add up the scores of finished tasks plus those of unfinished RESERVE_TRANSFER
            // or ACTIVITY_RESERVE_TRANSFER tasks, with a null score counted as 0.0. Example:
            // finished 2.0, unfinished reserve transfer 3.0, unfinished other 1.0 gives count 1
            // and points 5.0.
            var taskPoints = 0.0
            // When tasks is null the adapter keeps its current data and both totals stay at zero.
            tasks?.let {
                mWorkTypeAdapter.replaceData(it)
                taskCount = it.count { list -> list.taskFinishFlag == WorkTypeStatusEnum.FINISH.typeKey }
                it.forEach { list ->
                    if (list.taskFinishFlag == WorkTypeStatusEnum.FINISH.typeKey)
                        taskPoints = taskPoints.addDouble(list.score ?: 0.0)
                    else if (list.childTaskType == WorkTypeEnum.RESERVE_TRANSFER.typeKey || list.childTaskType == WorkTypeEnum.ACTIVITY_RESERVE_TRANSFER.typeKey)
                        taskPoints = taskPoints.addDouble(list.score ?: 0.0)

                    // Only plain RESERVE_TRANSFER sets the flag; ACTIVITY_RESERVE_TRANSFER adds
                    // points but does not set it.
                    if (list.childTaskType == WorkTypeEnum.RESERVE_TRANSFER.typeKey) mExistReserveTransferWork = true
                }
            }
            //设置完成总数与积分
            val count = SpannableString("${taskCount}个")
            // Every character except the last gets 24dp and the last unit character gets 15dp. For
            // "3个" (length 2), span 0..1 is 24dp and span 1..2 is 15dp; "5.0分" gets 0..3 and 3..4.
            count.setSpan(AbsoluteSizeSpan(24, true), 0, count.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) //设置字体大小 true表示前面的字体大小单位为dip
            count.setSpan(AbsoluteSizeSpan(15, true), count.length - 1, count.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv_work_finish_count.text = count

            val points = SpannableString("${taskPoints}分")
            points.setSpan(AbsoluteSizeSpan(24, true), 0, points.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            points.setSpan(AbsoluteSizeSpan(15, true), points.length - 1, points.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv_work_points.text = points


        }
    }


    //tip弹窗点击回调
    fun tapTipPopupDialog(cancel: Boolean, type: Int) {
        // Cancelling clears the stop flags only for the two error tip types, but it always clears
        // the retry flag.
        if (cancel) {
            if (type == TipPopupDialog.END_WORK || type == TipPopupDialog.OFF_LINE_BY_COMMAND){
                mInParkingStop = false
                mOffLineStop = false
            }
            mClickBleRetry = false
        } else {
            when (type) {
                // END_WORK finishes right away with the stop flag already set, while
                // OFF_LINE_BY_COMMAND goes through the floor query first.
                TipPopupDialog.END_WORK -> finishWork()
                TipPopupDialog.OFF_LINE_BY_COMMAND ->{
                    getParkingFloorInfo()
                }
                TipPopupDialog.RESERVE_CHANGE_CAR ->{//换车
                    backActivitySetResult()
                }
                TipPopupDialog.BLE_RETRY_TIPS -> {
                    // Marks this as a retry the user started, so the next "bleConnecting" message
                    // dismisses the loading view and checks the connection again.
                    mClickBleRetry = true
                    showLoading(getString(R.string.dialog_loading_connect))
                    StringBusState("bleRetry").sendBusMsg()
                }
                else -> {
                    // Covers BLE_TIPS and any other type: it opens the Bluetooth settings when
                    // Bluetooth is off, and otherwise only shows a toast.
                    if (!BleUtils.isBluetoothEnabled()) BleUtils.openBleSetting(this@FinishWorkActivity) else toast("蓝牙已打开")
                }
            }
        }
    }

    //上下架Tips弹窗点击回调
    fun tapUpDownTipsDialog(operateType: Int, offShelfReason: String) {
        mOperateType = operateType //上下架状态
        mOffShelfReason = offShelfReason
        finishWork()
    }

    //车辆下架原因弹窗回调
    fun tapCarDownReasonDialog(offShelfReason: String) {
        // Uses the entry at index 1 of UpDownTipsDialog.mOperateTypeArray as the operate type
        // together with the chosen reason, then retries finishing.
        mOperateType = UpDownTipsDialog.mOperateTypeArray[1] //上下架状态
        mOffShelfReason = offShelfReason //下架原因
        finishWork()
    }

    //选择停车楼层回调
    fun tapParkingFloorDialog(carParkingInfo: String) {
        mCarParkingFloorInfo = carParkingInfo
        finishWork()
    }

    //结束预约转运订单原因填写
    fun reserveReasonDialogCallback(offShelfReason: String){
        // The text is stored as the cancel reason, not as a shelf reason, and finishing is
        // retried.
        mCancelReason = offShelfReason
        finishWork()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disconnects Bluetooth and dismisses every dialog before the activity goes away, so no
        // dialog window outlives it.
        BleHelper.disconnect()
        mUpDownTipsDialog.dismissDialog()
        mCarDownReasonDialog.dismissDialog()
        mTipPopupDialog.dismissDialog()
        mParkingFloorDialog.dismissDialog()
        mReserveReasonDialog.dismissDialog()
        AppManager.instance.finishActivity(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun initLiveDataBus() {
        // Listens for StringBusState on "busKey" for as long as this activity's lifecycle allows;
        // the message key selects the branch.
        LiveDataBus.get().with("busKey", StringBusState::class.java)
                .observe(this, Observer {
                    when {

                        //关门结果
                        it?.key == "bleResult" -> {
                            // Only the first result after sendCarCommand gets through, since the
                            // server path and the Bluetooth path can each report one.
                            if (!mFinallyResult) {
                                mFinallyResult = true
                                // The cast holds because every sender in this class posts a
                                // Pair<Boolean, String> under "bleResult".
                                with((it.value as Pair<Boolean, String>)) {
                                    if (this.first) {
                                        //关门断电成功，查询停车场楼层
                                        if (!mTipPopupDialog.isShowing)
                                            getParkingFloorInfo()
                                    } else { //关门失败
                                        toast("关门断电失败 " + this.second)

                                        // Offers to turn Bluetooth on only when the device
                                        // supports it and it is off; return@let leaves just the
                                        // let block.
                                        if (BleUtils.isBluetoothSupported()) {
                                            if (!BleUtils.isBluetoothEnabled()) {
                                                mTipPopupDialog.let {
                                                    if (it.isShowing) return@let
                                                    it.setTipType(TipPopupDialog.BLE_TIPS)
                                                    it.setBtnContent("不用了","打开蓝牙")
                                                    it.setTipsContent("打开蓝牙可以提高指令成功率")
                                                    it.show()
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }

                        //蓝牙连接状态
                        it?.key == "bleConnecting" -> {
                            // Updated on every message, so the next finishWork or getCarDownReason
                            // call sends the latest state.
                            mBleConnectStatus = it.value as Boolean
                            if (mClickBleRetry) {
                                dismissLoading()
                                // showBleRetryTips opens the retry dialog again if the car is
                                // still not connected, and it clears mClickBleRetry.
                                showBleRetryTips()
                                if (mBleConnectStatus) toast("蓝牙连接成功!")
                            }
                        }

                    }
                })
    }
}

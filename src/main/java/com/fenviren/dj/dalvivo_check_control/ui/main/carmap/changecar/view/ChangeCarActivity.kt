/*
 * Runs the screen where the operator picks a replacement car for the car being replaced and then
 * ends the current work order with that replacement. It loads the candidate list through
 * ChangeCarViewModel and, when a car is tapped, sends the close-door-and-power-off command for the
 * old car. That result comes back either as view-model states or as "bleResult" bus messages, and
 * both are handled in one observer. On success the screen may ask for a parking floor before
 * finishWork runs. Error codes instead open tip, up/down or down-reason dialogs, whose callbacks
 * set mOperateType, mOffShelfReason, mCarParkingFloorInfo and the stop flags before calling
 * finishWorkAndChangeCar.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.changecar.view

import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.ChangeCarAdapter
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.bluetooth.BleCommandEnum
import com.fenviren.dj.dalvivo_check_control.bluetooth.BleUtils
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.bus.LiveDataBus
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.getCarCount
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.changecar.model.ChangeCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.changecar.viewmodel.ChangeCarViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.ParkingFloorBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.view.FinishWorkActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.view.CarMapActivity
import com.fenviren.dj.dalvivo_check_control.widget.dialog.CarDownReasonDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.ParkingFloorDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.UpDownTipsDialog

import kotlinx.android.synthetic.main.activity_change_car.*

class ChangeCarActivity : BaseMVVMActivity<ChangeCarViewModel>() {

    // The id of the car being replaced; it is sent with the close-door command and passed to every
    // view-model call.
    private val mCarId: String by extraDelegate("carId")//待替换车辆carId
    private val mParkingId: String by extraDelegate("parkingId","")

    override fun getLayoutId(): Int {
        return R.layout.activity_change_car
    }

    // Set only by the list item click, so finishWorkAndChangeCar checks that it is initialized
    // before using it.
    private lateinit var mNewCarId: String//新车辆carId

    private val mChangeCarAdapter: ChangeCarAdapter by lazy {
        ChangeCarAdapter(this, null)
    }

    // Stays null until the up/down dialog or the down-reason dialog supplies a value, and is
    // passed to finishWork as is.
    private var mOperateType: Int? = null //车辆上下架操作类型
    private var mInParkingStop = false //入库中途停车
    private var mOffLineStop = false //车辆下线终止任务
    private var mFinallyResult = false//是否已处理过蓝牙指令结果

    override fun onDestroy() {
        super.onDestroy()
        mParkingFloorDialog.dismissDialog()
        mTipPopupDialog.dismissDialog()
        mUpDownTipsDialog.dismissDialog()
        mCarDownReasonDialog.dismissDialog()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun providerVMClass(): Class<ChangeCarViewModel>? {
        return ChangeCarViewModel::class.java
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        initRecycleView()
    }

    override fun initData() {
        super.initData()
        tv_title.setText(R.string.change_car_choose)
        tv_transfer.visibility = View.GONE
        initLiveDataBus()
        loadData()
    }

    override fun initListener() {
        super.initListener()

        iv_back.clickWithTrigger { finish() }

        mChangeCarAdapter.setOnItemChildClickListener { adapter, view, position ->
            mNewCarId = view.tag.toString()
            sendCarCommand()
        }

        // Closing the up/down dialog clears both stop flags, so a later finishWork call does not
        // carry flags from an earlier error.
        mUpDownTipsDialog.setOnDismissListener {
            mInParkingStop = false//入库中途停车
            mOffLineStop = false//车辆下线终止任务
        }

    }

    override fun loadData() {
        getCarList()
    }

    override fun startObserve() {
        super.startObserve()

        // One observer handles every state from mCarState, so loading, data, command results,
        // dialogs and errors all arrive on this path.
        mViewModel?.mCarState?.observe(this@ChangeCarActivity, Observer { it ->

            it?.let {
                when (it) {
                    is LoadingState -> {
                        showLoading(getString(it.resId))
                    }

                    is LoadedState -> {
                        dismissLoading()
                    }

                    is ChangeCarViewModel.ChangeCarState -> {
                        setChangeCarParkingInfo(it.changeCarBean)
                    }

                    is ChangeCarViewModel.CarCommandState -> {
                        // A successful command reply is turned into a bleResult(true) bus message,
                        // so it is handled by the same code as other command results in
                        // initLiveDataBus.
                        StringBusState("bleResult", Pair(true, "")).sendBusMsg()
                    }

                    is ChangeCarViewModel.ParkingFloorState -> {
                        setParkingFloorInfo(it.parkingFloorBean)
                    }

                    is ChangeCarViewModel.CarDownReasonState -> {
                        mCarDownReasonDialog.setReasons(it.reasons)
                        mCarDownReasonDialog.show()
                    }

                    is ChangeCarViewModel.FinishWorkState -> {
                        // On success it closes FinishWorkActivity and any existing
                        // TakingCarActivity, then opens a fresh TakingCarActivity for the new car
                        // and closes this screen.
                        toast("换车结束运维成功")
                        StringBusState("workEnd").sendBusMsg()
                        AppManager.instance.finishActivity(FinishWorkActivity::class.java)
                        AppManager.instance.finishActivity(TakingCarActivity::class.java)
                        val intent = Intent(this, TakingCarActivity::class.java)
                        intent.putExtra("carId", mNewCarId)
                        startActivity(intent)
                        finish()
                    }

                    is ErrorState -> {
                        //出枢纽时，车辆离线
                        if (it.errorCode == ErrorStatus.NOT_IN_PARKING || it.errorCode == ErrorStatus.OFF_LINE_BY_FINISH || it.errorCode == ErrorStatus.OFF_LINE_BY_COMMAND) {
                            // Both offline codes show the offline-by-command tip, and the other
                            // codes show the end-work tip, which decides what the confirm button
                            // does in tapTipPopupDialog.
                            mTipPopupDialog.run {
                                if(it.errorCode == ErrorStatus.OFF_LINE_BY_COMMAND){
                                    setTipType(TipPopupDialog.OFF_LINE_BY_COMMAND)
                                }else{
                                    setTipType(TipPopupDialog.END_WORK)
                                }
                                setBtnContent(getString(R.string.dialog_cancel), "仍然还车")
                                setTipsContent(it.errorMsg)
                                // The check keeps a second error from re-showing a dialog that is
                                // already open.
                                if (!isShowing) show()
                            }
                        }

                        // The stop flags are recorded here and cleared again if the tip dialog is
                        // cancelled, so finishWork only receives them when the user confirms.
                        when(it.errorCode){
                            ErrorStatus.NOT_IN_PARKING -> mInParkingStop = true
                            ErrorStatus.OFF_LINE_BY_FINISH, ErrorStatus.OFF_LINE_BY_COMMAND -> mOffLineStop = true
                            ErrorStatus.CAR_UP_DOWN -> {
                                if(!mUpDownTipsDialog.isShowing) mUpDownTipsDialog.show()
                            }
                            // Fetches the down reasons, which come back as CarDownReasonState and
                            // open the reason dialog.
                            ErrorStatus.CAR_DOWN_REASON -> getCarDownReason()
                            -1 -> StringBusState("bleResult", Pair(false, it.errorMsg)).sendBusMsg()
                            else -> toast(it.errorMsg)
                        }

                    }
                }
            }


        })
    }

    /**
     * 初始化RecycleView
     */
    private fun initRecycleView() {
        recycler_view_car.layoutManager = LinearLayoutManager(this)
        recycler_view_car.adapter = mChangeCarAdapter
    }

    private fun getCarList() {
        mViewModel?.getChangeCarList(mCarId, mParkingId)
    }

    private fun sendCarCommand() {
        // Resetting the guard lets exactly one bleResult message be handled for each command that
        // is sent.
        mFinallyResult = false
        // The command is posted on the bus as well as sent through the view model.
        StringBusState("carCommand", BleCommandEnum.CLOSEDOOR_AND_POWEROFF.command).sendBusMsg()
        mViewModel?.sendCarCommand(BleCommandEnum.CLOSEDOOR_AND_POWEROFF.command, mCarId)
    }

    private fun getParkingFloorInfo() {
        mViewModel?.getParkingFloorInfo(mParkingId)
    }

    private fun getCarDownReason(){
        mViewModel?.getCarDownReason(mCarId, mNewCarId, mParkingId, CarMapActivity.mBleConnectStatus)
    }

    private fun finishWorkAndChangeCar(){
        // Every finishing path ends here, so nothing happens until the user has picked a
        // replacement car.
        if(!this::mNewCarId.isInitialized) return
        mViewModel?.run {
            finishWork(mCarId, mNewCarId, mParkingId, CarMapActivity.mBleConnectStatus, mInParkingStop, mOffLineStop, mOperateType, mOffShelfReason, mCarParkingFloorInfo)
        }
    }

    /**********************************************************弹出框****************************************/

    private val mTipPopupDialog: TipPopupDialog by lazy {
        // Each dialog calls back into the matching tap function through a method reference, and
        // that function records the choice and continues the finish flow.
        TipPopupDialog(this, this::tapTipPopupDialog)
    }

    private val mUpDownTipsDialog: UpDownTipsDialog by lazy {
        UpDownTipsDialog(this, this::tapUpDownTipsDialog)
    }

    private val mCarDownReasonDialog: CarDownReasonDialog by lazy {
        CarDownReasonDialog(this, this::tapCarDownReasonDialog)
    }

    private val mParkingFloorDialog: ParkingFloorDialog by lazy {
        ParkingFloorDialog(this, this::tapParkingFloorDialog)
    }

    private fun setParkingFloorInfo(parkingFloorBean: ParkingFloorBean?){
        // No floor data means no floor choice is needed, so the work is finished directly.
        if(null == parkingFloorBean){
            finishWorkAndChangeCar()
            return
        }

        // floor is a nullable Boolean, so both null and false skip the floor dialog.
        if(parkingFloorBean.floor == true){
            mParkingFloorDialog.run {
                setFloorData(parkingFloorBean)
                if(!isShowing) show()
            }
        }else{
            finishWorkAndChangeCar()
        }

    }

    // cancel is true for the dialog's cancel button and type is the tip type set before the dialog
    // was shown.
    internal fun tapTipPopupDialog(cancel: Boolean,type: Int){
        if(cancel){
            when(type){
                TipPopupDialog.OFF_LINE_BY_COMMAND, TipPopupDialog.END_WORK -> {
                    // Cancelling an offline or end-work tip clears the stop flags, so they are not
                    // sent with a later finish.
                    mInParkingStop = false
                    mOffLineStop = false
                }
            }
        }else{
            when(type){
                // Confirming an offline-by-command tip still asks about the parking floor, while
                // END_WORK finishes at once.
                TipPopupDialog.OFF_LINE_BY_COMMAND -> getParkingFloorInfo()
                TipPopupDialog.END_WORK ->  finishWorkAndChangeCar()
                else ->{
                    // The remaining case is the Bluetooth tip, which opens the system Bluetooth
                    // settings only when Bluetooth is off.
                    if(!BleUtils.isBluetoothEnabled()){
                        BleUtils.openBleSetting(this)
                    }else{
                        toast("蓝牙已打开")
                    }
                }
            }
        }
    }

    internal fun tapUpDownTipsDialog(operateType: Int, offShelfReason: String){
        mOperateType = operateType
        // The up/down dialog supplies both the operation type and the reason, and they are stored
        // before finishing so finishWork reads them.
        mOffShelfReason = offShelfReason
        finishWorkAndChangeCar()
    }

    internal fun tapCarDownReasonDialog(offShelfReason: String){
        // The operation type is taken from the second entry of UpDownTipsDialog.mOperateTypeArray
        // instead of from a user choice, and only the reason comes from this dialog.
        mOperateType = UpDownTipsDialog.mOperateTypeArray[1]
        mOffShelfReason = offShelfReason
        finishWorkAndChangeCar()
    }

    internal fun tapParkingFloorDialog(carParkingInfo: String){
        // The chosen floor text is stored so finishWork sends it as the car's parking position.
        mCarParkingFloorInfo = carParkingInfo
        finishWorkAndChangeCar()
    }

    /**********************************************************内部函数****************************************/

    private var mOffShelfReason: String = ""//出现下架原因
    // Both strings start empty and are only filled by the dialog callbacks, so a finish without
    // those dialogs sends them empty.
    private var mCarParkingFloorInfo: String = ""//出现停车位置

    //支停枢纽信息
    private fun setChangeCarParkingInfo(changeCarBean: ChangeCarBean) {
        tv_parking_type.setTypeText(changeCarBean.parkingKindName ?: "")
        tv_parking_name.text = changeCarBean.parkingName ?: ""
        // Null counts become 0 before getCarCount. Its first value is shown against parkPlaceCount
        // and its second against superStopTop.
        val carCount = Pair(changeCarBean.useParkPlaceCount ?: 0, changeCarBean.parkPlaceCount ?: 0).getCarCount()
        tv_parking_space_info.text = "车位${carCount.first}/${changeCarBean.parkPlaceCount} · 超停${carCount.second}/${changeCarBean.superStopTop}"

        changeCarBean.carList?.let {
            // The list is only replaced when the bean carries one, so a null carList leaves the
            // previous rows in place.
            mChangeCarAdapter.replaceData(it)
        }

    }

    //接收result
    private fun initLiveDataBus() {

        // Messages arrive on the "busKey" channel as StringBusState, and only those keyed
        // "bleResult" are handled here.
        LiveDataBus.get()
            .with("busKey",StringBusState::class.java)
            .observe(this@ChangeCarActivity, Observer {
                it?.run {
                    //蓝牙Result
                    if (key == "bleResult" && !mFinallyResult) {
                        // The flag is set before the result is read, so a duplicate result for the
                        // same command, for example from both the view model and another sender,
                        // is ignored.
                        mFinallyResult = true
                        // Both senders in this screen post a Pair of success flag and message,
                        // which this cast relies on.
                        val result = value as Pair<Boolean, String>
                        if (result.first) {
                            // If an error tip is already open, the user's choice in that dialog
                            // continues the flow instead of the floor lookup.
                            if(mTipPopupDialog.isShowing) return@Observer
                            getParkingFloorInfo()
                        } else {
                            toast("关门断电失败 ${result.second}")
                            // The Bluetooth prompt appears only when the device supports
                            // Bluetooth, it is switched off, and no tip dialog is already open.
                            if (BleUtils.isBluetoothSupported() && !BleUtils.isBluetoothEnabled()) {
                                mTipPopupDialog.run {
                                    if(isShowing) return@Observer
                                    setTipType(TipPopupDialog.BLE_TIPS)
                                    setBtnContent("不用了", "打开蓝牙")
                                    setTipsContent("打开蓝牙可以提高指令成功率")
                                    show()
                                }
                            }
                        }
                    }

                }
            })

    }

}

/*
 * Shows a pageable list of cars and lets the user either reserve one for a grab order or swap to
 * one during a change-car job, depending on the shared mInReserveCar flag. Pull-to-refresh and
 * load-more ask ChangeCarViewModel for a page, tagged "refresh" or "more". Every result comes back
 * through the single mCarState LiveData. startObserve turns each state into list updates, dialogs,
 * bus messages or navigation. Item taps store the chosen car in mGrabCarId first, and the reserve
 * request and the car command then read it.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.reserve.view

import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.ReserveCarAdapter
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.showCleanWorkTips
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.changecar.viewmodel.ChangeCarViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.model.ReserveCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.viewmodel.cancelReserveWork
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.viewmodel.getReserveCarList
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.viewmodel.reserveCar
import com.fenviren.dj.dalvivo_check_control.ui.main.returnparking.view.ReturnParkingActivity
import com.fenviren.dj.dalvivo_check_control.widget.dialog.CarDownReasonDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.ParkingFloorDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.ReserveReasonDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.UpDownTipsDialog
import kotlinx.android.synthetic.main.activity_reserve_car.*

class ReserveCarActivity : BaseMVVMActivity<ChangeCarViewModel>() {

    // Read from the "parkingOrderNo" intent extra, or "" when absent; it keys both list paging and
    // the cancel request.
    private val mParkingOrderNo by extraDelegate("parkingOrderNo", "")

    // Order number sent with both the reserve and the cancel-grab requests.
    private val mOrderNo by extraDelegate("orderNo", "")

    internal val mCarId by extraDelegate("carId", "") //旧车辆id

    // Holds only the rows of the latest refresh; rows from later pages go straight into the
    // adapter and not into this list.
    private val mDataList: MutableList<ReserveCarBean.ReserveCarInfo> = mutableListOf()

    // Built lazily with no initial data and filled only by setReserveCarListData.
    private val mReserveCarAdapter: ReserveCarAdapter by lazy { ReserveCarAdapter(this, null) }

    // Set from the tapped row in change-car mode just before sendCarCommand runs.
    internal var mParkingId = ""

    // Set by a NOT_IN_PARKING error and cleared when the up/down tips dialog is dismissed.
    internal var mInParkingStop = false

    // Set by either OFF_LINE error code and cleared together with mInParkingStop on the same
    // dismiss.
    internal var mOffLineStop = false

    internal var mOperateType: Int? = null

    // True while no car command awaits its result; sendCarCommand clears it.
    internal var mFinallyResult = true

    // Assigned only by a change-car tap, and read by FinishWorkState; reading it before any tap
    // throws UninitializedPropertyAccessException.
    internal lateinit var mNewCarId: String

    // Button taps in this dialog are handed to tapTipPopupDialog; the dialog is used both for the
    // clean-work warning and for the parking/offline errors.
    internal val mTipPopupDialog: TipPopupDialog by lazy {
        TipPopupDialog(this, this::tapTipPopupDialog)
    }

    //上架提示弹窗
    private val mUpDownTipsDialog: UpDownTipsDialog by lazy {
        UpDownTipsDialog(this, this::tapUpDownTipsDialog)
    }

    private val mCarDownReasonDialog: CarDownReasonDialog by lazy {
        CarDownReasonDialog(this, this::tapCarDownReasonDialog)
    }

    //下架原因
    internal var mOffShelfReason: String = ""

    //车位楼层信息
    internal var mCarParkingFloorInfo: String = ""

    //停车位楼层信息
    internal val mParkingFloorDialog: ParkingFloorDialog by lazy {
        ParkingFloorDialog(this, this::tapParkingFloorDialog)
    }

    private val mReserveReasonDialog: ReserveReasonDialog by lazy {
        ReserveReasonDialog(this, this::reserveReasonDialogCallback)
    }

    override fun providerVMClass(): Class<ChangeCarViewModel> = ChangeCarViewModel::class.java

    // Every dialog is reached through its lazy delegate here, so any dialog never shown is created
    // just to be dismissed.
    override fun onDestroy() {
        super.onDestroy()
        mParkingFloorDialog.dismissDialog()
        mTipPopupDialog.dismissDialog()
        mUpDownTipsDialog.dismissDialog()
        mCarDownReasonDialog.dismissDialog()
        mReserveReasonDialog.dismissDialog()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_reserve_car
    }

    // The recycler view gets its layout manager before the adapter is bound, and the refresh
    // listener is installed before loadData can fire it.
    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    // Mode must be chosen before loadData, because the first refresh result is drawn with the
    // button text set here.
    override fun initData() {
        super.initData()
        if(mInReserveCar){
            tv_title.text = "预约车辆"
            mReserveCarAdapter.setReserveCarBtnText("预约")
            tv_transfer.visibility = View.VISIBLE
            tv_transfer.text = "取消抢单"
        }else{
            tv_title.text = getString(R.string.change_car)
            // In change-car mode the item button reuses the title, which is the change_car string.
            mReserveCarAdapter.setReserveCarBtnText(tv_title.getTextContent())
            tv_transfer.visibility = View.GONE
        }
        loadData()
        initLiveDataBus()
    }

    override fun initListener() {
        super.initListener()
        mReserveCarAdapter.setOnItemChildClickListener { adapter, _, position ->
            if (position >= adapter.data.size) return@setOnItemChildClickListener
            val info = adapter.data[position] as ReserveCarBean.ReserveCarInfo
            // Stored for both branches: reserveCar sends it, and change-car copies it into
            // mNewCarId.
            mGrabCarId = info.carId
            if(mInReserveCar){
                // When showCleanWorkTips reports pending clean work, reserveCar is not called
                // here; the dialog's buttons go to tapTipPopupDialog instead.
                if (showCleanWorkTips(info.listTaskInfoDesc)) {
                    mTipPopupDialog.takeIf { !it.isShowing }?.let {
                        it.setTipType(TipPopupDialog.GRAB_TRANSFER_WORK)
                        it.setTipsContent("请先完成清洁工单，否则其他工单完成不得分")
                        it.setBtnContent("再等等", getString(R.string.grab_order))
                        it.show()
                    }
                    return@setOnItemChildClickListener
                }
                reserveCar()
            }else{
                mParkingId = info.parkingId
                mNewCarId = mGrabCarId
                sendCarCommand()
            }

        }

        // Resetting both flags on dismiss means a later error has to set them again.
        mUpDownTipsDialog.setOnDismissListener {
            mInParkingStop = false
            mOffLineStop = false
        }
        // Cancel-grab path: reason dialog, then reserveReasonDialogCallback, then
        // cancelReserveWork, then CancelReserveWorkState.
        tv_transfer.clickWithTrigger {
            mReserveReasonDialog.setTips()
            mReserveReasonDialog.show()
        }
    }

    override fun startObserve() {
        super.startObserve()
        // One observer serves every request; each view model result is a distinct state subclass.
        mViewModel?.mCarState?.observe(this, Observer {
            it?.run {
                when (this) {
                    is LoadingState -> showLoading(getString(this.resId))
                    is LoadedState -> dismissLoading()
                    is ChangeCarViewModel.CarCommandState -> StringBusState("bleResult", Pair(true, "")).sendBusMsg()
                    is ChangeCarViewModel.ParkingFloorState -> setParkingFloorInfo(this.parkingFloorBean)
                    is ChangeCarViewModel.CarDownReasonState -> {
                        mCarDownReasonDialog.setReasons(this.reasons)
                        mCarDownReasonDialog.show()
                    }
                    is ChangeCarViewModel.FinishWorkState -> {
                        toast("换车成功")
                        StringBusState("workEnd").sendBusMsg()
                        AppManager.instance.finishActivity(TakingCarActivity::class.java)
                        startActivity(Intent(this@ReserveCarActivity, TakingCarActivity::class.java).putExtra("carId", mNewCarId))
                        finish()
                    }
                    is ErrorState -> {
                        // These three codes show the tip dialog and also fall into the when below.
                        // For example, OFF_LINE_BY_COMMAND gives tip type OFF_LINE_BY_COMMAND and
                        // sets mOffLineStop, while NOT_IN_PARKING gives END_WORK and sets
                        // mInParkingStop.
                        if (errorCode == ErrorStatus.NOT_IN_PARKING || errorCode == ErrorStatus.OFF_LINE_BY_FINISH
                                || errorCode == ErrorStatus.OFF_LINE_BY_COMMAND) {
                            mTipPopupDialog.apply {
                                setTipType(if (errorCode == ErrorStatus.OFF_LINE_BY_COMMAND) TipPopupDialog.OFF_LINE_BY_COMMAND else TipPopupDialog.END_WORK)
                                setBtnContent(getString(R.string.dialog_cancel), "仍然还车")
                                setTipsContent(errorMsg)
                                if (!isShowing) show()
                            }
                        }
                        when (errorCode) {
                            -1 -> {
                                // A -1 error also ends any running refresh or load-more, so the
                                // list never stays spinning.
                                refresh_layout.initRefreshLayoutStatus()
                                // Arguments are delay 0, success false and noMoreData false, so
                                // the user can retry loading more.
                                refresh_layout.finishLoadMore(0, false, false)
                                // A car command awaiting its result fails through the "bleResult"
                                // handler, which shows the failure.
                                if (!mFinallyResult) StringBusState("bleResult", Pair(false, errorMsg)).sendBusMsg()
                                else toast(errorMsg)
                            }
                            ErrorStatus.NOT_IN_PARKING -> //非停车状态
                                mInParkingStop = true
                            ErrorStatus.OFF_LINE_BY_FINISH, ErrorStatus.OFF_LINE_BY_COMMAND -> mOffLineStop = true
                            // takeIf keeps a second CAR_UP_DOWN error from reopening a dialog that
                            // is already showing.
                            ErrorStatus.CAR_UP_DOWN -> mUpDownTipsDialog.takeIf { !it.isShowing }?.show()
                            // The fetched reasons come back as CarDownReasonState, which fills and
                            // shows the reason dialog.
                            ErrorStatus.CAR_DOWN_REASON -> getCarDownReason()
                            else -> toast(errorMsg)
                        }
                    }
                    is ChangeCarViewModel.ReserveCarListState -> {
                        // method echoes the tag sent by getReserveCarList, which decides whether
                        // rows replace or extend the list.
                        setReserveCarListData(this.method,this.reserveCarBean)
                    }
                    is ChangeCarViewModel.ReserveCarState -> {
                        toast("预约车辆成功!")
                        StringBusState("workStart").sendBusMsg()
                        // Uses the car id carried by the state, not mGrabCarId, and closes
                        // ReturnParkingActivity so the back stack skips it.
                        goToTakingCar(this.carId)
                        AppManager.instance.finishActivity(ReturnParkingActivity::class.java)
                        finish()
                    }
                    is ChangeCarViewModel.CancelReserveWorkState -> {
                        toast("取消抢单成功!")
                        StringBusState("workCancel").sendBusMsg()
                        AppManager.instance.finishActivity(ReturnParkingActivity::class.java)
                        finish()
                    }
                }
            }
        })
    }

    private fun initRecyclerView() {
        recycler_view.apply {
            layoutManager = LinearLayoutManager(this@ReserveCarActivity)
            adapter = mReserveCarAdapter
        }
    }

    private fun initAdapter() {
        mReserveCarAdapter.run {
            bindToRecyclerView(recycler_view)
            openLoadAnimation(2)
        }
    }

    // Both gestures call getReserveCarList; only the tag differs, with "refresh" by default and
    // "more" for the next page.
    private fun initRefreshLayout() {
        refresh_layout.run {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Clears the no-more-data mark left by a last page, so load-more works again
                    // after a refresh.
                    refresh_layout.setNoMoreData(false) //复原
                    getReserveCarList()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    getReserveCarList("more")
                }
            })
        }
    }

    // autoRefresh runs the refresh animation and calls onRefresh, so the first page loads through
    // the same path as a pull.
    override fun loadData() {
        refresh_layout.run {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            autoRefresh()
        }
    }

    // Must be set before reserveCar runs, which the item click handler ensures.
    internal lateinit var mGrabCarId: String

    companion object {
        /**
         * Lives in the companion, so one value is shared by every instance; callers set it before
         * starting the activity, and it defaults to true.
         */
        var mInReserveCar = true
    }

    internal fun reserveCar() {
        mViewModel?.run {
            reserveCar(mGrabCarId, mOrderNo)
        }
    }

    private fun cancelReserveWork(reason:String){
        mViewModel?.run {
            cancelReserveWork(mOrderNo,mParkingOrderNo,reason)
        }
    }
    // The method tag is passed through unchanged, so ReserveCarListState.method can tell page one
    // from later pages.
    private fun getReserveCarList(method: String = "refresh") {
        mViewModel?.run {
            getReserveCarList(mParkingOrderNo, method)
        }
    }

    // Example: a "refresh" with 10 rows and lastPage false replaces the list and leaves load-more
    // open. A "more" that returns a null list only ends the load, and then the check at the end
    // marks no more data.
    private fun setReserveCarListData(method:String, reserveCarBean: ReserveCarBean?) {
        reserveCarBean?.list?.also {
            if (method == "refresh") {
                refresh_layout.finishRefresh()
                mDataList.clear()
                mDataList.addAll(it)
                mReserveCarAdapter.replaceData(mDataList)
            } else {
                refresh_layout.finishLoadMore()
                mReserveCarAdapter.addData(it)
            }
        } ?: if (method == "refresh") {
            refresh_layout.finishRefresh()
            mDataList.clear()
            mReserveCarAdapter.replaceData(mDataList)
        } else {
            refresh_layout.finishLoadMore()
        }
        refresh_layout.setEnableRefresh(true)
        refresh_layout.setEnableLoadMore(true)
        // A null list, the last page or an empty page each end load-more with no-more-data set,
        // which hides further paging until the next refresh.
        if (reserveCarBean?.list == null || reserveCarBean.lastPage || reserveCarBean.list?.size == 0) {
            refresh_layout.finishLoadMore(0, true, true)
        }
    }

    // Receives the reason chosen in ReserveReasonDialog and sends it with the cancel request.
    private fun reserveReasonDialogCallback(reason:String){
        cancelReserveWork(reason)
    }
    // Passes the reserved car's id under "carId", the same extra key that FinishWorkState uses.
    private fun goToTakingCar(carId: String) {
        startActivity(Intent(this, TakingCarActivity::class.java).putExtra("carId", carId))
    }
}

/*
 * Shows the detail of one rescue task and its message list, identified by intent extras, and lets
 * the user grab the order or open a screen to send a message. Requests go through
 * RescueInfoViewModel, and a single observed state stream drives loading, errors, filling the
 * views, and what happens after a grab. A successful grab posts a bus message, then replaces this
 * screen with RescuingCarActivity. Returning from the message screen with RESULT_OK reloads the
 * detail, so new messages appear.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.info.view

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.RescueInfoMsgAdapter
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarDeviceStatusColor
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.TimeUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.info.viewmodel.RescueInfoViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.view.RescuingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.RescueMsgInfo
import kotlinx.android.synthetic.main.activity_rescue_info.*

class RescueInfoActivity : BaseMVVMActivity<RescueInfoViewModel>() {

    // Only this request code is matched in onActivityResult, so only the message screen's result
    // triggers a reload.
    private val REQUEST_CODE_SEND_MSG: Int = 2
    // All four extras default to an empty string when absent, so an empty task number is still
    // sent to getRescueDetail.
    private val mTaskNo: String by extraDelegate("taskNo", "")
    private val mPlateNum: String by extraDelegate("plateNumber", "")
    private val mCarId: String by extraDelegate("carId", "")
    // Only emptiness is checked: empty hides the grab button, and any non-empty value shows it.
    private val mRescueDetailSource: String by extraDelegate("rescueDetailSource", "")
    // Reused buffer that is cleared and refilled on every RescueInfoState before being handed to
    // the adapter.
    private val mDataList = ArrayList<RescueMsgInfo.MsgInfo>()
    private val mMsgAdapter by lazy { RescueInfoMsgAdapter(this, null) }

    override fun providerVMClass(): Class<RescueInfoViewModel> = RescueInfoViewModel::class.java

    override fun getLayoutId(): Int = R.layout.activity_rescue_info

    override fun onResume() {
        super.onResume()
        setUMPageStart("救援详情")
    }

    override fun onPause() {
        super.onPause()
        setUMPageEnd("救援详情")
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        initRecycleView()
    }

    override fun initData() {
        super.initData()
        tv_title.text = mPlateNum + "救援详情"
        if (mRescueDetailSource.isEmpty()) {
            tv_transfer.visibility = View.GONE
        } else {
            tv_transfer.text = getString(R.string.grab_order)
        }
        loadData()
    }

    override fun loadData() {
        getRescueInfo()
    }

    override fun initListener() {
        super.initListener()

        // The grab result does not come back here; it arrives later as StartRescueState in the
        // observer.
        tv_transfer.clickWithTrigger {
            setUMEvent("救援详情", "救援详情抢单", "点击")
            startRescue(mCarId)
        }

        btn_send_msg.clickWithTrigger {
            setUMEvent("救援详情", "救援详情发消息", "点击")
            // The same task number is passed on, so the message is posted to this task.
            val intent = Intent(this, SendRescueMsgActivity::class.java)
            intent.putExtra("taskNo", mTaskNo)
            startActivityForResult(intent, REQUEST_CODE_SEND_MSG)
        }

    }

    override fun startObserve() {
        super.startObserve()
        // Null states are skipped, and state types without a branch here are ignored.
        mViewModel?.mRescueInfoSate?.observe(this, Observer { state ->
            state?.let {
                when (state) {
                    is LoadingState -> {
                        showLoading(getString(state.resId))
                    }

                    is LoadedState -> {
                        dismissLoading()
                    }

                    is RescueInfoViewModel.StartRescueState -> {
                        // 刷新地图救援
                        StringBusState("refreshMapRescue").sendBusMsg()

                        tv_transfer.visibility = View.GONE
                        // finish() in goToRescueCarInfoPage removes this screen, so Back from
                        // RescuingCarActivity does not return to a grabbed task.
                        goToRescueCarInfoPage(mTaskNo)
                    }

                    is RescueInfoViewModel.RescueInfoState -> {
                        setRescueInfo(state.rescueInfo)
                    }

                    is ErrorState -> {
                        toast(state.errorMsg)
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result leaves the shown data unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_SEND_MSG -> {
                    getRescueInfo()
                }
            }
        }
    }

    private fun initRecycleView() {
        recycler_view_msg.layoutManager = LinearLayoutManager(this)
        recycler_view_msg.adapter = mMsgAdapter
    }

    private fun startRescue(carId: String?) {
        // mCarId is non-null, so this block always runs, and an empty id is still sent to the view
        // model.
        carId?.let {
            mViewModel?.startRescue(carId)
        }
    }

    private fun getRescueInfo() {
        mViewModel?.getRescueDetail(mTaskNo)
    }

    private fun setRescueInfo(rescueInfo: RescueMsgInfo) {
        tv_plate_num.text = rescueInfo.plateNum
        // Parts are joined with "·", for example the car type name followed by the status time as
        // formatted by getMinuteTimeStr.
        tv_car_type.text = "${rescueInfo.carTypeName}·${TimeUtils.getMinuteTimeStr(rescueInfo.statusTime)}"

        tv_car_info.text = "${rescueInfo.onLineName}·${rescueInfo.stopReason}"
        tv_car_info.setCarDeviceStatusColor(rescueInfo.onLineName)

        tv_parking_time.text =
                "${rescueInfo.power}·续航${rescueInfo.remainMileage}·停车${rescueInfo.parkingTimeDesc}·电瓶${rescueInfo.voltageDesc}"
        tv_parking_name.text = "${rescueInfo.parkingName}·${TimeUtils.getMinuteTimeStr(rescueInfo.locationTime)}"
        tv_car_desc.text = rescueInfo.taskTypeDesc

        // The list is cleared first so messages from the previous load do not stay; a null msg
        // leaves the list empty.
        mDataList.clear()
        rescueInfo.msg?.let {
            mDataList.addAll(it)
        }
        mMsgAdapter.replaceData(mDataList)
    }

    private fun goToRescueCarInfoPage(taskNo: String) {
        val intent = Intent(this, RescuingCarActivity::class.java)
        intent.putExtra("taskNo", taskNo)
        startActivity(intent)
        // Finishing here keeps the grabbed task from being grabbed again from this screen.
        finish()
    }

}

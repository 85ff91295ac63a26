/*
 * Shows the commands available for the car chosen in the shared MoreViewModel and sends the one
 * the user taps. A CarInfoState parses the car with Gson and requests its command list; the
 * CarCommandState reply fills mDataList and the adapter. Tapping an item sends it at once, or for
 * the two edit types opens InputDialog first, where a scanner activity can fill in a machine code,
 * and the entered text goes out as deviceId. Send results become "bleResult" StringBusState
 * messages, and mFinallyResult lets only the first result after each send be handled.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.view

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.google.gson.Gson
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.CarCommandAdapter
import com.fenviren.dj.dalvivo_check_control.bluetooth.BleUtils
import com.fenviren.dj.dalvivo_check_control.common.bus.LiveDataBus
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.fragment.BaseLazyLoadFragment
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.CarDevBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.viewmodel.MoreViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.TakingCarBean
import com.fenviren.dj.dalvivo_check_control.widget.dialog.InputDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog

import java.util.ArrayList

import kotlin.Pair

import kotlinx.android.synthetic.main.fragment_car_machine.*

class CarMachineFragment : BaseLazyLoadFragment() {

    companion object {
        const val REQUEST_CODE_CAPTURE_CODE = 101
        /**
         * optType values that need user input before sending; the click listener reads indexes 0
         * and 1.
         */
        val mEditArray: ArrayList<String> = arrayListOf("termiEdit", "idCardEdit")
    }

    // Null until a CarInfoState with non-null carInfo arrives; while null, getCarCommandList and
    // sendCarCommand do nothing.
    private var mCarBean: TakingCarBean? = null
    private var mCommandViewModel: MoreViewModel? = null
    // optType of the last edit-type item tapped; every tap first resets it to null, so dialogSure
    // and the post-success reload only act after an edit-type tap.
    private var mDevCommand: String? = null
    // Set to false by each send and to true by the first bleResult handled, so later results for
    // the same send are ignored.
    private var mFinallyResult = false
    // Backing list indexed by adapter position: car commands first, then dev commands.
    private val mDataList: MutableList<CarDevBean.CarCommandInfo> = mutableListOf()
    // The lazy adapter and dialogs are built on first use and need an attached context then.
    private val mCarCommandAdapter by lazy { CarCommandAdapter(requireContext(), null) }
    private val mInputDialog by lazy { InputDialog(requireContext(), ::dialogSure) }
    private val mTipPopupDialog by lazy { TipPopupDialog(requireContext(), ::tapTipPopupDialog) }


    override fun getLayoutId(): Int = R.layout.fragment_car_machine

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        startObserve()
    }

    override fun initView() {
        // Scoped to the activity, so this fragment shares MoreViewModel state with the activity's
        // other users; activity!! throws if the fragment is detached.
        mCommandViewModel = ViewModelProviders.of(activity!!).get(MoreViewModel::class.java)
        initRecycleView()
    }

    override fun initData() {
        initLiveDataBus()
    }

    override fun loadData() {
        getCarCommandList()
    }

    override fun showLoading(tips: String) {
    }

    override fun dismissLoading() {
    }

    private fun startObserve() {
        mCommandViewModel?.mMoreState?.observe(this, Observer { state ->
            state?.let {
                when (state) {
                    is MoreViewModel.CarInfoState -> { //车辆信息
                        state.carInfo?.run {
                            // `this` is state.carInfo; the parsed carId is used by every later
                            // command request.
                            mCarBean = Gson().fromJson(this, TakingCarBean::class.java)
                            getCarCommandList()
                        }
                    }
                    is MoreViewModel.CarCommandState -> { //指令列表
                        setCarCommandInfo(state.carCommand)
                    }
                    is MoreViewModel.SendCarCommandState -> { //发送指令状态

                        // A successful send is reported as Pair(true, "") under the "bleResult"
                        // key, the case initLiveDataBus handles.
                        StringBusState("bleResult", Pair(true, "")).sendBusMsg()

                    }

                    is ErrorState -> {
                        // Error code -1 is treated as a failed send and goes through the bus;
                        // every other error is only shown as a toast.
                        if (state.errorCode == -1) { //蓝牙失败码
                            StringBusState("bleResult", Pair(false, state.errorMsg)).sendBusMsg()
                        } else {
                            requireContext().toast(state.errorMsg)
                        }

                    }

                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Reading the lazy dialogs here creates them if they were never shown.
        mInputDialog.dismissDialog()
        mTipPopupDialog.dismissDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled; a missing "machineCode" extra puts an empty string
        // into the dialog.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_CAPTURE_CODE -> {
                    val machineCode = data?.getStringExtra("machineCode")
                    mInputDialog.setNewMachineCode(machineCode ?: "")

                }
            }
        }
    }

    private fun initRecycleView() {
        recycler_view_car_command.layoutManager = LinearLayoutManager(requireContext())
        recycler_view_car_command.adapter = mCarCommandAdapter
        mCarCommandAdapter.setOnItemChildClickListener { _, _, position ->
            val encryInfo = mDataList[position]

            mDevCommand = null
            when (encryInfo.optType) {
                mEditArray[0], mEditArray[1] -> {

                    mDevCommand = encryInfo.optType
                    mInputDialog.run {
                        setOldInfo(encryInfo)
                        show()
                        setClickScanner {
                            val intent = activity?.let { Intent(it, CaptureMachineCodeActivity::class.java) }
                            startActivityForResult(intent, REQUEST_CODE_CAPTURE_CODE)
                        }
                    }
                }

                else -> {
                    sendCarCommand(encryInfo.optType)
                }
            }
        }

    }

    //获取车辆指令
    private fun getCarCommandList() {
        mCarBean?.run { mCommandViewModel?.getCarCommandList(carId) }
    }

    //发送车辆指令
    private fun sendCarCommand(command: String, deviceId: String = "") {
        mFinallyResult = false
        StringBusState("carCommand", command).sendBusMsg()//通知父类操作按键
        mCarBean?.run {
            mCommandViewModel?.sendCarCommand(command, carId, deviceId)

        }
    }

    //设置车辆指令
    private fun setCarCommandInfo(carDevBean: CarDevBean) {
        // Example: 2 car and 3 dev commands give positions 0–1 for car and 2–4 for dev.
        mDataList.clear()
        mDataList.addAll(carDevBean.car)
        mDataList.addAll(carDevBean.dev)
        mCarCommandAdapter.replaceData(mDataList)
    }

    private fun dialogSure(newNumber: String) {
        // Sends the tapped edit-type optType as the command, with the entered text as deviceId.
        mDevCommand?.run { sendCarCommand(this, newNumber) }
    }

    private fun tapTipPopupDialog(cancel: Boolean, type: Int) {
        // cancel false means the confirm button was pressed; it opens Bluetooth settings only
        // while Bluetooth is off.
        if (!cancel) { //确定
            if (!BleUtils.isBluetoothEnabled()) {
                BleUtils.openBleSetting(requireContext())
            } else {
                requireContext().toast("蓝牙已打开")
            }
        }
    }

    private fun initLiveDataBus() {
        // Bound to the fragment's lifecycle, so messages stop arriving once it is destroyed.
        LiveDataBus.get()
                .with("busKey", StringBusState::class.java)
                .observe(this, Observer {
                    it?.run {
                        when (key) {
                            "bleResult" -> {
                                //只有没结束的时候才执行逻辑
                                if (!mFinallyResult) {
                                    // Set before handling, so a duplicate bleResult for the same
                                    // send is skipped.
                                    mFinallyResult = true
                                    @Suppress("UNCHECKED_CAST")
                                    val result = value as Pair<Boolean, String>
                                    if (result.first) {
                                        requireContext().toast("指令发送成功")
                                        //如果是设备id类型，则请求接口成功后再操作
                                        if (null != mDevCommand) {
                                            // Reloads the list only after an edit-type send
                                            // succeeds, so the changed value shows up.
                                            loadData()
                                        }
                                    } else {
                                        requireContext().toast("指令发送失败 ${result.second}")
                                        // Prompts only when the device has Bluetooth, it is off
                                        // and the prompt isn't already open.
                                        if (BleUtils.isBluetoothSupported() && !BleUtils.isBluetoothEnabled() && !mTipPopupDialog.isShowing) {
                                            mTipPopupDialog.setBtnContent("不用了", "打开蓝牙")
                                            mTipPopupDialog.setTipsContent("打开蓝牙可以提高指令成功率")
                                            mTipPopupDialog.show()
                                        }
                                    }

                                }

                            }
                            else -> {
                            }
                        }
                    }
                })
    }
}

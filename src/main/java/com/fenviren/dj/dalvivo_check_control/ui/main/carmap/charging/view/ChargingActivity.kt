/*
 * Collects the parameters for a charging session and sends them through ChargingViewModel. A JSON
 * extra fills car, plate, operator, brand, pile code, QR result and work number. The user may pick
 * another brand in SelectBrandActivity, edit the pile code, and choose either a time limit or a
 * battery-level limit. The two SwitchViews stay mutually exclusive, and the open one sets
 * mChargingType and mChargingValue, which LoopViewDialog can then change. Every reply arrives on
 * one LiveData, mChargingSate, which startObserve turns into loading dialogs, toasts, lock button
 * visibility or closing the charging screens.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.view

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.view.View

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.getNumber
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.isLegalBrandCode
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.interf.MyTextWatcher
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.capture.view.CaptureImplActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.ChargingBrandBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.ChargingExtraBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.ChargingGroundLockBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.ChargingTypeEnum
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.CloseGroundLockBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.viewmodel.ChargingViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.viewmodel.ChargingViewModel.CloseGroundLockState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.viewmodel.ChargingViewModel.GroundLockInfoState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.viewmodel.ChargingViewModel.StartChargingState
import com.fenviren.dj.dalvivo_check_control.widget.SwitchView
import com.fenviren.dj.dalvivo_check_control.widget.dialog.LoopViewDialog
import kotlinx.android.synthetic.main.activity_charging.*

class ChargingActivity : BaseMVVMActivity<ChargingViewModel>(), SwitchView.OnStateChangedListener {

    // Null when neither switch is open; otherwise holds the chargingType of ChargingTypeEnum for
    // time or battery level, and is passed unchanged to startCharging.
    private var mChargingType: Int? = null

    // Number read from the time or battery text shown for the open switch; it is cleared together
    // with mChargingType whenever a switch is turned off.
    private var mChargingValue: Int? = null

    // Created on first use and shared by both limit rows; its callback hands the chosen type and
    // the picked text to selectedValue.
    private val mLoopViewDialog: LoopViewDialog by lazy {
        LoopViewDialog(this) { chargingType, typeValue ->
            selectedValue(chargingType, typeValue)
        }
    }

    // JSON of ChargingExtraBean taken from the starting Intent, parsed once by initChargingParams.
    private val mChargingInfo: String by extraDelegate("chargingInfo", "")

    private var mCarId = ""

    private var mPlateNum = ""

    private var mBrandName = ""

    private var mOperatorId = ""

    private var mChargeCode = ""

    private var mQrCodeInfo = ""

    // Kept as text because it is copied straight from the parsed bean; only a value that toBoolean
    // reads as true turns on the time limit in initData.
    private var mOpenChargingRemind = "false"

    private var mWorkNo = ""

    // Operator id sent to the view model; it starts as the operator id from the extra and is
    // replaced by the id of a brand chosen in SelectBrandActivity.
    private var mBrandId = ""

    override fun getLayoutId(): Int = R.layout.activity_charging

    override fun loadData() {

    }

    override fun providerVMClass(): Class<ChargingViewModel> = ChargingViewModel::class.java

    override fun onDestroy() {
        super.onDestroy()
        mLoopViewDialog.dismissDialog()
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
    }

    override fun initData() {
        super.initData()
        // Must run first, because every field read below keeps its initial value until the extra
        // has been parsed.
        initChargingParams()
        tv_transfer.text = getString(R.string.charging_close_ground_lock)
        tv_title.text = getString(R.string.charging)
        mBrandId = mOperatorId
        // The unknown label is also the marker that the enable checks look for to keep the start
        // button disabled.
        if (mBrandName.isEmpty()) {//没有获取到品牌信息
            val string = getString(R.string.unkown)
            setChargeBrandViewInfo(string, R.color.cA1216C)
        } else {
            setChargeBrandViewInfo(mBrandName, R.color.c272828)
        }
        et_charge_code.setText(mChargeCode)
        // A pile code supplied by the extra is locked, so the start button later skips the format
        // check for it.
        if (mChargeCode.isNotEmpty()) {
            et_charge_code.isEnabled = false
        }
        if (mBrandName.isNotEmpty() && mChargeCode.isNotEmpty()) {
            btn_charging.isEnabled = true
        }
        // Opening the clock switch here also fills the default time and sets mChargingType, so
        // starting without touching the switches already carries a time limit.
        if (mOpenChargingRemind.toBoolean()) {//开启后隐藏剩余充电量的提醒
            switch_view_clock.isOpened = true
            setChargingViewStatus(switch_view_clock)
            tv_charge_electricity_tips.visibility = View.GONE
            switch_view_electricity.visibility = View.GONE
        }
    }

    override fun initListener() {
        super.initListener()
        switch_view_clock.setOnStateChangedListener(this)
        switch_view_electricity.setOnStateChangedListener(this)
        // Lowering the lock needs a chosen brand and a legal code; the brand test compares the
        // label for equality with the unknown text, while the enable checks use contains.
        tv_transfer.clickWithTrigger {
            val string = getString(R.string.unkown)
            if (string == tv_charge_brand.getTextContent()) {
                toast("请选择充电品牌")
                return@clickWithTrigger
            }
            if (!et_charge_code.getTextContent().isLegalBrandCode()) {
                toast("请输入合法的充电桩编号")
                return@clickWithTrigger
            }
            closeGroundLock()
        }
        // The dialog is seeded with the value currently shown, so it opens on the last choice.
        ll_charge_clock_time_tips.clickWithTrigger {
            mLoopViewDialog.initData(tv_charge_clock_time.getTextContent(), ChargingTypeEnum.CHARGING_TYPE_TIME)
            mLoopViewDialog.show()
        }
        ll_charge_electricity_value_tips.clickWithTrigger {
            mLoopViewDialog.initData(tv_charge_electricity_value.getTextContent(), ChargingTypeEnum.CHARGING_TYPE_ELE)
            mLoopViewDialog.show()
        }
        ll_charge_brand_tips.clickWithTrigger {
            val intent = Intent(this, SelectBrandActivity::class.java)
            startActivityForResult(intent, BRAND_REQUEST_CODE)
        }
        btn_charging.clickWithTrigger {
            if (et_charge_code.isEnabled) {//编号可编辑情况下，需要判断编号合法性
                if (!et_charge_code.getTextContent().isLegalBrandCode()) {
                    toast("请输入合法的充电桩编号")
                    return@clickWithTrigger
                }
                startCharging()
            } else {
                startCharging()
            }

        }
        // Re-evaluates the start button on every edit with the same rule as
        // setChargeBrandViewInfo: it is disabled while the brand is unknown or the code is empty,
        // whether or not the code is legal.
        et_charge_code.addTextChangedListener(object : MyTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (tv_charge_brand.getTextContent().contains(getString(R.string.unkown)) || et_charge_code.getTextContent().isEmpty()) {
                    btn_charging.isEnabled = false
                    return
                }
                btn_charging.isEnabled = true
            }
        })
    }

    // Opening one switch closes the other first, and that close clears mChargingType and
    // mChargingValue. The final setChargingViewStatus call on the opened view must therefore run
    // last to store the new type and default value.
    override fun toggleToOn(view: View) {
        if (view == switch_view_clock) {//切换到时间
            if (!switch_view_clock.isOpened) {
                switch_view_clock.isOpened = true
            }
            if (switch_view_electricity.isOpened) {
                switch_view_electricity.isOpened = false
                setChargingViewStatus(switch_view_electricity)
            }
        } else {//切换到电量
            if (switch_view_clock.isOpened) {
                switch_view_clock.isOpened = false
                setChargingViewStatus(switch_view_clock)
            }
            if (!switch_view_electricity.isOpened) {
                switch_view_electricity.isOpened = true
            }
        }
        setChargingViewStatus(view as SwitchView)
    }

    // Closing either switch clears both type and value, so startCharging then receives nulls for
    // the limit.
    override fun toggleToOff(view: View) {
        if (view == switch_view_clock) {
            if (switch_view_clock.isOpened) {
                switch_view_clock.isOpened = false
            }
        } else {
            if (switch_view_electricity.isOpened) {
                switch_view_electricity.isOpened = false
            }
        }
        setChargingViewStatus(view as SwitchView)
    }

    override fun startObserve() {
        super.startObserve()
        // Each listed state class gets one branch; any other state is ignored.
        mViewModel?.mChargingSate?.observe(this, Observer {
            when (it) {
                is LoadingState -> {
                    showLoading(getString(it.resId))
                }
                is LoadedState -> dismissLoading()
                is GroundLockInfoState -> setGroundLockInfo(it.chargingGroundLockBean)
                is CloseGroundLockState -> setCloseGroundLockInfo(it.closeGroundLockBean)
                is StartChargingState -> {
                    toast("启动充电成功")
                    // On success the station list and scanner screens are closed through
                    // AppManager before this screen finishes itself.
                    AppManager.instance.apply {
                        finishActivity(ChargingStationActivity::class.java)
                        finishActivity(CaptureImplActivity::class.java)
                    }
                    finish()
                }
                is ErrorState -> toast(it.errorMsg)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is checked, so any RESULT_OK return is read as a brand choice; a missing
        // bean leaves an empty id and name.
        when (resultCode) {
            Activity.RESULT_OK -> {
                val bean = data?.getSerializableExtra("brandInfo") as ChargingBrandBean?
                mBrandId = bean?.cooperationOperatorId ?: ""
                val companyName = bean?.companyName ?: ""
                setChargeBrandViewInfo(companyName, R.color.c272828)
            }
        }
    }

    /**
     * 初始化外部传递充电的参数
     */
    private fun initChargingParams() {
        // A parse failure is swallowed and every field keeps its initial value, so the screen
        // opens with an unknown brand and an empty, editable code.
        try {
            val bean = GsonUtils.GsonBean<ChargingExtraBean>(mChargingInfo)
            mCarId = bean.carId
            mPlateNum = bean.plateNum
            mOpenChargingRemind = bean.openChargingRemind
            mQrCodeInfo = bean.decodeResult
            mChargeCode = bean.brandCode
            mOperatorId = bean.operatorId
            mBrandName = bean.companyName//品牌名字
            mWorkNo = bean.workNo//工号
        } catch (e: Exception) {

        }
    }

    /**
     * 设置充电品牌信息
     * @param text 品牌名
     */
    private fun setChargeBrandViewInfo(text: String, color: Int) {
        tv_charge_brand.text = text
        tv_charge_brand.setTextColor(ContextCompat.getColor(this, color))
        // Start is allowed only with a known brand and a non-empty code. A brand chosen after the
        // code was typed enables the button here, because the text watcher runs only on code
        // edits.
        btn_charging.isEnabled = if (text.contains(getString(R.string.unkown)) || et_charge_code.getTextContent().isEmpty()) {
            false
        } else {
            true
        }
    }

    //选择充电时间或电量
    private fun setChargingViewStatus(switchView: SwitchView) {
        // Opening resets the label to its default, "45分钟" or "80%", instead of keeping an earlier
        // dialog pick. mChargingValue is then read back from that text, so the stored number
        // matches the label.
        if (switchView.isOpened) {
            if (switchView == switch_view_clock) {
                ll_charge_clock_time_tips.visibility = View.VISIBLE
                tv_charge_clock_time.text = "45分钟"
                mChargingValue = tv_charge_clock_time.getTextContent().getNumber().toInt()
                mChargingType = ChargingTypeEnum.CHARGING_TYPE_TIME.chargingType
            } else {
                ll_charge_electricity_value_tips.visibility = View.VISIBLE
                tv_charge_electricity_value.text = "80%"
                mChargingValue = tv_charge_electricity_value.getTextContent().getNumber().toInt()
                mChargingType = ChargingTypeEnum.CHARGING_TYPE_ELE.chargingType
            }
        } else {
            // Both fields are cleared whichever switch closed, which relies on the two switches
            // never being open together.
            mChargingType = null
            mChargingValue = null
            if (switchView == switch_view_clock) {
                ll_charge_clock_time_tips.visibility = View.GONE
            } else {
                ll_charge_electricity_value_tips.visibility = View.GONE
            }
        }
    }

    //底部弹窗选择值
    private fun selectedValue(chargingType: Int, chargingValue: String) {
        // Called from the dialog: the type comes from the dialog, not from which switch is open,
        // and the value is parsed from the same text written to the label.
        mChargingType = chargingType
        mChargingValue = chargingValue.getNumber().toInt()
        if (chargingType == ChargingTypeEnum.CHARGING_TYPE_TIME.chargingType) {
            tv_charge_clock_time.text = chargingValue
        } else {
            tv_charge_electricity_value.text = chargingValue
        }

    }

    //启动充电
    private fun startCharging() {
        mViewModel?.apply {
            // The pile code is read from the field rather than from mChargeCode, so user edits are
            // sent; the limit fields are null when no switch is open.
            startCharging(mCarId, mQrCodeInfo, mBrandId, et_charge_code.getTextContent(), mChargingType, mChargingValue, mWorkNo)
        }
    }

    //获得降地锁状态信息
    private fun getGroundLockInfo() {
        val code = et_charge_code.getTextContent()
        // An illegal code stops with a toast and no lock-status request is made.
        if (!code.isLegalBrandCode()) {
            toast("请输入合法的充电桩编号")
            return
        }
        mViewModel?.apply {
            getGroundLockInfo(mBrandId, code)
        }
    }

    /**
     * 关闭地锁
     */
    private fun closeGroundLock() {
        // There is no validation here; the transfer click checks the brand and the code before
        // calling this.
        val code = et_charge_code.getTextContent()
        mViewModel?.apply {
            closeGroundLock(mBrandId, code, mPlateNum)
        }
    }

    //设置地锁信息
    private fun setGroundLockInfo(chargingGroundLockBean: ChargingGroundLockBean?) {
        // The lower-lock button shows only for a non-null result with lockStatus 0; a missing
        // result hides it.
        tv_transfer.visibility = if (chargingGroundLockBean == null || chargingGroundLockBean.lockStatus != 0) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    // Status "2" shows the success toast, and "3" or "4" show failReason or a default failure
    // text. Any other status shows nothing, and a null result is reported as a failure.
    private fun setCloseGroundLockInfo(closeGroundLockBean: CloseGroundLockBean?) {
        closeGroundLockBean?.apply {
            when {
                billStatus == "2" -> toast("降地锁成功")
                billStatus == "3" || billStatus == "4" -> {
                    toast(failReason ?: "降地锁失败")
                }
            }
        } ?: kotlin.run {
            toast("降地锁失败")
            return
        }
    }

    companion object {
        /**
         * Request code for the SelectBrandActivity launch; onActivityResult does not compare
         * against it.
         */
        const val BRAND_REQUEST_CODE = 0x11
    }

}

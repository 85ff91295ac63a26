/*
 * Shows one fuel-payment screen for a gas station and gun. The station and gun record arrives as a
 * JSON string in the launching intent. The user types or picks an amount in yuan, and each edit
 * recomputes the estimated liters into mLiter. Confirming checks the amount and opens a dialog
 * with the payable and discount figures, and a positive answer in that dialog calls the view
 * model's payment. The view model's state then drives the loading indicator, error toasts and the
 * page closing on success.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.view

import android.arch.lifecycle.Observer
import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.View

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.divideInt
import com.fenviren.dj.dalvivo_check_control.common.extra.formatDouble
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.isStartWithNumber
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.interf.MyTextWatcher
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.common.util.DecimalDigitsInputFilter
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model.OilPayBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.viewmodel.OilStationsViewModel
import com.fenviren.dj.dalvivo_check_control.widget.dialog.OilPayInfoDialog

import kotlinx.android.synthetic.main.activity_oil_pay.*

import java.math.BigDecimal

class OilPayActivity: BaseMVVMActivity<OilStationsViewModel>() {
    /**
     * Raw JSON from the intent extra "oilPayInfo", or an empty string when the extra is absent;
     * initData parses it.
     */
    private val mOilPayInfo: String by extraDelegate("oilPayInfo", "")
    private var mOilPayBean: OilPayBean? = null
    /**
     * Built on first use without locking, so it is main-thread only. The callback pays only when
     * the dialog reports true.
     */
    private val mOilPayInfoDialog by lazy(LazyThreadSafetyMode.NONE){
        OilPayInfoDialog(this){ if(it){ payOilFee() } }
    }
    /**
     * Re-reads the field on every access, so the listeners always see the current text.
     */
    private val mOilAmount get() = et_amount.getTextContent()
    private var mLiter: Double? = null

    override fun onDestroy() {
        super.onDestroy()
        mOilPayInfoDialog.dismissDialog()
    }
    override fun providerVMClass(): Class<OilStationsViewModel> = OilStationsViewModel::class.java
    override fun getLayoutId(): Int = R.layout.activity_oil_pay
    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        tv_title.text = "加油站详情"
        tv_transfer.visibility = View.GONE
        //设置输入框属性
        et_amount.filters = arrayOf(DecimalDigitsInputFilter(2))
    }
    override fun initData() {
        super.initData()
        //解析加油站详情数据
        mOilPayBean = GsonUtils.decodeJson<OilPayBean>(mOilPayInfo)
        // When parsing yields null the labels stay unset, and the confirm button later returns at
        // its own null check.
        mOilPayBean?: return
        //加油站名称
        tv_oil_station_name.text = mOilPayBean?.gasName
        //加油站油枪信息
        tv_oil_info.text = "油号${mOilPayBean?.oilNoName}   ${mOilPayBean?.gunNoName}枪"
    }
    override fun initListener() {
        super.initListener()
        //设置输入框监听变化，实时更新预计升数
        et_amount.addTextChangedListener(object: MyTextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                val oilLiter = when{
                    s?.length == 0 ->{
                        // An empty field shows the smaller hint size; any input switches to 24sp.
                        et_amount.setTextSize(COMPLEX_UNIT_SP, 14f)
                        "约L"
                    }
                    else ->{
                        et_amount.setTextSize(COMPLEX_UNIT_SP, 24f)
                        if(mOilAmount.isStartWithNumber()){
                            // The yuan amount is turned into cents before it goes to divideInt
                            // with priceGun, which falls back to 0 without a record. mLiter is
                            // left unchanged when the text is cleared.
                            mLiter = (mOilAmount.toDouble() * 100).divideInt(mOilPayBean?.priceGun?:0)
                            "约${mLiter}L"
                        }else{
                            "约L"
                        }
                    }
                }
                tv_oil_liter.text = oilLiter
            }
        })
        //设置选择金额监听
        rg_amount.setOnCheckedChangeListener { group, checkedId ->
            val amount = when(checkedId){
                R.id.rb_100 -> 100
                R.id.rb_200 -> 200
                R.id.rb_300 -> 300
                else -> 500
            }
            // Setting the text fires the watcher above, so the liter estimate follows the preset.
            et_amount.setText(amount.toString())
            // Moves the cursor to the end so further typing appends.
            et_amount.setSelection(et_amount.length())
        }
        //确认按钮
        btn_sure.clickWithTrigger {
            mOilPayBean?: return@clickWithTrigger
            if(mOilAmount.isEmpty() || !mOilAmount.isStartWithNumber() || mOilAmount.toDouble() == 0.0){
                toast("请填写加油金额")
                return@clickWithTrigger
            }
            val payInfo = "油号${mOilPayBean?.oilNoName} ${mOilPayBean?.gunNoName}枪 ${mLiter}升"
            mOilPayInfoDialog.show()
            //优惠金额
            val discountFee = (mOilAmount.toDouble() * 100) - payAmount()
            mOilPayInfoDialog.setOilPayInfo(payInfo, payAmount()/100, (discountFee/100).formatDouble())
        }
    }

    override fun loadData() {
    }
    override fun startObserve() {
        super.startObserve()
        mViewModel?.mOilStationsState?.observe(this, Observer {
            when(it){
                is LoadingState -> showLoading(getString(it.resId))
                is LoadedState -> dismissLoading()
                is ErrorState -> toast(it.errorMsg)
                is OilStationsViewModel.PayOilFeeState -> { //支付成功
                    // Other screens are notified first, then the station detail activity is
                    // closed, and then this one.
                    StringBusState("finishOilStationsPage").sendBusMsg()
                    AppManager.instance.finishActivity(OilStationDetailActivity::class.java)
                    finish()
                }
            }
        })
    }

    /**
     * 计算支付金额（分），计算公式为：加油金额*100*priceUnit/priceGun，四舍五入取整
     */
    private fun payAmount(): Double{
        // The amount in cents times priceUnit is divided by priceGun at scale 2 and then rounded
        // half-up to whole cents. Example: 20000 × 600 / 650 = 18461.54, which rounds to 18462.
        var priceGun = BigDecimal(mOilAmount.toDouble() * 100).multiply(BigDecimal(mOilPayBean!!.priceUnit))
        priceGun = priceGun.divide(BigDecimal(mOilPayBean!!.priceGun),2, BigDecimal.ROUND_HALF_UP)
        return priceGun.setScale(0, BigDecimal.ROUND_HALF_UP).toDouble()
    }
    /**
     * 支付接口
     */
    fun payOilFee(){
        // Needs initData to have parsed the record. Only the dialog calls this, and it opens after
        // the confirm button's null check.
        val bean = mOilPayBean!!
        mViewModel?.run {
            // The amount goes in cents, rounded to the nearest cent. mLiter holds whatever the text
            // watcher last computed, and the watcher sets it only for input that starts with a number.
            payOilFee(Math.round(mOilAmount.toDouble() * 100).toInt(), bean.gasId, bean.gasName, bean.gunNo, bean.oilNo, mLiter!!, bean.operatorId,
                    bean.priceGun, bean.priceUnit, bean.photoUrl, bean.taskNo)
        }
    }
}

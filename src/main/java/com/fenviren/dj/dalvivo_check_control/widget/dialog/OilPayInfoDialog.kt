/*
 * Confirmation dialog that shows fuel details, the amount to pay and the discount, then reports
 * through callback whether the user confirmed. setOilPayInfo writes into views from the layout set
 * in initView, so it needs that layout in place.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.setSpecifiedTextColor
import com.fenviren.dj.dalvivo_check_control.widget.dialog.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_oil_pay_info.*

/**
 * 加油文字提示框
 */
class OilPayInfoDialog(context: Context, val callback: (isSure:Boolean)->Unit) : BaseDialog(context){
    override fun initView(){
        setContentView(layoutInflater.inflate(R.layout.dialog_oil_pay_info,null))
    }

    @SuppressLint("SetTextI18n")
    fun setOilPayInfo(oilInfo: String, oilPayAmount: Double,oilOfferAmount: Double){
        val offerString="(已享优惠${oilOfferAmount}元)"
        tv_oil_info.text=oilInfo
        tv_oil_pay_amount.text="加油金额${oilPayAmount}元"
        // The part to color is oilOfferAmount.toString(), the same text the template put into
        // offerString. For example, 5.0 gives "(已享优惠5.0元)" with "5.0" passed as the part to color.
        val offerSpannableString=setSpecifiedTextColor(offerString, oilOfferAmount.toString(),ContextCompat.getColor(context,R.color.cD61481))
        tv_oil_offer_amount.text=offerSpannableString

    }

    override fun initListener() {

        // The callback runs before dismiss, so it fires while the dialog is still showing; it
        // receives true here and false from cancel.
        btn_sure.clickWithTrigger {
            callback(true)
            dismiss()
        }

        btn_cancel.clickWithTrigger {
            callback(false)
            dismiss()
        }
    }

}

/*
 * Lets the user pick a charging brand from the rg_brand radio group, then reports the matching
 * company code through selected and closes. Checking rb_xingxing gives the xingxing_company_code
 * string, while rb_telaidian gives an empty string. Each show clears the group, so a reopened
 * sheet starts with nothing checked.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatRadioButton
import android.widget.RadioGroup
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString
import com.fenviren.dj.dalvivo_check_control.widget.dialog.base.BaseBottomSheetDialog

class ChargeBrandFilterDialog(context: Context, val selected: (companyCode: String) -> Unit) : BaseBottomSheetDialog(context, 0) {

  init {
    initDialog()
  }

  override fun initDialog() {
    super.initDialog()
  }

  override fun initView() {
    val view = layoutInflater.inflate(R.layout.dialog_charge_brand_filter, null)
    setContentView(view)
  }

  override fun show() {
    super.show()
    // 清空选中
    findViewById<RadioGroup>(R.id.rg_brand).clearCheck()
  }

  override fun initListener() {
    findViewById<AppCompatImageView>(R.id.iv_close).clickWithTrigger { dismiss() }
    // clearCheck() in show() also fires this listener, with checkedId -1; mChecked is then false,
    // so no code is sent and the sheet stays open.
    findViewById<RadioGroup>(R.id.rg_brand).setOnCheckedChangeListener { group, checkedId ->
      val companyCode =
        if (checkedId == R.id.rb_xingxing) getXMLString(R.string.xingxing_company_code) else ""
      if (mChecked) {
        selected(companyCode)
        dismiss()
      }
    }
  }

  private val mChecked: Boolean
    get() {
      return findViewById<AppCompatRadioButton>(R.id.rb_telaidian).isChecked
          || findViewById<AppCompatRadioButton>(R.id.rb_xingxing).isChecked
    }
}

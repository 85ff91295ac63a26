/*
 * Confirmation dialog for paying at an oil station. setOilStationName fills in the station name,
 * the pay button passes true to callback, and the cancel button passes false. Either button then
 * dismisses the dialog.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.widget.Button
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.widget.dialog.base.BaseDialog

class OilPayTipsDialog(context: Context, val callback: (Boolean) -> Unit) : BaseDialog(context) {

    override fun initView() {
        // The layout is inflated without a parent, so setContentView supplies its layout params.
        val view = layoutInflater.inflate(R.layout.dialog_oil_pay_tips, null)
        setContentView(view)
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_pay).clickWithTrigger {
            // The callback runs before dismiss, so the caller gets the answer while the dialog is
            // still showing.
            callback(true)
            dismiss()
        }

        findViewById<Button>(R.id.btn_cancel).clickWithTrigger {
            callback(false)
            dismiss()
        }
    }

    /**
     * The text view is looked up in the content set by initView, so call this only after that
     * layout is in place.
     */
    fun setOilStationName(name: String) {
        findViewById<AppCompatTextView>(R.id.tv_oil_station_name).text = name
    }
}

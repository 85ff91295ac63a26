/*
 * Prompt that asks the user to photograph the oil station whose name setOilStationName shows. Only
 * the take-photo button calls takePhotoCallback. Both buttons then dismiss the dialog.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.widget.Button
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.widget.dialog.base.BaseDialog

class OilStationPhotoTipsDialog(context: Context, val takePhotoCallback: () -> Unit) : BaseDialog(context) {

    override fun initView() {
        val view = layoutInflater.inflate(R.layout.dialog_oil_station_photo_tips, null)
        setContentView(view)
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_cancel).clickWithTrigger {
            // Cancel closes the dialog and does not notify the caller.
            dismiss()
        }

        findViewById<Button>(R.id.btn_take_photo).clickWithTrigger {
            takePhotoCallback()
            dismiss()
        }
    }

    /**
     * This depends on the layout from initView already being set, because the name view is found
     * in it.
     */
    fun setOilStationName(name: String) {
        findViewById<AppCompatTextView>(R.id.tv_oil_station_name).text = name
    }
}

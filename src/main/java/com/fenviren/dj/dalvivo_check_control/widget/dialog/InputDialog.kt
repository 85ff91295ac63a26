/*
 * A dialog for entering a replacement number. setOldInfo shows the current terminal or device
 * number with a matching hint. The scan icon calls the caller's handler, registered through
 * setClickScanner, and setNewMachineCode writes a scanned code into the field. Confirm passes
 * non-empty input to sureCallBack, and every dismiss empties the field.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.textContent
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.CarDevBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.view.CarMachineFragment
import com.fenviren.dj.dalvivo_check_control.widget.dialog.base.BaseDialog

/**
 * desc   : 输入框弹窗
 */
class InputDialog(context: Context, val sureCallBack: (input: String) -> Unit) : BaseDialog(context) {

    /**
     * Stays null until setClickScanner is called, so tapping the scan icon before then does
     * nothing.
     */
    private var mClickScanner: (() -> Unit)? = null

    override fun initView() {
        val inflate = layoutInflater.inflate(R.layout.dialog_input, null)
        setContentView(inflate)
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_cancel).clickWithTrigger {
            dismiss()
        }
        findViewById<Button>(R.id.btn_sure).clickWithTrigger {
            // Empty input is ignored and the dialog stays open.
            if (findViewById<EditText>(R.id.et_number).textContent.isEmpty()) return@clickWithTrigger
            // The callback runs before dismiss because the overridden dismiss clears the field.
            sureCallBack(findViewById<EditText>(R.id.et_number).textContent)
            dismiss()
        }
        findViewById<AppCompatImageView>(R.id.iv_scan).clickWithTrigger {
            //拉起扫码
            mClickScanner?.invoke()
        }
    }

    fun setOldInfo(info: CarDevBean.CarCommandInfo) {
        findViewById<EditText>(R.id.et_number).setText("")
        // The first entry of mEditArray selects the terminal-number wording, and any other optType
        // uses the device number. A null id shows as empty text.
        if (info.optType == CarMachineFragment.mEditArray[0]) {
            findViewById<TextView>(R.id.tv_old_number).text = "原车机编号：${info.terminalId ?: ""}"
            findViewById<EditText>(R.id.et_number).hint = "新车机编号"
        } else {
            findViewById<TextView>(R.id.tv_old_number).text = "原设备编号：${info.deviceId ?: ""}"
            findViewById<EditText>(R.id.et_number).hint = "新设备编号"
        }
    }

    fun setClickScanner(clickScanner : () -> Unit){
        mClickScanner = clickScanner
    }

    fun setNewMachineCode(machineCode : String){
        findViewById<EditText>(R.id.et_number).setText(machineCode)
        // Places the cursor right after the inserted code.
        findViewById<EditText>(R.id.et_number).setSelection(machineCode.length)
    }

    override fun dismiss() {
        super.dismiss()
        // Clearing after super.dismiss means a reopened dialog starts empty, whichever button
        // closed it.
        findViewById<EditText>(R.id.et_number).setText("")
    }

}

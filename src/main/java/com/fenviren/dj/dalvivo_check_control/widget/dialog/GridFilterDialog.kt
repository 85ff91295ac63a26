/*
 * A bottom-sheet filter for parking fences: the user types a fence name and picks one of two
 * mutually exclusive options, and confirming passes the option's tag and the typed text to
 * selectedType, then closes the sheet. initView inflates the layout and tags the take-car option
 * "0" and the return-car option "1". These tags are the only type values this dialog sends out or
 * matches in initData. initListener wires the clear button, the two option toggles and the cancel
 * and confirm buttons. initData restores an earlier choice, and searchKey rereads the input field
 * each time it is read.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.content.Context
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.textContent
import com.fenviren.dj.dalvivo_check_control.common.interf.MyTextWatcher
import com.fenviren.dj.dalvivo_check_control.widget.dialog.base.BaseBottomSheetDialog

/**
 * 筛选停车围栏
 */
class GridFilterDialog(context: Context, val selectedType: (selectType: String, searchKey: String) -> Unit) : BaseBottomSheetDialog(context, 0) {

    //输入框查询的关键字
    private val searchKey: String
        get() = findViewById<EditText>(R.id.et_grid_name).textContent

    init {
        initDialog()
    }

    override fun initDialog() {
        super.initDialog()
    }

    override fun initView() {
        val inflate = layoutInflater.inflate(R.layout.dialog_grid_filter, null)
        setContentView(inflate)
        findViewById<TextView>(R.id.tv_take_car_grid).tag = "0"
        findViewById<TextView>(R.id.tv_return_car_grid).tag = "1"
    }

    override fun initListener() {
        //输入停车围栏名
        findViewById<EditText>(R.id.et_grid_name).addTextChangedListener(object : MyTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // The clear button shows only while the field holds text. Tapping fl_clear sets
                // empty text, which fires this watcher again and hides the button.
                findViewById<FrameLayout>(R.id.fl_clear).visibility =
                        if (searchKey.isEmpty()) View.GONE else View.VISIBLE
            }
        })

        findViewById<FrameLayout>(R.id.fl_clear).clickWithTrigger {
            findViewById<EditText>(R.id.et_grid_name).setText("")
        }
        //取车围栏
        findViewById<TextView>(R.id.tv_take_car_grid).clickWithTrigger {
            // Choosing one option deselects the other, and clicking the selected option again
            // keeps it selected, so after any click exactly one option is selected.
            if (findViewById<TextView>(R.id.tv_return_car_grid).isSelected)
                findViewById<TextView>(R.id.tv_return_car_grid).isSelected = false
            it.isSelected = true
        }
        //还车围栏
        findViewById<TextView>(R.id.tv_return_car_grid).clickWithTrigger {
            if (findViewById<TextView>(R.id.tv_take_car_grid).isSelected)
                findViewById<TextView>(R.id.tv_take_car_grid).isSelected = false
            it.isSelected = true
        }
        //取消
        findViewById<Button>(R.id.btn_cancel).clickWithTrigger {
            dismiss()
        }
        findViewById<Button>(R.id.btn_sure).clickWithTrigger {
            // Sends the selected option's tag, "0" or "1", or an empty type when neither option
            // has been selected yet.
            val selectType = if (findViewById<TextView>(R.id.tv_take_car_grid)
                            .isSelected) findViewById<TextView>(R.id.tv_take_car_grid).tag.toString()
            else if (findViewById<TextView>(R.id.tv_return_car_grid)
                            .isSelected) findViewById<TextView>(R.id.tv_return_car_grid).tag.toString()
            else ""
            selectedType(selectType, searchKey)
            dismiss()
        }
    }

    /**
     * 界面数据
     */
    fun initData(gridType: String, searchKey: String) {
        findViewById<EditText>(R.id.et_grid_name).setText(searchKey)
        // Moves the cursor to the end of the restored text.
        findViewById<EditText>(R.id.et_grid_name).setSelection(findViewById<EditText>(R.id.et_grid_name).length())
        // Only the return-car tag "1" selects return-car. Any other gridType, such as "" or "2",
        // falls back to take-car, so after this call exactly one option is selected.
        if (gridType == findViewById<TextView>(R.id.tv_return_car_grid).tag.toString()) {
            findViewById<TextView>(R.id.tv_take_car_grid).isSelected = false
            findViewById<TextView>(R.id.tv_return_car_grid).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_take_car_grid).isSelected = true
            findViewById<TextView>(R.id.tv_return_car_grid).isSelected = false
        }
    }
}

/*
 * Shows a bottom sheet with a wheel picker that lists either charging-time or charging-electricity
 * strings. initData picks the list and preselects the entry equal to the given value. On confirm,
 * the stored charging type code and the string at the wheel's selected position go to
 * selectedData, then the sheet is dismissed.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.content.Context
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.ChargingTypeEnum
import com.fenviren.dj.dalvivo_check_control.widget.dialog.base.BaseBottomSheetDialog
import kotlinx.android.synthetic.main.dialog_loop_view.*

class LoopViewDialog(context: Context, val selectedData: (Int,String) -> Unit) : BaseBottomSheetDialog(context, 0) {

    // This stays empty until initData runs; until then, confirming reports nothing and only
    // dismisses.
    private var mData: Array<String> = emptyArray()
    private var mChargingType = ChargingTypeEnum.CHARGING_TYPE_TIME.chargingType

    init {
        initDialog()
    }

    override fun initDialog() {
        super.initDialog()
    }

    override fun initView() {
        val view = layoutInflater.inflate(R.layout.dialog_loop_view, null)
        setContentView(view)
    }

    override fun initListener() {
        btn_exit.clickWithTrigger {
            dismiss()
        }
        btn_sure.clickWithTrigger {
            var currentPosition = loop_view.selectedItem
            // Skips the callback when the list is unfilled or the wheel position is past the end
            // of mData.
            if (mData.isNotEmpty() && currentPosition < mData.size){
                selectedData(mChargingType,mData[currentPosition])
            }
            dismiss()
        }
    }

    fun initData(chargeValue: String, chargeType:ChargingTypeEnum = ChargingTypeEnum.CHARGING_TYPE_TIME) {
        mChargingType = chargeType.chargingType
        if (chargeType == ChargingTypeEnum.CHARGING_TYPE_TIME){
            mData = context.resources.getStringArray(R.array.charging_time)
            loop_view.setItems(mData.asList())
            // This return is non-local and ends initData at the first match, so with duplicate
            // strings the first one wins. If no string equals chargeValue, the wheel keeps the
            // position setItems gave it.
            mData.forEachIndexed { index, s ->
                if (s == chargeValue){
                    loop_view.setCurrentPosition(index)
                    return
                }
            }
        }else{
            mData = context.resources.getStringArray(R.array.charging_electricity)
            loop_view.setItems(mData.asList())
            mData.forEachIndexed { index, s ->
                if (s == chargeValue){
                    loop_view.setCurrentPosition(index)
                    return
                }
            }
        }

    }
}

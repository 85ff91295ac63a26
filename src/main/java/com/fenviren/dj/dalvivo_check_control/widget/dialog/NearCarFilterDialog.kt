/*
 * Bottom sheet that lets the user keep oil cars, electric cars or both in a nearby-car filter, and
 * reports the choice as a string code. Each checkbox's tag holds its code. The two toggle handlers
 * keep at least one box selected, and the confirm button maps the selection to a code for
 * selectedType. setSelectedType restores a previous code onto the boxes.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.content.Context
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.widget.dialog.base.BaseBottomSheetDialog
import kotlinx.android.synthetic.main.dialog_near_car_filter.*

/**
 * 附近车辆车型筛选（油车/电车）
 */
class NearCarFilterDialog(
    context: Context,
    val selectedType: (energyType: String) -> Unit
) : BaseBottomSheetDialog(context, 0) {

    init {
        initDialog()
    }

    override fun initDialog() {
        super.initDialog()
    }

    override fun initView() {
        setContentView(layoutInflater.inflate(R.layout.dialog_near_car_filter,null))

        // Tags are the codes sent to selectedType and matched by setSelectedType: "2" for oil, "1"
        // for electric.
        cb_oil_car.tag = "2"
        cb_electricity_car.tag = "1"
    }

    override fun initListener() {

        cb_oil_car.clickWithTrigger { clickView ->
            clickView.isSelected = !clickView.isSelected
            // Reverts a deselect when the other box is off, so a tap never leaves both boxes
            // cleared.
            if (!cb_electricity_car.isSelected) {
                cb_oil_car.isSelected = true
            }
        }

        cb_electricity_car.clickWithTrigger { clickView ->
            clickView.isSelected = !clickView.isSelected
            if (!cb_oil_car.isSelected) {
                cb_electricity_car.isSelected = true
            }
        }

        btn_cancel.clickWithTrigger {
            this.dismiss()
        }

        btn_sure.clickWithTrigger {
            // Both selected means no filter, sent as an empty string. Otherwise the selected box's
            // tag is sent, and nothing is sent if neither box is on.
            if (cb_oil_car.isSelected && cb_electricity_car.isSelected) {
                this.selectedType("")
                this.dismiss()
                return@clickWithTrigger
            }
            if (cb_oil_car.isSelected) {
                this.selectedType(cb_oil_car.tag.toString())
            } else if (cb_electricity_car.isSelected) {
                this.selectedType(cb_electricity_car.tag.toString())
            }
            this.dismiss()
        }
    }

    // Inverse of the confirm mapping: "" selects both boxes, a matching tag selects only that box,
    // and any other value leaves the boxes unchanged.
    fun setSelectedType(energyType: String) {
        if (energyType.isEmpty()) {
            cb_electricity_car.isSelected = true
            cb_oil_car.isSelected = true
        } else if (energyType == cb_oil_car.tag) {
            cb_oil_car.isSelected = true
            cb_electricity_car.isSelected = false
        } else if (energyType == cb_electricity_car.tag) {
            cb_oil_car.isSelected = false
            cb_electricity_car.isSelected = true
        }
    }
}

/*
 * Bottom sheet that records where a vehicle is parked. setFloorData clears earlier answers, builds
 * floor and area radio buttons from the bean's list, and shows the area group and parking-number
 * row only when the bean asks for them. The radio listeners store the chosen names. The finish
 * button checks each field the bean marks as required, then passes a JSON CarParkingFloorBean to
 * selectedType and dismisses. If setFloorData was never called, finish only dismisses.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.CarParkingFloorBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.ParkingFloorBean
import com.fenviren.dj.dalvivo_check_control.widget.dialog.base.BaseBottomSheetDialog

class ParkingFloorDialog(context: Context, val selectedType: (typeStr: String) -> Unit) : BaseBottomSheetDialog(context, 0) {

    /**
     * Text of the checked floor button. It stays null until the user picks one.
     */
    private var mParkingFloor: String? = null
    private var mParkingArea: String? = null

    /**
     * Its floor, region and carSpace flags decide which inputs finish requires.
     */
    private var mParkingFloorBean: ParkingFloorBean? = null

    init {
        initDialog()
    }

    override fun initDialog() {
        super.initDialog()
    }

    override fun initView() {
        val view = layoutInflater.inflate(R.layout.dialog_parking_floor, null)
        setContentView(view)
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.ll_close).clickWithTrigger {
            dismiss()
        }

        findViewById<Button>(R.id.btn_finish_work).clickWithTrigger {
            mParkingFloorBean?.let {
                // The flags are nullable Booleans, so only an explicit true makes a field
                // required. Null or false skips the check.
                if (it.floor == true && mParkingFloor == null) {
                    context.toast("请选择停放楼层")
                    return@clickWithTrigger
                }

                if (it.region == true && mParkingArea == null) {
                    context.toast("请选择停放区域")
                    return@clickWithTrigger
                }

                // The EditText is read at click time. An empty value blocks finishing only when
                // carSpace is true.
                if (it.carSpace == true && mParkingNum.isEmpty()) {
                    context.toast("请输入停车号")
                    return@clickWithTrigger
                }

                // Fields that are not required go in as they are. For example, floor "B1" with
                // region false and carSpace false gives CarParkingFloorBean("B1", null, "").
                val s = GsonUtils.toJson(CarParkingFloorBean(mParkingFloor, mParkingArea, mParkingNum))
                selectedType(s)
                dismiss()

            } ?: kotlin.run {
                dismiss()
                return@clickWithTrigger
            }
        }
    }

    fun setFloorData(parkingFloorBean: ParkingFloorBean) {
        // Reset first because the new buttons start unchecked, and stale names from an earlier
        // bean would otherwise pass the required checks.
        mParkingFloor = null
        mParkingArea = null
        findViewById<EditText>(R.id.et_parking_num).setText("")
        mParkingFloorBean = parkingFloorBean
        initRadioButtonView(parkingFloorBean)
    }

    private fun initRadioButtonView(bean: ParkingFloorBean) {
        // Remove buttons left from earlier calls so that options don't pile up.
        findViewById<RadioGroup>(R.id.rg_floor).removeAllViews()
        findViewById<RadioGroup>(R.id.rg_area).removeAllViews()
        // This one params object is shared by every button in both groups. Weight 1 gives each
        // button an equal share of its group's space.
        val layoutParams = RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT)
        layoutParams.setMargins(0, 0, 0, 0)
        layoutParams.weight = 1f

        // Only entries whose upDetailType equals FLOOR become floor buttons. A null list adds
        // none.
        bean.undergroundParkingVoList?.filter {
            it.upDetailType == FLOOR
        }?.forEach {
            RadioButton(context).apply {
                this.layoutParams = layoutParams
                text = it.name ?: ""
                tag = it.name ?: ""
                textSize = 16f
                // A transparent button drawable hides the radio circle, leaving the selector text
                // color and background to show the checked state.
                setButtonDrawable(android.R.color.transparent)
                gravity = Gravity.CENTER
                setPadding(0, 0, 0, 0)
                setTextColor(resources.getColorStateList(R.color.sel_up_down_rb_text))
                background = resources.getDrawable(R.drawable.sel_car_up_down_item_bg)
                this@ParkingFloorDialog.findViewById<RadioGroup>(R.id.rg_floor).addView(this)
                // This fires on both check and uncheck. Only the newly checked button writes its
                // text, so the field holds the latest choice.
                setOnCheckedChangeListener { buttonView, _ ->
                    if (buttonView.isChecked) {
                        mParkingFloor = (buttonView as TextView).getTextContent()
                    }
                }
            }
        }

        // The label and group follow bean.region. Area buttons are still built below even when the
        // group is hidden.
        findViewById<RadioGroup>(R.id.rg_area).visibility = if (bean.region == true) {
            findViewById<TextView>(R.id.tv_area).visibility = View.VISIBLE
            View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_area).visibility = View.GONE
            View.GONE
        }
        bean.undergroundParkingVoList?.filter {
            it.upDetailType == AREA
        }?.forEach {
            RadioButton(context).apply {
                this.layoutParams = layoutParams
                text = it.name ?: ""
                tag = it.name ?: ""
                textSize = 16f
                setButtonDrawable(android.R.color.transparent)
                gravity = Gravity.CENTER
                setPadding(0, 0, 0, 0)
                setTextColor(resources.getColorStateList(R.color.sel_up_down_rb_text))
                background = resources.getDrawable(R.drawable.sel_car_up_down_item_bg)
                this@ParkingFloorDialog.findViewById<RadioGroup>(R.id.rg_area).addView(this)
                setOnCheckedChangeListener { buttonView, _ ->
                    if (buttonView.isChecked) {
                        mParkingArea = (buttonView as TextView).getTextContent()
                    }
                }
            }
        }
        // The parking-number row is shown exactly when finish requires it.
        findViewById<ConstraintLayout>(R.id.cl_parking_num).visibility = if (bean.carSpace == true) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Read fresh on every access rather than cached, so finish sees the current input.
     */
    private val mParkingNum: String
        get() {
            return findViewById<EditText>(R.id.et_parking_num).getTextContent()
        }

    companion object {

        /**
         * These are matched against each entry's upDetailType. An entry with any other value joins
         * neither group.
         */
        const val FLOOR = "1"
        const val AREA = "2"
    }

}

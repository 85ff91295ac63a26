/*
 * Builds and resets the fuel and parking sub-forms of ReportChargeFragment and manages up to three
 * photos for each form. The forms are inflated from view stubs and filled with radio buttons taken
 * from string arrays, and each check writes its label into fields on the fragment. Photos are kept
 * by index 1–3 in mChargePhotoMap, which holds the values from ChargePhotoBean, and in
 * mChargePhotoLocalMap, which holds local copies that are shown first. startTakePhoto and
 * openAlbum launch activities through the host activity, and showChargePhoto and
 * resetNullValueView redraw the slots afterwards. Every function except openAlbum uses view!!, so
 * these functions may only run while the fragment's view exists, and the init*View functions must
 * run first so the stub layouts are present.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.view

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.SerializableMap
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.handleUri
import com.fenviren.dj.dalvivo_check_control.common.extra.setTextContent
import com.fenviren.dj.dalvivo_check_control.common.glide.extra.loadPhoto
import com.fenviren.dj.dalvivo_check_control.ui.main.camera.view.CameraActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.model.ChargePhotoBean
import java.util.regex.Pattern

/**
 * Inflates the fuel stub and then hides it, so its views can be found through view while the form
 * stays hidden. ViewStub.inflate throws if called a second time on the same stub, so this must run
 * once per view.
 */
internal fun ReportChargeFragment.initChargeOilView() {
    viewStubOil.inflate()
    // Once a stub is inflated, setting its visibility applies to the inflated layout.
    viewStubOil.visibility = View.GONE

    // All buttons share this one params object, and weight 1 gives each button an equal share of
    // the group's space.
    val params = RadioGroup.LayoutParams(
        RadioGroup.LayoutParams.WRAP_CONTENT,
        RadioGroup.LayoutParams.FILL_PARENT
    )
    params.setMargins(0, 0, 0, 0)
    params.weight = 1f

    val oilNumberArray = resources.getStringArray(R.array.oil_number)
    for (number in oilNumberArray) {
        // The button drawable is transparent and the background is cleared, so the checked state
        // shows only through the sel_rb_text color state list.
        val robButton = RadioButton(requireContext())
        robButton.run {
            layoutParams = params
            text = number
            tag = number
            textSize = 16f
            setButtonDrawable(android.R.color.transparent)
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, 0)
            setTextColor(resources.getColorStateList(R.color.sel_rb_text))
            background = resources.getDrawable(android.R.color.transparent)
        }
        view!!.findViewById<RadioGroup>(R.id.rg_oil_number).addView(robButton)
        // Only checks are recorded. When the group unchecks the previous button, that event is
        // ignored, so the field keeps the last choice until initChargeOilViewData clears it.
        robButton.setOnCheckedChangeListener { radioButton, isChecked ->
            if (isChecked) {
                mOilNumber = radioButton.getTextContent()
            }
        }
    }

    val oilOperatorArray = resources.getStringArray(R.array.oil_operator)
    for (operator in oilOperatorArray) {
        val robButton = RadioButton(requireContext())
        robButton.run {
            layoutParams = params
            text = operator
            tag = operator
            textSize = 16f
            setButtonDrawable(android.R.color.transparent)
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, 0)
            setTextColor(resources.getColorStateList(R.color.sel_rb_text))
            background = resources.getDrawable(android.R.color.transparent)
        }
        view!!.findViewById<RadioGroup>(R.id.rg_oil_operator).addView(robButton)
        robButton.setOnCheckedChangeListener { radioButton, isChecked ->
            if (isChecked) {
                mOilOperator = radioButton.getTextContent()
            }
        }
    }
}

/**
 * 充电 加油界面数据初始化
 */
internal fun ReportChargeFragment.initChargeOilViewData() {
    // The fields are nulled here because the clearCheck calls below fire the listeners only with
    // isChecked false, and those events are ignored.
    mOilNumber = null
    mOilOperator = null
    view!!.findViewById<EditText>(R.id.et_oil_money).setTextContent("")
    view!!.findViewById<EditText>(R.id.et_oil_mass).setTextContent("")
    view!!.findViewById<EditText>(R.id.et_oil_note).setTextContent("")
    view!!.findViewById<RadioGroup>(R.id.rg_oil_number).clearCheck()
    view!!.findViewById<RadioGroup>(R.id.rg_oil_operator).clearCheck()
    // Uses the same one-argument loadPhoto call that resetNullValueView uses to blank an empty
    // slot.
    view!!.findViewById<ImageView>(R.id.iv_oil_photo_first).loadPhoto(this)
    view!!.findViewById<ImageView>(R.id.iv_oil_photo_second).loadPhoto(this)
    view!!.findViewById<ImageView>(R.id.iv_oil_photo_third).loadPhoto(this)
    // Both photo maps are shared by the fuel and parking forms, so resetting either form drops the
    // photos of both.
    mChargePhotoMap.clear()
    mChargePhotoLocalMap.clear()
}

/**
 * 停车界面数据初始化
 */
internal fun ReportChargeFragment.initChargeParkingViewData() {
    // In each parking slot the image is hidden and its text label is shown in its place.
    // showChargePhoto reverses this per slot when a file is present.
    view!!.findViewById<EditText>(R.id.et_parking_money).setTextContent("")
    view!!.findViewById<EditText>(R.id.et_parking_note).setTextContent("")
    view!!.findViewById<RadioGroup>(R.id.rg_parking_charge_type).clearCheck()
    view!!.findViewById<ImageView>(R.id.iv_parking_photo_first).loadPhoto(this)
    view!!.findViewById<ImageView>(R.id.iv_parking_photo_first).visibility = View.GONE
    view!!.findViewById<TextView>(R.id.tv_pay_photo).visibility = View.VISIBLE
    view!!.findViewById<ImageView>(R.id.iv_parking_photo_second).loadPhoto(this)
    view!!.findViewById<ImageView>(R.id.iv_parking_photo_second).visibility = View.GONE
    view!!.findViewById<TextView>(R.id.tv_plate_photo).visibility = View.VISIBLE
    view!!.findViewById<ImageView>(R.id.iv_parking_photo_third).loadPhoto(this)
    view!!.findViewById<ImageView>(R.id.iv_parking_photo_third).visibility = View.GONE
    view!!.findViewById<TextView>(R.id.tv_invoice_photo).visibility = View.VISIBLE
    mChargePhotoMap.clear()
    mChargePhotoLocalMap.clear()
}

/**
 * The fragment itself is the click listener, so the handling of these slots lives in its onClick.
 */
internal fun ReportChargeFragment.initChargeOilViewListener() {
    view!!.findViewById<ImageView>(R.id.iv_oil_photo_first).run {
        setOnClickListener(this@initChargeOilViewListener)
    }

    view!!.findViewById<ImageView>(R.id.iv_oil_photo_second).run {
        setOnClickListener(this@initChargeOilViewListener)
    }

    view!!.findViewById<ImageView>(R.id.iv_oil_photo_third).run {
        setOnClickListener(this@initChargeOilViewListener)
    }
}

/**
 * Each slot registers both its image and its label because only one of the two is visible at a
 * time.
 */
internal fun ReportChargeFragment.initChargeParkingViewListener() {
    view!!.findViewById<ImageView>(R.id.iv_parking_photo_first).run {
        setOnClickListener(this@initChargeParkingViewListener)
    }

    view!!.findViewById<TextView>(R.id.tv_pay_photo).run {
        setOnClickListener(this@initChargeParkingViewListener)
    }

    view!!.findViewById<ImageView>(R.id.iv_parking_photo_second).run {
        setOnClickListener(this@initChargeParkingViewListener)
    }

    view!!.findViewById<TextView>(R.id.tv_plate_photo).run {
        setOnClickListener(this@initChargeParkingViewListener)
    }

    view!!.findViewById<ImageView>(R.id.iv_parking_photo_third).run {
        setOnClickListener(this@initChargeParkingViewListener)
    }

    view!!.findViewById<TextView>(R.id.tv_invoice_photo).run {
        setOnClickListener(this@initChargeParkingViewListener)
    }
}

/**
 * Unlike the fuel stub, the parking layout is left visible after it is inflated.
 */
internal fun ReportChargeFragment.initChargeParkingView() {
    viewStubParking.inflate()
    viewStubParking.visibility = View.VISIBLE

    val params = RadioGroup.LayoutParams(
        RadioGroup.LayoutParams.WRAP_CONTENT,
        RadioGroup.LayoutParams.FILL_PARENT
    )
    params.setMargins(0, 0, 0, 0)
    params.weight = 1f

    val parkingChargeTypes = resources.getStringArray(R.array.parking_charge_type)
    for (type in parkingChargeTypes) {
        val robButton = RadioButton(requireContext())
        robButton.run {
            layoutParams = params
            text = type
            tag = type
            textSize = 16f
            setButtonDrawable(android.R.color.transparent)
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, 0)
            setTextColor(resources.getColorStateList(R.color.sel_rb_text))
            background = resources.getDrawable(android.R.color.transparent)
        }
        view!!.findViewById<RadioGroup>(R.id.rg_parking_charge_type).addView(robButton)
        robButton.setOnCheckedChangeListener { radioButton, isChecked ->
            if (isChecked) {
                // The literal must match the array entry exactly. Tapping 充电停车费 stores
                // mChargeType[1] and disables btn_parking_report when chargeParkingFeeRepeat is
                // true. Any other label stores mChargeType[0] and checks parkingFeeRepeat instead.
                // If mFeeRepeatBean is null, `!= true` holds, so the button stays enabled.
                mParkingChargeType =
                    if (radioButton.getTextContent() == "充电停车费") {
                        view!!.findViewById<Button>(R.id.btn_parking_report).isEnabled =
                            mFeeRepeatBean?.chargeParkingFeeRepeat != true
                        ReportChargeFragment.mChargeType[1]
                    } else {
                        view!!.findViewById<Button>(R.id.btn_parking_report).isEnabled =
                            mFeeRepeatBean?.parkingFeeRepeat != true
                        ReportChargeFragment.mChargeType[0]
                    }
                // A car with no work number disables both report buttons and overrides the choice
                // above. A null mCarBean skips this check. The check only runs when a parking type
                // is selected.
                mCarBean?.let {
                    if (it.workNo.isNullOrEmpty()) {
                        view!!.findViewById<Button>(R.id.btn_oil_report).isEnabled = false
                        view!!.findViewById<Button>(R.id.btn_parking_report).isEnabled = false
                    }
                }
            }
        }
    }
}

/**
 * photoIndex names the slot, 1 to 3. The shared photo map is wrapped for CameraActivity together
 * with the index and the active form.
 */
internal fun ReportChargeFragment.startTakePhoto(photoIndex: Int) {
    val photoParamMap = SerializableMap()
    photoParamMap.map = mChargePhotoMap
    // The slot is set to null before the launch. If nothing comes back, resetNullValueView finds
    // this null key and blanks the slot.
    mChargePhotoMap[photoIndex] = null
    val photoBundle = Bundle().apply {
        putSerializable(
            "photoMap",
            photoParamMap
        )
        putInt("photoIndex", photoIndex)
        // The fuel form counts as active when the current tab title has the same text as the fuel
        // tab. Any other title is treated as parking.
        if (view!!.findViewById<TextView>(R.id.tv_current).text == view!!.findViewById<TextView>(R.id.tv_oil_charge).text) {
            putString("photoSource", "oilCharge")
        } else {
            putString("photoSource", "parkingCharge")
        }
    }
    val intent = Intent(requireContext(), CameraActivity::class.java)
    intent.putExtra("photoInfo", photoBundle)
    // The request is started from the activity, so the result reaches the activity's
    // onActivityResult with REQUEST_CODE_TAKE_PHOTO.
    activity?.startActivityForResult(intent, ReportChargeFragment.REQUEST_CODE_TAKE_PHOTO)
}

/**
 * 点开报告后，若图片存在则展示
 * @param chargePhotoBean 上传图片的返回类
 */
internal fun ReportChargeFragment.showChargePhoto(chargePhotoBean: ChargePhotoBean) {
    // Each non-null file in the bean is shown from its local copy when mChargePhotoLocalMap has
    // one, and from the returned value otherwise. The returned value is always what gets stored.
    // Example: firstFile "a" with a local entry at 1 loads the local string, and
    // mChargePhotoMap[1] becomes "a". A null file leaves both the slot and the map untouched.
    if (view!!.findViewById<TextView>(R.id.tv_current).text == view!!.findViewById<TextView>(R.id.tv_oil_charge).text) {
        chargePhotoBean.firstFile?.let {
            view!!.findViewById<ImageView>(R.id.iv_oil_photo_first).loadPhoto(
                mChargePhotoLocalMap[1]?.toString() ?: it, this@showChargePhoto
            )
            mChargePhotoMap[1] = it
        }
        chargePhotoBean.secondFile?.let {
            view!!.findViewById<ImageView>(R.id.iv_oil_photo_second).loadPhoto(
                mChargePhotoLocalMap[2]?.toString() ?: it, this@showChargePhoto
            )
            mChargePhotoMap[2] = it
        }
        chargePhotoBean.threeFile?.let {
            view!!.findViewById<ImageView>(R.id.iv_oil_photo_third).loadPhoto(
                mChargePhotoLocalMap[3]?.toString() ?: it, this@showChargePhoto
            )
            mChargePhotoMap[3] = it
        }
    } else {
        chargePhotoBean.firstFile?.let {
            // Parking slots also swap visibility, showing the image and hiding its placeholder
            // label.
            view!!.findViewById<ImageView>(R.id.iv_parking_photo_first).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_pay_photo).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.iv_parking_photo_first).loadPhoto(
                mChargePhotoLocalMap[1]?.toString() ?: it, this@showChargePhoto
            )
            mChargePhotoMap[1] = it
        }
        chargePhotoBean.secondFile?.let {
            view!!.findViewById<ImageView>(R.id.iv_parking_photo_second).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_plate_photo).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.iv_parking_photo_second).loadPhoto(
                mChargePhotoLocalMap[2]?.toString() ?: it, this@showChargePhoto
            )
            mChargePhotoMap[2] = it
        }
        chargePhotoBean.threeFile?.let {
            view!!.findViewById<ImageView>(R.id.iv_parking_photo_third).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_invoice_photo).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.iv_parking_photo_third).loadPhoto(
                mChargePhotoLocalMap[3]?.toString() ?: it, this@showChargePhoto
            )
            mChargePhotoMap[3] = it
        }
    }
}

/**
 * 重置为空的图片控件
 */
internal fun ReportChargeFragment.resetNullValueView() {
    // Only keys whose value is null are reset, and the widgets of both forms at that index are
    // reset without checking which form is active. Keys 1 and 2 match their branches, and any
    // other key, including 3, goes to the else branch. Example: after startTakePhoto(2) returns
    // nothing, both second slots are blanked and tv_plate_photo reappears.
    mChargePhotoMap.keys.forEach { position ->
        if (mChargePhotoMap[position] == null) {
            when (position) {
                1 -> {
                    view!!.findViewById<ImageView>(R.id.iv_oil_photo_first).loadPhoto(this)
                    view!!.findViewById<ImageView>(R.id.iv_parking_photo_first).loadPhoto(this)
                    view!!.findViewById<ImageView>(R.id.iv_parking_photo_first).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.tv_pay_photo).visibility = View.VISIBLE
                }
                2 -> {
                    view!!.findViewById<ImageView>(R.id.iv_oil_photo_second).loadPhoto(this)
                    view!!.findViewById<ImageView>(R.id.iv_parking_photo_second).loadPhoto(this)
                    view!!.findViewById<ImageView>(R.id.iv_parking_photo_second).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.tv_plate_photo).visibility = View.VISIBLE
                }
                else -> {
                    view!!.findViewById<ImageView>(R.id.iv_oil_photo_third).loadPhoto(this)
                    view!!.findViewById<ImageView>(R.id.iv_parking_photo_third).loadPhoto(this)
                    view!!.findViewById<ImageView>(R.id.iv_parking_photo_third).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.tv_invoice_photo).visibility = View.VISIBLE
                }
            }
        }
    }
}

/**
 * Any exception while setting up the filter is swallowed, and the note fields are then left
 * without it.
 */
internal fun ReportChargeFragment.initEditTextListener() {
    try {
        // Input containing emoji or symbol characters is rejected as a whole
        val emoji = Pattern.compile(
            "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
            Pattern.UNICODE_CASE
        )
        // Only the inserted text is checked. Returning "" drops the whole insertion, so pasting
        // "hi" plus an emoji discards all of it, while null accepts the text unchanged. Text
        // already in the field is never rechecked.
        val emojiFilter = InputFilter { source, start, end, dest, dstart, dend ->
            val emojiMatcher = emoji.matcher(source)
            if (emojiMatcher.find()) {
                return@InputFilter ""
            }
            null
        }

        // Assigning filters replaces any filters set earlier on these fields, and the same array
        // is shared by both notes.
        val emojiInputFilter = arrayOf(emojiFilter)
        view!!.findViewById<EditText>(R.id.et_oil_note).filters = emojiInputFilter
        view!!.findViewById<EditText>(R.id.et_parking_note).filters = emojiInputFilter
    } catch (e: Exception) {
        //donothing
    }
}

/**
 * Opens the image picker on external images, using the URI returned by handleUri. The result goes
 * to the activity with REQUEST_CODE_ALBUM, and this function does not touch the fragment's view.
 */
internal fun ReportChargeFragment.openAlbum() {
    val intent = Intent("android.intent.action.PICK")
    intent.setDataAndType(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI.handleUri(),
        "image/*"
    )
    activity?.startActivityForResult(intent, ReportChargeFragment.REQUEST_CODE_ALBUM)
}

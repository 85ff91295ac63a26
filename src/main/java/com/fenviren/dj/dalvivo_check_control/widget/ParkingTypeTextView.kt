/*
 * Shows a short label and a matching background for a parking point type.
 */
package com.fenviren.dj.dalvivo_check_control.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import com.fenviren.dj.dalvivo_check_control.R

class ParkingTypeTextView : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Both the text and the background are overwritten on every call, so the same view can be
     * reused for another type.
     */
    fun setTypeText(type: String) {

        gravity = Gravity.CENTER
        // Each type matches either its code ("0", "1" or "2") or its full label; any other value
        // falls through to the rescue label and background.
        when (type) {
            "0", "实体网点" -> {
                text = "实体"
                setBackgroundResource(R.drawable.shape_parking_entity_bg)
            }
            "1", "虚拟网点" -> {
                text = "虚拟"
                setBackgroundResource(R.drawable.shape_parking_virtual_bg)

            }
            "2", "运维网点" -> {
                text = "运维"
                setBackgroundResource(R.drawable.shape_parking_repair_bg)
            }

            else -> {
                text = "救援"
                setBackgroundResource(R.drawable.shape_parking_rescue_bg)
            }
        }
    }

}

/*
 * Shows a bottom sheet built from dialog_car_rescue with a transparent sheet container, and on
 * every show resizes that container to wrap its content and puts its behavior in the collapsed
 * state. The constructor inflates the layout before it attaches click handlers, because
 * findViewById only resolves views once the content view is set. Tapping ll_car_rescue dismisses
 * the sheet.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.content.Context
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger

class CarRescueDialog(context: Context) : BottomSheetDialog(context, R.style.BottomSheetDialogStyle) {

  val list: MutableList<String> = mutableListOf()

  init {
    initView()
    initListener()
  }

  fun initData() {
    
  }

  override fun show() {
    super.show()
    // The design_bottom_sheet container is looked up only after super.show(), and its params are
    // reassigned rather than only mutated, so the new WRAP_CONTENT height triggers a relayout.
    window?.also { window ->
      window.decorView.findViewById<View>(R.id.design_bottom_sheet).apply {
        layoutParams = layoutParams.apply {
          height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        BottomSheetBehavior.from(this).state = BottomSheetBehavior.STATE_COLLAPSED
      }
    }
  }

  private fun initView() {
    val view = layoutInflater.inflate(R.layout.dialog_car_rescue, null)
    setContentView(view)
    window?.also { window ->
      window.decorView.findViewById<View>(R.id.design_bottom_sheet)
        .setBackgroundResource(android.R.color.transparent)
    }
  }

  private fun initListener() {
    findViewById<LinearLayout>(R.id.ll_car_rescue).clickWithTrigger {
      dismiss()
    }
    findViewById<FrameLayout>(R.id.fl_filter).clickWithTrigger {
      // todo 筛选功能
    }
    findViewById<FrameLayout>(R.id.fl_nav).clickWithTrigger {
      // todo 导航功能
    }
    findViewById<TextView>(R.id.tv_rescue_car_info).clickWithTrigger {
      // todo 车辆救援信息入口
    }
    findViewById<Button>(R.id.btn_grab_order).clickWithTrigger {
      // todo 抢单功能
    }
  }
}

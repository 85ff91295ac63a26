/*
 * Shows a small dropdown under an anchor view, either as a menu with two entries or, in tips mode,
 * as a bare hint bubble. showAtBottom toggles the entries, sizes and styles the window through
 * initWindow, then positions it. Picking an entry closes the popup and passes that entry's string
 * to the callback from setCallBack, if one was set. Tips mode closes itself after three seconds
 * through a Handler shared by all instances, and it clears PreferencesUtils.mShowMenuPopTips.
 */
package com.fenviren.dj.dalvivo_check_control.widget.pop

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.dp2px
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import kotlin.math.abs

/**
 * 功能描述：菜单PopWindow
 */
class MenuPopWindow(val context: Context) : PopupWindow() {
    companion object {
        /**
         * Shared by every instance and created lazily with the looper of the first thread that
         * touches it, so that thread needs a Looper.
         */
        val mHandler: Handler by lazy { Handler() }
    }

    private var workCenterView: View? = null
    private var scanPlateView: View? = null

    private lateinit var mCallback: (String) -> Unit

    init {
        initView()
    }

    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.pop_menu, null)

        contentView = view

        workCenterView = contentView.findViewById(R.id.ll_work_center)
        scanPlateView = contentView.findViewById(R.id.ll_scan_plate)
        initListener()
    }

    private fun initWindow(showMenuPop: Boolean = true) {
        val width: Int
        if (showMenuPop) {
            // Menu mode is 130dp wide and tips mode is 180dp wide; the width set here is also the
            // one showAtBottom uses to centre the menu.
            contentView.setBackgroundResource(R.mipmap.ic_menu_pop_bg)
            width = context.dp2px(130)
        } else {
            contentView.setBackgroundResource(R.mipmap.ic_menu_pop_tips_bg)
            width = context.dp2px(180)
        }
        this.width = width
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.isFocusable = true
        this.isOutsideTouchable = true
        this.update()
        this.setBackgroundDrawable(ColorDrawable(0))
        setBackgroundAlpha(1f)
    }

    private fun setBackgroundAlpha(bgAlpha: Float) {
        // Requires the context to be an Activity, because the cast throws otherwise.
        val activity = context as Activity
        val lp = activity.window.attributes
        lp.alpha = bgAlpha
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        activity.window.attributes = lp
    }

    private fun showMenuItems(showMenuPop: Boolean) {
        if (showMenuPop) {
            workCenterView?.visibility = View.VISIBLE
            scanPlateView?.visibility = View.VISIBLE
        } else {
            workCenterView?.visibility = View.GONE
            scanPlateView?.visibility = View.GONE
        }
    }

    private fun initListener() {

        workCenterView?.clickWithTrigger {
            dismiss()
            if (this::mCallback.isInitialized) {
                mCallback.invoke(getXMLString(R.string.work_center))
            }
        }
        scanPlateView?.clickWithTrigger {
            dismiss()
            if (this::mCallback.isInitialized) {
                mCallback.invoke(getXMLString(R.string.scan_plate))
            }
        }
    }

    fun showAtBottom(view: View, showMenuPop: Boolean = true) {
        showMenuItems(showMenuPop)
        initWindow(showMenuPop)
        if (showMenuPop) {
            // Centres the popup on the anchor as a positive offset: an anchor of 200px and a popup
            // of 260px give abs(-60 / 2) = 30, and the -10 lifts the popup to overlap the anchor.
            showAsDropDown(view, abs((view.width - width) / 2), -10)
        } else {
            showAsDropDown(view, view.width / 3 + context.dp2px(20), -10)
            //隐藏提示
            mHandler.postDelayed({ dismiss() }, 3000)
            PreferencesUtils.mShowMenuPopTips = false
        }
    }

    fun setCallBack(callback: (String) -> Unit) {
        mCallback = callback
    }

    override fun dismiss() {
        super.dismiss()
        // Clears every pending callback on the shared handler, including timeouts posted by other
        // instances.
        mHandler.removeCallbacksAndMessages(null)
    }
}

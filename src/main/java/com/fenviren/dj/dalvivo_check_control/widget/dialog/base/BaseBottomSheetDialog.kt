package com.fenviren.dj.dalvivo_check_control.widget.dialog.base

import android.content.Context
import android.support.design.widget.BottomSheetDialog

/**
 * 底部弹窗基类: subclasses call initDialog() from their own init, once their properties are set.
 * @name BaseBottomSheetDialog
 */
abstract class BaseBottomSheetDialog(context: Context, theme: Int = 0) : BottomSheetDialog(context, theme) {

    open fun initDialog() {
        initView()
        initListener()
    }

    abstract fun initView()

    abstract fun initListener()
}

package com.fenviren.dj.dalvivo_check_control.widget.dialog.base

import android.app.Dialog
import android.content.Context
import com.fenviren.dj.dalvivo_check_control.R

/**
 * Dialog基类: the views and listeners are set up on construction, so a subclass can fill its views
 * before the dialog is shown. Subclass properties are not initialised yet while these run.
 * @name BaseDialog
 */
abstract class BaseDialog(context: Context) : Dialog(context, R.style.BaseDialogStyle) {

    init {
        initView()
        initListener()
    }

    abstract fun initView()

    abstract fun initListener()
}

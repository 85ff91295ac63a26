/*
 * Shows a loading indicator with tip text that can be set from a string or a string resource. The
 * layout is inflated at construction, so the setters work on a fresh instance.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.app.Dialog
import android.content.Context
import android.support.annotation.StringRes
import com.fenviren.dj.dalvivo_check_control.R
import kotlinx.android.synthetic.main.dialog_loading.*

/**
 *
 * @Description:     加载圈
 */
class LoadingDialog(context: Context) : Dialog(context, R.style.LoadingDialogStyle) {


    init {
        initView()
    }

    private fun initView() {
        var view  = layoutInflater.inflate(R.layout.dialog_loading,null)
        setContentView(view)

        // Touches outside the dialog are ignored, but the back key still cancels it.
        setCanceledOnTouchOutside(false)
        setCancelable(true)
    }

    fun setLoadingTips(tips: String) {
        tv_loading_tips.text = tips
    }

    fun setLoadingTips(@StringRes tips: Int) {
        tv_loading_tips.text = context.getString(tips)
    }
}

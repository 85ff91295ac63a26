/*
 * A modal tip dialog with a title, a content text and either a cancel/confirm pair or a single
 * confirm button. The init block inflates the layout and makes this dialog the click handler of
 * all three buttons. Every click dismisses the dialog and then forwards to the optional
 * OnDialogBtnClickListener, chosen by the clicked view's id.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.app.Dialog
import android.content.Context
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.fenviren.dj.dalvivo_check_control.R

/**
 * The layout must contain every view id used below, because findViewById results are used without
 * null checks.
 */
class TipsDialog(context: Context) : Dialog(context, R.style.TipsDialogStyle), View.OnClickListener {

    /**
     * initView must run first, since the buttons only exist after setContentView has installed the
     * layout.
     */
    init {
        initView()
        initListener()
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        val rootView = layoutInflater.inflate(R.layout.dialog_tips, null)
        setContentView(rootView)
        setCancelable(false)
        setCanceledOnTouchOutside(true)
        window!!.setWindowAnimations(R.style.TipsDialogAnim)
    }

    /**
     * 初始化监听
     */
    private fun initListener() {
        // All three buttons share this one listener, and onClick tells them apart by view id.
        findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
        findViewById<Button>(R.id.btn_sure).setOnClickListener(this)
        findViewById<Button>(R.id.btn_sure_single).setOnClickListener(this)
    }

    /**
     * 设置标题和内容
     *
     * @param title   标题
     * @param content 内容
     */
    fun setTitleAndContent(title: String, content: String) {
        findViewById<TextView>(R.id.tv_tips_title).text = title
        findViewById<TextView>(R.id.tv_tips_content).text = content
    }

    /**
     * 设置标题和内容
     *
     * @param title   标题
     * @param content 内容
     */
    fun setTitleAndContent(@StringRes title: Int, @StringRes content: Int) {
        // Both ids are resolved through the dialog's context, so they must be valid string
        // resources or getString throws.
        findViewById<TextView>(R.id.tv_tips_title).text = context.getString(title)
        findViewById<TextView>(R.id.tv_tips_content).text = context.getString(content)
    }

    /**
     * 设置单按钮
     *
     * @param single 是否只显示一个确定按钮
     */
    fun setSingleBtn(single: Boolean) {
        // Exactly one button area is visible after each call: true hides the ll_two_btn pair and
        // shows btn_sure_single, and false does the reverse.
        if (single) {
            findViewById<LinearLayout>(R.id.ll_two_btn).visibility = View.GONE
            findViewById<Button>(R.id.btn_sure_single).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_two_btn).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_sure_single).visibility = View.GONE
        }
    }

    /**
     * 设置按钮文字
     *
     * @param arg String arg
     */
    fun setBtnText(vararg arg: String) {
        // Values are positional: arg[0] is cancel, arg[1] is confirm and arg[2] is single confirm.
        // Fewer than three values throws ArrayIndexOutOfBoundsException, and extra values are
        // ignored.
        findViewById<Button>(R.id.btn_cancel).text = arg[0]
        findViewById<Button>(R.id.btn_sure).text = arg[1]
        findViewById<Button>(R.id.btn_sure_single).text = arg[2]
    }

    /**
     * 设置按钮文字
     *
     * @param arg Int arg
     */
    fun setBtnText(vararg arg: Int) {
        // Uses the same order as the String overload, but each value is a string resource id.
        findViewById<Button>(R.id.btn_cancel).text = context.getString(arg[0])
        findViewById<Button>(R.id.btn_sure).text = context.getString(arg[1])
        findViewById<Button>(R.id.btn_sure_single).text = context.getString(arg[2])
    }

    /**
     * 设置按钮文字颜色
     *
     * @param arg Int arg
     */
    fun setBtnTextColor(vararg arg: Int) {
        // Values are color resource ids resolved with ContextCompat.getColor, not ARGB ints, in
        // the same cancel, confirm, single order.
        findViewById<Button>(R.id.btn_cancel).setTextColor(ContextCompat.getColor(context, arg[0]))
        findViewById<Button>(R.id.btn_sure).setTextColor(ContextCompat.getColor(context, arg[1]))
        findViewById<Button>(R.id.btn_sure_single).setTextColor(ContextCompat.getColor(context, arg[2]))
    }

    /**
     * 点击事件
     *
     * @param view view
     */
    override fun onClick(view: View) {
        // The dialog is dismissed before the callback runs, and with no listener set any button
        // just closes it.
        dismiss()
        if (mClickListener != null) {
            when (view.id) {
                R.id.btn_cancel -> mClickListener!!.btnCancelClick()

                R.id.btn_sure -> mClickListener!!.btnSureClick()

                R.id.btn_sure_single -> mClickListener!!.btnSingleSureClick()

                else -> {
                }
            }
        }
    }

    interface OnDialogBtnClickListener {
        /**
         * 取消按钮
         */
        fun btnCancelClick()

        /**
         * 确定按钮
         */
        fun btnSureClick()

        /**
         * 只有一个按钮 确定
         */
        fun btnSingleSureClick()
    }

    /**
     * Stays null until setOnDialogBtnClickListener is called, and a later call replaces the
     * earlier listener.
     */
    private var mClickListener: OnDialogBtnClickListener? = null

    fun setOnDialogBtnClickListener(clickListener: OnDialogBtnClickListener) {
        mClickListener = clickListener
    }
}

/*
 * Shows a custom toast, centered, built from the toast_view layout, and reuses one Toast kept in
 * the companion object. On first use, the companion's init reflectively opens Toast's private mTN
 * field and that object's mHandler field. On API 24 and 25 only, showToast passes the shared toast
 * to hook. hook swaps that handler for a SafelyHandlerWarpper, which swallows exceptions thrown
 * while the toast's internal messages are dispatched.
 */
package com.fenviren.dj.dalvivo_check_control.common.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.fenviren.dj.dalvivo_check_control.R
import java.lang.reflect.Field

/**
 * 吐司工具类
 */
class ToastUtils {

    companion object {

        /**
         * Created once from the application context and then reused, so each call replaces its
         * view and shows it again.
         */
        private var mToast: Toast? = null

        private var sField_TN: Field? = null
        private var sField_TN_Handler: Field? = null

        /**
         * If either lookup fails, the exception is ignored and the field stays null; hook then
         * fails on the null access and swallows that too, and the toast shows unwrapped.
         */
        init {
            try {
                @Suppress("PrivateApi")
                sField_TN = Toast::class.java.getDeclaredField("mTN")
                sField_TN!!.isAccessible = true
                sField_TN_Handler = sField_TN!!.type.getDeclaredField("mHandler")
                sField_TN_Handler!!.isAccessible = true
            } catch (e: Exception) {
            }
        }

        /**
         * 显示自定义吐司
         * @param content 要弹的内容
         */
        fun showToast(context: Context, content: String) {
            @SuppressLint("InflateParams") val view = LayoutInflater.from(context).inflate(R.layout.toast_view, null)
            val toastTv = view.findViewById<TextView>(R.id.tv_toast_tip)
            val toastIv = view.findViewById<ImageView>(R.id.iv_toast_succeed)
            toastTv.text = content
            // The success icon appears only when the text contains 成功.
            toastIv.visibility = if (content.contains("成功")) View.VISIBLE else View.GONE
            if (mToast == null)
                mToast = Toast(context.applicationContext)

            if(Build.VERSION.SDK_INT >= 24 && Build.VERSION.SDK_INT < 26) hook(mToast)

            mToast?.let {
                it.view = view
                it.setGravity(Gravity.CENTER, 0, 0)
                it.show()
            }
        }

        private fun hook(toast: Toast?) {
            try {
                val tn = sField_TN!![toast]
                val preHandler = sField_TN_Handler!![tn] as Handler
                // The type check stops repeated shows of the reused toast from wrapping the
                // handler more than once.
                if (preHandler !is SafelyHandlerWarpper) sField_TN_Handler!![tn] = SafelyHandlerWarpper(preHandler)
            } catch (e: Exception) {
            }
        }
    }

    class SafelyHandlerWarpper(private val impl: Handler) : Handler() {
        override fun dispatchMessage(msg: Message) {
            try {
                super.dispatchMessage(msg)
            } catch (e: Exception) {
            }
        }
        override fun handleMessage(msg: Message) { impl.handleMessage(msg) }
    }
}

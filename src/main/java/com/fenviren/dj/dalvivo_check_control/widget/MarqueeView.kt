package com.fenviren.dj.dalvivo_check_control.widget

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView
import android.widget.ViewFlipper

/**
 *     desc   : 跑马灯，多条提示（HTML 文本）依次从下往上滚动显示
 */
class MarqueeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : ViewFlipper(context, attrs) {

    init {
        // 每条停留 3 秒
        flipInterval = 3000
        inAnimation = scrollAnimation(1f, 0f)
        outAnimation = scrollAnimation(0f, -1f)
    }

    private fun scrollAnimation(fromY: Float, toY: Float) = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY).apply { duration = 500 }

    /**
     * Replaces whatever was shown. A single item stays still; two or more take turns.
     */
    fun startWithList(list: List<String>) {
        stop()
        removeAllViews()
        list.forEach {
            addView(TextView(context).apply {
                text = Html.fromHtml(it)
                textSize = 13f
                setTextColor(Color.parseColor("#333333"))
                gravity = Gravity.CENTER_VERTICAL
                isSingleLine = true
                ellipsize = TextUtils.TruncateAt.END
            })
        }
        if (list.size > 1) {
            startFlipping()
        }
    }

    fun stop() {
        stopFlipping()
    }
}

package com.fenviren.dj.dalvivo_check_control.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 *     desc   : 开关。点击时交给监听者决定：关闭状态回调 toggleToOn，打开状态回调 toggleToOff，
 *              由监听者设置 isOpened 改变状态；没有监听者时点击直接切换
 */
class SwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    interface OnStateChangedListener {
        fun toggleToOn(view: View)

        fun toggleToOff(view: View)
    }

    private val mDensity = resources.displayMetrics.density
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mListener: OnStateChangedListener? = null

    var isOpened: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    init {
        isClickable = true
    }

    fun setOnStateChangedListener(listener: OnStateChangedListener) {
        mListener = listener
    }

    override fun performClick(): Boolean {
        super.performClick()
        val listener = mListener
        when {
            listener == null -> isOpened = !isOpened
            isOpened -> listener.toggleToOff(this)
            else -> listener.toggleToOn(this)
        }
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize((48 * mDensity).toInt(), widthMeasureSpec), resolveSize((28 * mDensity).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val radius = h / 2
        // 打开为绿色滑道、圆钮在右；关闭为灰色滑道、圆钮在左
        mPaint.color = if (isOpened) Color.parseColor("#14DB4D") else Color.parseColor("#CCCCCC")
        canvas.drawRoundRect(0f, 0f, w, h, radius, radius, mPaint)
        val thumbRadius = radius - 2 * mDensity
        val thumbX = if (isOpened) w - radius else radius
        mPaint.color = Color.WHITE
        canvas.drawCircle(thumbX, radius, thumbRadius, mPaint)
    }
}

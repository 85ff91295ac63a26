package com.fenviren.dj.dalvivo_check_control.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 *     desc   : 页码指示圆点，当前页为蓝色，其余为灰色
 */
class IndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private val mDensity = resources.displayMetrics.density
    private val mRadius = 3 * mDensity
    private val mSpace = 8 * mDensity
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mTotalIndex = 0
    private var mCurrentIndex = 0

    fun setTotalIndex(totalIndex: Int) {
        mTotalIndex = totalIndex
        requestLayout()
        invalidate()
    }

    /**
     * An index outside 0 until the total leaves every dot grey.
     */
    fun setCurrentIndex(currentIndex: Int) {
        mCurrentIndex = currentIndex
        invalidate()
    }

    private val mContentWidth get() = if (mTotalIndex > 0) mTotalIndex * 2 * mRadius + (mTotalIndex - 1) * mSpace else 0f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize(mContentWidth.toInt() + paddingLeft + paddingRight, widthMeasureSpec),
                resolveSize((2 * mRadius).toInt() + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        // 圆点整体水平居中
        val startX = (width - mContentWidth) / 2 + mRadius
        val centerY = height / 2f
        for (i in 0 until mTotalIndex) {
            mPaint.color = if (i == mCurrentIndex) Color.parseColor("#2F9EFF") else Color.parseColor("#D8D8D8")
            canvas.drawCircle(startX + i * (2 * mRadius + mSpace), centerY, mRadius, mPaint)
        }
    }
}

package com.fenviren.dj.dalvivo_check_control.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 *     desc   : 双滑块范围选择条，两个滑块分别给出最小、最大百分比（0-100）
 */
class DoubleSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    interface DhdBarCallBack {
        /**
         * 手指抬起时回调两个滑块的百分比
         */
        fun onEndTouch(minPercentage: Float, maxPercentage: Float)
    }

    private val mDensity = resources.displayMetrics.density
    private val mThumbRadius = 10 * mDensity
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mMinPercentage = 0f
    private var mMaxPercentage = 100f
    // 正在拖动的滑块：0 无，1 最小值滑块，2 最大值滑块
    private var mDragThumb = 0
    private var mCallBack: DhdBarCallBack? = null

    fun setCallBack(callBack: DhdBarCallBack) {
        mCallBack = callBack
    }

    /**
     * Only moves the thumb; the callback fires on touch alone.
     */
    fun setMinValue(minValue: Int) {
        mMinPercentage = minValue.coerceIn(0, 100).toFloat()
        invalidate()
    }

    fun setMaxValue(maxValue: Int) {
        mMaxPercentage = maxValue.coerceIn(0, 100).toFloat()
        invalidate()
    }

    // 滑道左右两端的 x 坐标，留出滑块半径
    private val mStartX get() = paddingLeft + mThumbRadius
    private val mEndX get() = width - paddingRight - mThumbRadius

    private fun percentToX(percentage: Float) = mStartX + (mEndX - mStartX) * percentage / 100

    private fun xToPercent(x: Float) = ((x - mStartX) / (mEndX - mStartX) * 100).coerceIn(0f, 100f)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (mThumbRadius * 2).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val centerY = height / 2f
        val minX = percentToX(mMinPercentage)
        val maxX = percentToX(mMaxPercentage)
        mPaint.style = Paint.Style.FILL
        mPaint.strokeWidth = 4 * mDensity
        mPaint.strokeCap = Paint.Cap.ROUND
        // 整条滑道为灰色，两个滑块之间的已选范围为蓝色
        mPaint.color = Color.parseColor("#DDDDDD")
        canvas.drawLine(mStartX, centerY, mEndX, centerY, mPaint)
        mPaint.color = Color.parseColor("#2F9EFF")
        canvas.drawLine(minX, centerY, maxX, centerY, mPaint)
        for (x in floatArrayOf(minX, maxX)) {
            mPaint.style = Paint.Style.FILL
            mPaint.color = Color.WHITE
            canvas.drawCircle(x, centerY, mThumbRadius - mDensity, mPaint)
            mPaint.style = Paint.Style.STROKE
            mPaint.strokeWidth = 2 * mDensity
            mPaint.color = Color.parseColor("#2F9EFF")
            canvas.drawCircle(x, centerY, mThumbRadius - mDensity, mPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // 按下时取离手指近的滑块；两滑块重合时，往右按取最大值滑块，往左按取最小值滑块
                val minDistance = Math.abs(event.x - percentToX(mMinPercentage))
                val maxDistance = Math.abs(event.x - percentToX(mMaxPercentage))
                mDragThumb = when {
                    minDistance < maxDistance -> 1
                    minDistance > maxDistance -> 2
                    event.x > percentToX(mMaxPercentage) -> 2
                    else -> 1
                }
                parent?.requestDisallowInterceptTouchEvent(true)
                moveThumb(event.x)
            }
            MotionEvent.ACTION_MOVE -> moveThumb(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (mDragThumb != 0) {
                    mDragThumb = 0
                    mCallBack?.onEndTouch(mMinPercentage, mMaxPercentage)
                }
            }
        }
        return true
    }

    /**
     * 滑块不能越过另一个滑块
     */
    private fun moveThumb(x: Float) {
        val percentage = xToPercent(x)
        if (mDragThumb == 1) {
            mMinPercentage = percentage.coerceAtMost(mMaxPercentage)
        } else if (mDragThumb == 2) {
            mMaxPercentage = percentage.coerceAtLeast(mMinPercentage)
        }
        invalidate()
    }
}

/*
 * Draws an image and, while a message flag is set, a filled dot in its top-right corner. The flag
 * and the dot radius come from XML attributes at construction, and initMsgNotice changes the flag
 * later.
 */
package com.fenviren.dj.dalvivo_check_control.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import com.fenviren.dj.dalvivo_check_control.R

class MsgNoticeView : AppCompatImageView {

    private val mNoticeContext: Context
    private var mHasMsg = false
    private val mPaint: Paint
    private var mRadius: Float = 0f

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mNoticeContext = context
        mPaint = Paint()
        initParams(context, attrs)
    }


    private fun initParams(context: Context, attrs: AttributeSet?) {
        // Attributes are read by index, with 0 as the flag and 1 as the radius in pixels; they
        // default to off and 0.
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.MsgNoticeView)
        mHasMsg = typeArray.getBoolean(0, false)
        // 提示圆点半径
        mRadius = typeArray.getDimension(1, 0f)
        typeArray.recycle()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mHasMsg) {
            mPaint.apply {
                color = ContextCompat.getColor(mNoticeContext, R.color.cf26050)
                isAntiAlias = true
                style = Paint.Style.FILL
            }
            val radius = mRadius.toFloat()
            // The centre sits one radius in from the right and top edges, so the dot touches both;
            // with width 48 and radius 8 it is centred at (40, 8).
            canvas.drawCircle(width - radius, radius, radius, mPaint)
        }
    }


    fun initMsgNotice(hasMsg: Boolean) {
        mHasMsg = hasMsg
        // The flag is only read in onDraw, so a redraw has to be requested for the change to show.
        invalidate()
    }

}

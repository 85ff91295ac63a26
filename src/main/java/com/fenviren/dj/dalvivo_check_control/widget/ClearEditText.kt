/*
 * An edit text that shows a clear icon at its right end while it has focus and holds text, and
 * empties itself when a touch lifts over that icon. It also draws a grey line along its bottom.
 * Focus changes and text changes both go to setClearIconVisible, which swaps only the right
 * compound drawable and keeps the other three. The icon comes from the view's own right drawable
 * if one is set, or else from a default mipmap. Its bounds are fixed once in initParam.
 */
package com.fenviren.dj.dalvivo_check_control.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.interf.MyTextWatcher

/**
 *     desc   : 带删除按钮的edittext
 *
 */
class ClearEditText @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null,
                                              defStyleAttr: Int = android.R.attr.editTextStyle) : AppCompatEditText(context, attrs, defStyleAttr), View.OnFocusChangeListener, MyTextWatcher {
    private var mContext: Context? = null
    private val mPaint: Paint by lazy {
        Paint()
    }

    /**
     * 删除按钮的引用
     */
    private var mClearDrawable: Drawable? = null

    /**
     * 是否有焦点
     */
    private var mHasFocus: Boolean = false

    /**
     * This value is read from the styleable's first attribute, with a default of 1. In onDraw only
     * whether it is zero matters; the drawn line's thickness does not follow it.
     */
    private var mLineHeight: Float = 0f

    init {
        mContext = context
        mLineHeight = 1f
        initParam(context, attrs)
    }


    /**
     * 初始化
     */
    private fun initParam(context: Context?, attrs: AttributeSet?) {
        if (context != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.ClearEditText)
            mLineHeight = ta.getDimension(0, 1f)
            ta.recycle()
            //获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
            mClearDrawable = compoundDrawables[2]
            if (mClearDrawable == null) {
                mClearDrawable = ContextCompat.getDrawable(context, R.mipmap.ic_clear_et)
            }

            mClearDrawable!!.let {
                it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
            }
        }

        // 默认设置隐藏图标
        setClearIconVisible(false)

        // 设置焦点改变的监听
        onFocusChangeListener = this
        addTextChangedListener(this)
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mPaint.color = ContextCompat.getColor(mContext!!, R.color.cd8d8d8)
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.STROKE

        if (mLineHeight != 0f) {
            canvas.drawLine(0f, (height - 1).toFloat(), (width - 1).toFloat(), (height - 1).toFloat(), mPaint)
        }
    }



    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            when (it.action) {
                MotionEvent.ACTION_UP -> {
                    // 判断是否抬起在删除图标上
                    if (compoundDrawables[2] != null && it.x > width - totalPaddingRight && it.x < width - paddingRight) {
                        setText("")
                    }
                }
            }
        }
        // The event is passed to the superclass even after the text has been cleared.
        return super.onTouchEvent(event)
    }


    /**
     * 设置删除图片
     */
    private fun setClearIconVisible(visible: Boolean) {
        val right: Drawable? = if (visible) mClearDrawable else null
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], right, compoundDrawables[3])
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        mHasFocus = hasFocus
        if (hasFocus) {
            // Regaining focus brings the icon back only if text is present.
            setClearIconVisible(!text.isNullOrEmpty())
        } else {
            setClearIconVisible(false)
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        super<MyTextWatcher>.onTextChanged(s, start, before, count)
        // Text set while the view is unfocused does not show the icon; the icon appears on the
        // next focus gain.
        if (mHasFocus) {
            setClearIconVisible(!text.isNullOrEmpty())
        }
    }


}

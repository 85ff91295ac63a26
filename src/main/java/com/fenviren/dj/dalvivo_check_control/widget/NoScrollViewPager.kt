/*
 * A ViewPager that hands touches to the standard pager only while mCanScroll is true; otherwise
 * swipes never turn the page, and pages change only from code.
 */
package com.fenviren.dj.dalvivo_check_control.widget

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class NoScrollViewPager : ViewPager {

    // 是否允许页面滑动
    private var mCanScroll: Boolean = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (mCanScroll) {
            return super.onTouchEvent(ev)
        }
        return false
    }

    /**
     * 是否截断事件  false不截断，true截断（自己处理滑动，不传给子view）
     * @param ev
     * @return
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning false leaves every event to the child views, so taps inside a page still reach
        // them.
        return if (mCanScroll) {
            super.onInterceptTouchEvent(ev)
        } else false
    }

}

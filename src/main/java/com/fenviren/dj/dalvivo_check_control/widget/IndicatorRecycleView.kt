/*
 * Turns the list's horizontal scroll distance into a page index for an IndicatorView, treating
 * each page as the screen width less 30dp on both sides. attachToIndicatorView reads the adapter's
 * item count once, so the adapter must be set first. Each call to it adds another scroll listener.
 */
package com.fenviren.dj.dalvivo_check_control.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

import com.fenviren.dj.dalvivo_check_control.common.extra.dp2px
import com.fenviren.dj.dalvivo_check_control.common.extra.screenWidth
import com.fenviren.dj.dalvivo_check_control.common.extra.loge

import kotlin.LazyThreadSafetyMode

/**
 *     desc   : 专门用于计算 关联IndicatorView（RecycleView） 的宽度
 *
 */
class IndicatorRecycleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : RecyclerView(context, attrs) {
    private val mCardViewWidth by lazy(LazyThreadSafetyMode.NONE) {
        //去掉左右 30dp间距
        context.screenWidth - context.dp2px(30) * 2
    }
    private lateinit var mIndicatorView: IndicatorView
    //水平方向的滚动距离
    private var mOffsetX = 0


    fun attachToIndicatorView(indicatorView: IndicatorView) {
        // The offset starts at one card width, so subtracting that width below gives the distance
        // scrolled from the start.
        mOffsetX = mCardViewWidth
        mIndicatorView = indicatorView
        indicatorView.setTotalIndex(adapter?.itemCount ?: 0)
        initListener()
    }

    private fun initListener() {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                mOffsetX += dx

                loge("onScrolled=${mOffsetX - mCardViewWidth}")

                // 根据水平偏移量计算当前指示位置
                val correctOffset = if (mOffsetX == mCardViewWidth) 0 else ((mOffsetX - mCardViewWidth) / mCardViewWidth)

                mIndicatorView.setCurrentIndex(correctOffset)
            }
        })

    }
}

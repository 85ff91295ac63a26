/*
 * Holds two prebuilt AMap marker animation sets, one for when a marker is added and one for when
 * it is selected, and starts them on markers on request. Both sets are built once, when the object
 * is first accessed. The same set objects are then shared by every marker they are applied to.
 */
package com.fenviren.dj.dalvivo_check_control.common.map

import android.view.animation.DecelerateInterpolator

import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.animation.AlphaAnimation
import com.amap.api.maps.model.animation.AnimationSet
import com.amap.api.maps.model.animation.ScaleAnimation

object MarkerAnimationUtils {

    /**
     * Marker添加时的动画
     */
    private var mAnimationSetAdd: AnimationSet? = null

    /**
     * Marker点击后放大动画
     */
    private var mAnimationSetSelected: AnimationSet? = null

    init {
        if (mAnimationSetAdd == null) {
            // Add animation: the marker grows from 20% to 110% on both axes while fading in, over
            // 200 ms with a decelerating ease.
            mAnimationSetAdd = AnimationSet(false)
            mAnimationSetAdd?.apply {
                // scale效果
                val scaleAnimation = ScaleAnimation(0.2F, 1.1F, 0.2F, 1.1F)
                val alphaAnimation = AlphaAnimation(0F, 1F)
                addAnimation(scaleAnimation)
                addAnimation(alphaAnimation)
                setDuration(200)
                setInterpolator(DecelerateInterpolator())
            }
        }

        if (mAnimationSetSelected == null) {
            // Selected animation: only the x axis scales, from 20% to full width, while y stays at
            // 1. It uses the same fade-in and 200 ms decelerating timing.
            mAnimationSetSelected = AnimationSet(false)
            mAnimationSetSelected?.apply {
                // scale效果
                val scaleAnimation = ScaleAnimation(0.2F, 1F, 1F, 1F)
                addAnimation(AlphaAnimation(0F, 1F))
                addAnimation(scaleAnimation)
                setDuration(200)
                setInterpolator(DecelerateInterpolator())
            }
        }
    }

    /**
     * 设置Marker添加动画
     *
     */
    fun setAddMarkerAnimation(marker: Marker?): AnimationSet? {
        // A null marker is skipped, but the add set is still returned to the caller.
        marker?.apply {
            setAnimation(mAnimationSetAdd)
            startAnimation()
        }
        return mAnimationSetAdd
    }

    /**
     * 设置Marker点击的动画
     *
     */
    fun setSelectedMarkerAnimation(marker: Marker?) {
        marker?.apply {
            setAnimation(mAnimationSetSelected)
            startAnimation()
        }
    }

}

/*
 * Extension functions on ImageView that start Glide loads through GlideApp. Each loadPhoto variant
 * sets a scale type and ties the request to a Fragment or Activity lifecycle. The URL variants
 * round the bitmap in a BitmapImageViewTarget before it reaches the view. The get overloads only
 * build a request and leave the options and into() to the caller.
 */
package com.fenviren.dj.dalvivo_check_control.common.glide.extra

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v4.app.Fragment
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.widget.ImageView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.glide.GlideApp
import com.fenviren.dj.dalvivo_check_control.common.glide.GlideRequest

/**
 * Shows the photo with 30-pixel rounded corners. centerCrop runs before rounding, so the corners
 * are cut from the cropped image. The disk cache is skipped, so each load goes back to the source.
 */
fun ImageView.loadPhoto(url: String?, context: Fragment) {
    scaleType = ImageView.ScaleType.CENTER_CROP
    GlideApp.with(context).asBitmap()
            .load(url)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(object : BitmapImageViewTarget(this@loadPhoto) {
                // Overrides the target's default bitmap handling so the view gets a
                // RoundedBitmapDrawable instead of the raw bitmap.
                override fun setResource(resource: Bitmap?) {
                    val drawable = RoundedBitmapDrawableFactory.create(resources, resource)
                    drawable.cornerRadius = 30f
                    this@loadPhoto.setImageDrawable(drawable)
                }
            })
}

fun ImageView.loadPhoto(url: String?, context: Activity) {
    scaleType = ImageView.ScaleType.CENTER_CROP
    GlideApp.with(context).asBitmap()
            .load(url)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(object : BitmapImageViewTarget(this@loadPhoto) {
                override fun setResource(resource: Bitmap?) {
                    val drawable = RoundedBitmapDrawableFactory.create(resources, resource)
                    drawable.cornerRadius = 30f
                    setImageDrawable(drawable)
                }
            })
}

/**
 * Kotlin prefers an overload that needs no default arguments, so loadPhoto(url, activity) resolves
 * to the version above, with a radius of 30. This one runs only when cornerRadius is passed, and
 * an explicit null gives 6. The charging-station icon is both the placeholder and the error image.
 */
fun ImageView.loadPhoto(url: String?, context: Activity, cornerRadius: Float? = null) {
    scaleType = ImageView.ScaleType.CENTER_CROP
    GlideApp.with(context).asBitmap()
            .load(url)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .placeholder(R.mipmap.ic_charging_station_default)
            .error(R.mipmap.ic_charging_station_default)
            .into(object : BitmapImageViewTarget(this@loadPhoto) {
                override fun setResource(resource: Bitmap?) {
                    val drawable = RoundedBitmapDrawableFactory.create(resources, resource)
                    drawable.cornerRadius = cornerRadius ?: 6f
                    setImageDrawable(drawable)
                }
            })
}

/**
 * Passes no real URL and relies on the ic_photo placeholder and error image. CENTER leaves the
 * icon unscaled instead of cropping it.
 */
fun ImageView.loadPhoto(context: Fragment) {
    scaleType = ImageView.ScaleType.CENTER
    GlideApp.with(context)
            .load("")
            .placeholder(R.mipmap.ic_photo)
            .error(R.mipmap.ic_photo)
            .into(this)
}

fun ImageView.loadPhoto(context: Activity) {
    scaleType = ImageView.ScaleType.CENTER
    GlideApp.with(context)
            .load("")
            .placeholder(R.mipmap.ic_photo)
            .error(R.mipmap.ic_photo)
            .into(this)
}


fun ImageView.loadCircle(url: String?, context: Fragment) {
}

fun ImageView.loadCircle(url: Int?, context: Fragment) {
}

/**
 * FIT_XY stretches the image to the view's bounds without keeping its aspect ratio. The brand icon
 * shows while loading and on failure.
 */
fun ImageView.loadBrandImage(context: Context, url: String?) {
    scaleType = ImageView.ScaleType.FIT_XY
    GlideApp.with(context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .placeholder(R.mipmap.ic_brand_tesla)
            .error(R.mipmap.ic_brand_tesla)
            .into(this)
}

/**
 * Uses the view's own context for the request lifecycle. The request does not start until the
 * caller calls into().
 */
fun ImageView.get(url: String?): GlideRequest<Drawable> = GlideApp.with(context).load(url)

fun ImageView.get(url: Int?): GlideRequest<Drawable> = GlideApp.with(context).load(url)

fun ImageView.get(url: String?, context: Fragment): GlideRequest<Drawable> = GlideApp.with(context).load(url)

fun ImageView.get(url: Int?, context: Fragment): GlideRequest<Drawable> = GlideApp.with(context).load(url)

fun ImageView.get(url: String?, context: Activity): GlideRequest<Drawable> = GlideApp.with(context).load(url)

fun ImageView.get(url: Int?, context: Activity): GlideRequest<Drawable> = GlideApp.with(context).load(url)

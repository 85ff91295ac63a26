/*
 * Extension functions on CameraActivity run a multi-shot photo screen: full-screen mode, the
 * camera permission, the per-shot prompt and the hand-back of results. After a capture,
 * showPhotoImg overlays mBitmap in a new ImageView and showImgAnim shrinks it away. Its end
 * listener calls setResultPhoto, which asks getUnSelectPhotoIndex for the first untaken slot and
 * either restyles the screen via setNextPhotoStyle or packs the results via savePhotoForResult.
 * They share the activity fields mPhotoImg, mBitmap, mPhotoInfoMap, mCurrentPhotoIndex,
 * mPhotoSource and mSerializableMap, so showPhotoImg must run before showImgAnim.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.camera.view

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalvivo.ble.util.DateUtil
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.SerializableMap
import com.fenviren.dj.dalvivo_check_control.common.extra.backActivityBundleSetResult
import com.fenviren.dj.dalvivo_check_control.common.extra.checkPermissions
import com.fenviren.dj.dalvivo_check_control.common.extra.openSetting
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.yanzhenjie.permission.AndPermission

/**
 * 隐藏虚拟按键（全屏）
 */
fun CameraActivity.hideVirtualKey() {
    // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19, so older devices fall back to
    // LOW_PROFILE with the same hide and layout flags.
    val uiOptions = if (Build.VERSION.SDK_INT >= 19) {
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    } else {
        View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
    }
    window.decorView.systemUiVisibility = uiOptions
}

fun CameraActivity.initPermission() {
    val permissions = arrayOf(Manifest.permission.CAMERA)
    // A grant needs no action; on denial, the block given to openSetting rechecks the permission
    // and closes the activity if the camera is still not allowed.
    checkPermissions(permissions, onGranted = {

    }, onDenied = {
        //跳到设置界面
        openSetting {
            val isGranted = AndPermission.hasPermissions(this, permissions)
            if (!isGranted) { //权限仍未授予
                toast("拍照权限被拒绝或者系统发生错误申请失败,请您到设置页面手动授权，否则功能无法正常使用！")
                finish()
            }
        }
    })
}

fun CameraActivity.showPhotoImg() {
    // A fresh ImageView is created on every call and kept in mPhotoImg, which showImgAnim animates
    // and then removes and clears.
    mPhotoImg = ImageView(this)
    mPhotoImg?.run {
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        // The 20px margin and padding over a white background give the image a white frame; FIT_XY
        // stretches the bitmap to fill it regardless of aspect ratio.
        params.setMargins(20, 20, 20, 20)
        layoutParams = params
        setPadding(20, 20, 20, 20) //设置图片距离 ImageView 边框距离
        setBackgroundColor(Color.WHITE)
        scaleType = ImageView.ScaleType.FIT_XY
        setImageBitmap(mBitmap)
        //将 mPhotoImg 加入布局中
        this@showPhotoImg.findViewById<ConstraintLayout>(R.id.cl_camera_root_view).addView(mPhotoImg)
    }
}



/**
 * 设置拍照规范
 * @param photoSource 拍照来源 oilStation加油站，cleanBefore 清洗前，cleanAfter 清洗后，cleanReserve 清洗保养，
 * @param photoIndex 拍照顺序  1 左前方.. 2 右后方
 */
fun CameraActivity.setNextPhotoStyle(photoSource: String?, photoIndex: Int) {
    //添加水印
    addWaterMarker()
    // Stays empty when photoSource is none of the four known values, so the description text is
    // cleared.
    var desc = ""
    findViewById<TextView>(R.id.tv_camera_desc_tips).visibility = View.GONE

    if (photoSource == "cleanBefore" || photoSource == "cleanAfter" || photoSource == "cleanReserve" || photoSource == "oilStation") {
        if (photoSource == "oilStation") {
            findViewById<TextView>(R.id.tv_oil_photo_tips).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_camera_desc_tips).visibility = View.GONE
            findViewById<TextView>(R.id.tv_camera_desc).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_oil_photo_tips).visibility = View.GONE
            findViewById<TextView>(R.id.tv_camera_desc_tips).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_camera_desc).visibility = View.VISIBLE
        }
        // Example: cleanReserve with index 3 gives 前排, while the other three sources give 主驾; any
        // index other than 1 to 4, such as 0 or 6, takes the else label.
        when (photoIndex) {
            1 -> desc = "左前方"
            2 -> desc = "右后方"
            3 -> desc = if (photoSource == "cleanReserve") "前排" else "主驾"
            4 -> desc = if (photoSource == "cleanReserve") "后排" else "副驾"
            else -> desc = if (photoSource == "cleanReserve") "中控台" else "后排座椅"
        }
    }
    setTakePhotoStyle(desc)

}

fun CameraActivity.setTakePhotoStyle(cameraDesc: String) {
    // Enables the shutter button so the next shot can be taken.
    findViewById<ImageView>(R.id.iv_camera_take_photo).isEnabled = true
    findViewById<TextView>(R.id.tv_camera_desc).text = cameraDesc
}

fun CameraActivity.showImgAnim() {
    // Three stages run one after another for 1000 ms in total: 500 ms scaling 1 to 0.7 and back to
    // 0.9, then 200 ms moving to (100, -200) while shrinking to 0.6, then 300 ms moving to (-900,
    // -400) while shrinking to 0.
    val animSet = AnimatorSet()
    val animSet1 = AnimatorSet()
    val s1x = ObjectAnimator.ofFloat(mPhotoImg, "scaleX", 1f, 0.7f, 0.9f)
    val s1y = ObjectAnimator.ofFloat(mPhotoImg, "scaleY", 1f, 0.7f, 0.9f)
    animSet1.duration = 500
    animSet1.playTogether(s1x, s1y)
    //1.平移
    val translationX1 = ObjectAnimator.ofFloat(mPhotoImg, "translationX", mPhotoImg?.translationX!!, 100f)
    translationX1.interpolator = DecelerateInterpolator(2f)
    val translationY1 = ObjectAnimator.ofFloat(mPhotoImg, "translationY", mPhotoImg?.translationY!!, -200f)
    translationY1.interpolator = DecelerateInterpolator(2f)
    //2.缩放
    val s2x = ObjectAnimator.ofFloat(mPhotoImg, "scaleX", 0.9f, 0.6f)
    val s2y = ObjectAnimator.ofFloat(mPhotoImg, "scaleY", 0.9f, 0.6f)
    val mSet2 = AnimatorSet()
    mSet2.duration = 200
    mSet2.interpolator = AccelerateInterpolator()//加速
    mSet2.playTogether(translationX1, translationY1, s2x, s2y)

    //1.平移
    val translationX2 = ObjectAnimator.ofFloat(mPhotoImg, "translationX", 100f, -900f)
    translationX1.interpolator = DecelerateInterpolator(2f)
    val translationY2 = ObjectAnimator.ofFloat(mPhotoImg, "translationY", -200f, -400f)
    translationY1.interpolator = DecelerateInterpolator(2f)
    //2.缩放
    val s3x = ObjectAnimator.ofFloat(mPhotoImg, "scaleX", 0.6f, 0f)
    val s3y = ObjectAnimator.ofFloat(mPhotoImg, "scaleY", 0.6f, 0f)
    val mSet3 = AnimatorSet()
    mSet3.duration = 300
    mSet3.interpolator = AccelerateInterpolator()//加速
    mSet3.playTogether(translationX2, translationY2, s3x, s3y)
    animSet.playSequentially(animSet1, mSet2, mSet3)
    animSet.addListener(object : ImgAnimatorListener {
        override fun onAnimationEnd(animation: Animator?) {
            // The view is detached before mBitmap is recycled, so no ImageView is left drawing a
            // recycled bitmap; only then does the flow advance.
            findViewById<ConstraintLayout>(R.id.cl_camera_root_view).removeView(mPhotoImg)
            mPhotoImg = null
            mBitmap?.recycle()
            mBitmap = null
            setResultPhoto()
        }
    })
    animSet.start()
}

/**
 * 设置下一张照片的拍照规范
 */
fun CameraActivity.setResultPhoto() {
    // A result of 0 means no slot is left, which ends the sequence and returns the photos.
    mCurrentPhotoIndex = getUnSelectPhotoIndex()
    if (mCurrentPhotoIndex != 0) {
        setNextPhotoStyle(mPhotoSource, mCurrentPhotoIndex)
    } else {
        savePhotoForResult()
    }
}

/**
 * 返回第一张还未拍摄的照片序号，全部已拍（或没有照片信息）时返回0
 */
fun CameraActivity.getUnSelectPhotoIndex(): Int {
    if (mPhotoInfoMap != null) {
        // Slots are looked up as 1 up to the key count. Example: with entries 1, 2 and 3 where 2
        // maps to null, it returns 2; if all three are non-null, the check at i equal to 3 returns
        // 0; an empty map skips the loop and reaches the final 0.
        for (i in 1..mPhotoInfoMap!!.keys.size) {
            if (mPhotoInfoMap!![i] == null) {
                //该张照片还没拍
                return i
            }
            if (i == mPhotoInfoMap!!.keys.size) {//所有照片都已拍摄
                return 0
            }
        }
    }
    return 0
}

/**
 * 保存照片并返回
 */
fun CameraActivity.savePhotoForResult() {
    // Created lazily and reused; the photo map is attached only when mPhotoInfoMap is non-null,
    // otherwise the previous map stays.
    if (mSerializableMap == null) {
        mSerializableMap = SerializableMap()
    }
    mPhotoInfoMap?.run {
        mSerializableMap?.map = this
    }
    // The bundle carries the source under photoSource and the wrapped map under photoMap, and is
    // handed back under the key photoInfo.
    val bundle = Bundle()
    bundle.putString("photoSource", mPhotoSource)
    bundle.putSerializable("photoMap", mSerializableMap)

    backActivityBundleSetResult("photoInfo" to bundle)
}


/**
 * 添加水印（时间和地址）
 */
private fun CameraActivity.addWaterMarker() {
    val time = DateUtil.formatTime(System.currentTimeMillis())
    // The watermark is the formatted current time, a line break, then the address cached in
    // PreferencesUtils.
    findViewById<TextView>(R.id.tv_desc).text = "$time \n ${PreferencesUtils.mAddress}"
}

/*
 * Runs a full-screen camera screen that takes photos into slots of a photo map passed in through
 * the "photoInfo" extra. The camera view starts in onResume and stops in onPause and onDestroy. A
 * shutter tap hands the view, the current slot index and a new cache file to the view model. Its
 * mPhotoInfo LiveData later delivers the result. The observer stores the file path in
 * mPhotoInfoMap at the reported index and decodes the file into mBitmap, which onDestroy recycles.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.camera.view

import android.arch.lifecycle.Observer
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.SerializableMap
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.camera.viewmodel.CameraViewModel
import kotlinx.android.synthetic.main.activity_camera.*
import java.io.File

/**
 *    desc   :拍照
 */
class CameraActivity : BaseMVVMActivity<CameraViewModel>() {
    /**
     *拍照bitmap
     */
    internal var mBitmap: Bitmap?=null
    /**
     *照片来源
     */
    internal var mPhotoSource: String?=null
    /***
     * 序列化的map
     */
    internal var mSerializableMap: SerializableMap?=null
    private val mPhotoInfoBundle: Bundle? by extraDelegate("photoInfo")
    /**
     * 照片索引对应的文件路径
     */
    internal var mPhotoInfoMap: HashMap<Int, Any?>?=null
    /**
     *当前拍照的索引
     */
    internal var mCurrentPhotoIndex: Int=0

    internal var mPhotoImg: ImageView?=null

    /**
     * The flash option and icon at the same index are applied together, so both arrays must keep
     * the same length because the click handler indexes both with one value.
     */
    private val FLASH_OPTIONS by lazy {
        intArrayOf(2, 0, 1)
    }

    private val FLASH_ICONS by lazy {
       intArrayOf(
            R.mipmap.ic_camera_flash_auto,
            R.mipmap.ic_camera_flash_off,
            R.mipmap.ic_camera_flash_on
        )
    }

    /**
     * Index of the flash entry the next click applies, not of the one in effect; it starts at 2.
     */
    private var mCurrentFlash = 2

    override fun getLayoutId() = R.layout.activity_camera

    //在 onResume 方法里启动相机，
    // 在 onPause 和 onDestroy 方法里停止相机
    override fun onResume() {
        super.onResume()
        camera_view?.start()
    }

    override fun onPause() {
        super.onPause()
        camera_view?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the pixel memory of the last decoded photo with the screen; the isRecycled
        // check avoids recycling a bitmap twice.
        mBitmap?.let {
            if (!it.isRecycled){
                it.recycle()
            }
            mBitmap=null
        }
        camera_view?.stop()
    }

    override fun loadData() {
    }

    override fun providerVMClass(): Class<CameraViewModel> {
        return CameraViewModel::class.java
    }

    override fun initView() {
        initToolBar()
    }

    override fun initData() {
        super.initData()
        //申请权限
        initPermission()
        mPhotoInfoBundle?.let {
            mSerializableMap=it.getSerializable("photoMap") as SerializableMap?
            val photoIndex=it.getInt("photoIndex")
            mPhotoSource=it.getString("photoSource")
            mSerializableMap?.let {
                mPhotoInfoMap=it.map
            }
            mCurrentPhotoIndex=photoIndex
        }
        // This call runs even without the extra, with a null source and index 0.
        setNextPhotoStyle(mPhotoSource,mCurrentPhotoIndex)
    }

    override fun initListener() {
        /**
         * 关闭
         */
        iv_camera_close.clickWithTrigger {
            savePhotoForResult()
        }
        /**
         * 闪关灯切换
         */
        iv_camera_flash.clickWithTrigger {
            // The old index is applied and the next one stored. Starting from 2, the first click
            // applies entry 2 and stores 0, the second applies 0 and stores 1, and the third
            // applies 1 and stores 2, so the cycle repeats every three clicks.
            val index = mCurrentFlash
            mCurrentFlash = (index + 1) % FLASH_OPTIONS.size
            iv_camera_flash.setImageResource(FLASH_ICONS[index])
            camera_view.setFlash(FLASH_OPTIONS[index])
        }
        /**
         * 拍照
         */
        iv_camera_take_photo.clickWithTrigger {
            takePhoto()
        }
    }


    override fun startObserve() {
        super.startObserve()
        mViewModel?.mPhotoInfo?.observe(
            this,
            Observer<CameraViewModel.PhotoInfo> { photoInfo ->
                loge("photoInfo==$photoInfo")
                // The path is recorded only when a map came with the extra, but the bitmap is
                // decoded either way.
                photoInfo?.let {
                    mPhotoInfoMap?.let { map ->
                        map[it.selectImgIndex]=it.file?.path
                    }
                    //解码拍摄的照片
                    mBitmap=BitmapFactory.decodeFile(photoInfo.file?.path)
                    showPhotoImg()
                    showImgAnim()
                }
            })
    }


    private fun initToolBar() {
        hideVirtualKey()
        // Any change in system UI visibility is answered by hiding the keys again.
        window.decorView.setOnSystemUiVisibilityChangeListener {
            hideVirtualKey()
        }
    }

    private fun takePhoto() {
        // Disabled before capture so further taps cannot start another capture while this one
        // runs.
        iv_camera_take_photo.isEnabled = false

        // A millisecond timestamp names the file, so each capture gets its own file in the
        // external cache directory.
        val file = File(externalCacheDir, "${System.currentTimeMillis()}.jpg")
        mViewModel?.takePhoto(camera_view, mCurrentPhotoIndex, file)
    }
}

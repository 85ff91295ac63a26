/*
 * Captures a camera photo, compresses it twice and publishes the result as LiveData. takePhoto
 * starts a coroutine on the IO dispatcher. Its capture callback writes the bytes to the caller's
 * file, then hands off to compressFile. compressFile re-encodes Luban's output into a new cache
 * file and passes it to compressFileEnd, which posts a PhotoInfo. Capture jobs stay in a list
 * until they complete, and onCleared cancels any still listed.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.camera.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.graphics.BitmapFactory

import com.dalvivo.camerakit.CameraKitEventCallback
import com.dalvivo.camerakit.CameraView
import com.fenviren.dj.dalvivo_check_control.common.extra.applicationContext
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.common.util.FileUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class CameraViewModel :BaseViewModel(){


    /**
     * Written only through postValue in compressFileEnd, so it can be set from Luban callback
     * threads while observers read mPhotoInfo.
     */
    private val _mPhotoInfo=MutableLiveData<PhotoInfo>()
    val mPhotoInfo: LiveData<PhotoInfo>
        get() = _mPhotoInfo

    // 存储协程任务Job的容器
    private val mLaunchList = CopyOnWriteArrayList<Job>()

    // 清除ViewModel对象时取消TaskJob，防止内存泄漏
    override fun onCleared() {
        super.onCleared()
        for (item in mLaunchList) {
            item.cancel()
        }
        mLaunchList.clear()
    }

    /**
     * 采集照片
     */
    fun takePhoto(cameraView: CameraView, selectImgIndex:Int,imgFile:File) {
        try {
            // The capture callback first writes the raw bytes into imgFile, so that file must be
            // writable before compression reads it.
            val takePhotoJob = launch(Dispatchers.IO) {
                cameraView.captureImage(CameraKitEventCallback<ByteArray> { cameraKitImage, _ ->
                    FileUtils.byte2File(cameraKitImage,imgFile)
                    compressFile(selectImgIndex,imgFile)
                })
            }
            mLaunchList.add(takePhotoJob)
            // Each job removes itself when it finishes, so onCleared only has to cancel jobs that
            // are still running.
            takePhotoJob.invokeOnCompletion {
                mLaunchList.remove(takePhotoJob)
            }
        } catch (e: Exception) {
            loge("图片压缩异常$e")
            e.printStackTrace()
        }
    }


    /**
     * selectImgIndex is the caller's index, carried unchanged through both compression passes so
     * observers can match the result to its image.
     */
    data class PhotoInfo(val selectImgIndex: Int,var file: File?)

    /**
     *  压缩图片
     */
    internal fun compressFile(selectImgIndex: Int,imgFile:File) {
        Luban.with(applicationContext)
            .load(imgFile)
            .ignoreBy(50)
            .setCompressListener(object : OnCompressListener {
                override fun onSuccess(file: File?) {
                    // The file name comes from the current time in milliseconds, so each capture
                    // gets its own file in the external cache directory.
                    val resultFile= File(applicationContext.externalCacheDir, "${System.currentTimeMillis()}.jpg")
                    file?.path?.let {
                        // Decodes Luban's output to a Bitmap and writes it into resultFile; if
                        // decoding returns null, nothing is written.
                        var bitmap=BitmapFactory.decodeFile(it)
                        bitmap?.let {bit ->
                            FileUtils.bitmap2File(bit,resultFile)
                        }
                    }

                    file?.let {
                        compressFileEnd(selectImgIndex,resultFile)
                    }
                }

                override fun onStart() {
                }

                override fun onError(e: Throwable?) {
                }
            }).launch()
    }

    // 二次压缩后发布结果
    private fun compressFileEnd(selectImgIndex: Int,imgFile:File){
        Luban.with(applicationContext)
            .load(imgFile)
            .ignoreBy(50)
            .setCompressListener(object : OnCompressListener {
                override fun onSuccess(file: File?) {
                 _mPhotoInfo.postValue(PhotoInfo(selectImgIndex,file))
                }

                override fun onStart() {
                }

                override fun onError(e: Throwable?) {
                }
            }).launch()
    }

}

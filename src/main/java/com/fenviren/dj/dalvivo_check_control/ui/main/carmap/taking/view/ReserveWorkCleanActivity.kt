/*
 * Collects five cleaning photos for one task and uploads their paths. Each image slot launches the
 * camera screen with a copy of the slot map and its own slot number; the camera sends back a whole
 * map, which replaces mCleanMap and redraws the images. mCleanMap is filled with null keys in
 * initData and must exist before any tap or result. The finish button checks that every slot has a
 * value, then hands the paths to the view model, whose state stream shows progress and closes the
 * screen on success.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.SerializableMap
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.glide.extra.loadPhoto
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.camera.view.CameraActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.viewmodel.TakingCarViewModel
import kotlinx.android.synthetic.main.activity_reserve_work_clean.*

class ReserveWorkCleanActivity : BaseMVVMActivity<TakingCarViewModel>(),
    View.OnClickListener {

    companion object {
        /**
         * Links the camera launch in startTakePhoto to its handling in onActivityResult.
         */
        const val REQUEST_CODE_TAKE_PHOTO = 0X12

        const val CAR_LEFT = 1
        const val CAR_RIGHT = 2
        const val CAR_INNER = 3
        const val CAR_WATER_CUP = 4
        const val CAR_REAR_SEAT = 5

        /**
         * Sets the keys mCleanMap starts with and, through its size of five, how many photos the
         * finish button requires.
         */
        val mCleanArray = intArrayOf(CAR_LEFT, CAR_RIGHT, CAR_INNER, CAR_WATER_CUP, CAR_REAR_SEAT)
    }

    // Read from the launching intent's "taskNo" extra and sent with the upload.
    private val mTaskNo by extraDelegate("taskNo", "")
    // Keys are the slot constants; values stay null until the camera returns a photo path.
    private var mCleanMap = hashMapOf<Int, Any?>()

    override fun providerVMClass() = TakingCarViewModel::class.java

    override fun getLayoutId() = R.layout.activity_reserve_work_clean

    override fun onDestroy() {
        super.onDestroy()
        mCleanMap.clear()
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
    }

    override fun loadData() {

    }

    override fun initData() {
        super.initData()
        tv_title.text = "清洁整备拍照"
        tv_transfer.visibility = View.GONE

        initCleanMap()
    }

    override fun initListener() {
        super.initListener()
        btn_finish_clean.clickWithTrigger {
            // A null value becomes "null", which fails both tests, so only filled slots count;
            // with one slot still empty, 4 < 5 and the toast is shown.
            val allPhotoList = mCleanMap.filterValues { it.toString().endsWith(".jpg") || it != null }
            if (allPhotoList.size < mCleanArray.size) {
                toast("请先完成拍照!")
                return@clickWithTrigger
            }

            finishCleanPhoto()
        }

        iv_left_after.setOnClickListener(this)
        iv_right_after.setOnClickListener(this)
        iv_dash_board.setOnClickListener(this)
        iv_water_cup.setOnClickListener(this)
        iv_car_rear_seat.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Only the five registered image views reach here, so the else branch stands for the rear
        // seat view.
        val position = when (v.id) {
            R.id.iv_left_after -> CAR_LEFT
            R.id.iv_right_after -> CAR_RIGHT
            R.id.iv_dash_board -> CAR_INNER
            R.id.iv_water_cup -> CAR_WATER_CUP
            else -> CAR_REAR_SEAT
        }

        startTakePhoto(position)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.mCarState?.observe(this, Observer<State> {
            when (it) {
                is LoadingState -> showLoading(getString(it.resId))
                is LoadedState -> dismissLoading()
                is TakingCarViewModel.FinishReserveCleanPhotoState -> {
                    // The result is compared with true, so a null result is reported as a failure.
                    if (it.result == true) {
                        toast("上传成功!")
                        finish()
                    } else toast("上传失败!")
                }
                is ErrorState -> toast(it.errorMsg)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK change nothing, so every slot keeps its current image.
        if (resultCode == Activity.RESULT_OK) when (requestCode) {
            REQUEST_CODE_TAKE_PHOTO -> {
                val photoInfoBundle = data?.getBundleExtra("photoInfo")
                val serializableMap = photoInfoBundle?.getSerializable("photoMap") as? SerializableMap
                // A missing bundle, map or SerializableMap ends the handling without touching the
                // views.
                val map = serializableMap?.map ?: return
                // A differing map replaces ours and redraws every filled slot; then every empty
                // slot, such as the tapped one when the camera was closed, gets its default image.
                if (mCleanMap != map) {
                    mCleanMap = map
                    loadCleanPhoto()
                }
                resetNullValueView()
            }
        }
    }

    private fun initCleanMap() {
        mCleanArray.forEach { mCleanMap[it] = null }
    }

    // Puts the default image back on every slot that has no photo yet
    private fun resetNullValueView() {
        for (key in mCleanMap.keys) {
            if (mCleanMap[key] != null) continue
            val view = when (key) {
                CAR_LEFT -> iv_left_after
                CAR_RIGHT -> iv_right_after
                CAR_INNER -> iv_dash_board
                CAR_WATER_CUP -> iv_water_cup
                else -> iv_car_rear_seat
            }

            // With no path given, loadPhoto puts the slot's default image back.
            view.loadPhoto(this)
        }
    }

    private fun startTakePhoto(photoIndex: Int) {
        val serializableMap = SerializableMap()
        // HashMap(...) makes a new map holding the same entries, so the change below does not
        // reach mCleanMap.
        val photoMap = HashMap(mCleanMap)
        serializableMap.map = photoMap
        // The slot is cleared only in the copy sent to the camera; our own map keeps its
        // current photo if the camera is cancelled.
        photoMap[photoIndex] = null

        val args = Bundle()
        args.putSerializable("photoMap", serializableMap)
        // Tells the camera screen which key of the sent map to fill.
        args.putInt("photoIndex", photoIndex)
        args.putString("photoSource", "cleanReserve")
        val intent = Intent(this, CameraActivity::class.java)
        intent.putExtra("photoInfo", args)
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO)
    }

    private fun loadCleanPhoto() {
        for (key in mCleanMap.keys) {
            val any = mCleanMap[key] ?: continue
            // Each stored value must be a path String; any other type makes this cast throw.
            any as String

            when (key) {
                CAR_LEFT -> iv_left_after.loadPhoto(any, this)
                CAR_RIGHT -> iv_right_after.loadPhoto(any, this)
                CAR_INNER -> iv_dash_board.loadPhoto(any, this)
                CAR_WATER_CUP -> iv_water_cup.loadPhoto(any, this)
                else -> iv_car_rear_seat.loadPhoto(any, this)
            }
        }
    }

    private fun finishCleanPhoto() {
        // Every value is turned into its string form, in the map's iteration order, and sent with
        // the task number.
        val pathArray = mCleanMap.values.map { it.toString() }.toMutableList()
        mViewModel?.finishReserveCleanPhoto(mTaskNo, pathArray)
    }
}

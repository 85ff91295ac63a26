/*
 * Extension functions for the before-clean and after-clean fragments that launch the camera for
 * one photo slot, fill the five photo views from a bean, and reload views whose slot is empty.
 * Each fragment keeps two maps keyed by the CleanActivity slot constants: mClean…Map holds the
 * value recorded per slot and goes to the camera inside a SerializableMap, while mClean…LocalMap,
 * when it has an entry for a slot, supplies the image shown in place of the bean's value.
 * startTakePhoto sets its slot to null before launching, and resetNullValueView reloads every view
 * whose slot is still null. The camera result goes to the host activity under
 * REQUEST_CODE_TAKE_PHOTO, not to the fragment.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.view

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.SerializableMap
import com.fenviren.dj.dalvivo_check_control.common.glide.extra.loadPhoto
import com.fenviren.dj.dalvivo_check_control.ui.main.camera.view.CameraActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.model.CleanAfterPhotoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.model.CleanBeforePhotoBean

/**
 * The SerializableMap is given the fragment's own map reference, so the null written on the next
 * line is part of the map being sent.
 */
fun CleanBeforeFragment.startTakePhoto(photoIndex: Int) {
    val photoInfo = SerializableMap()
    photoInfo.map = mCleanBeforeMap
    // Until later code stores a value for this slot, it stays null, and resetNullValueView treats
    // it as empty.
    mCleanBeforeMap.put(photoIndex, null)
    // With a safe call, a detached fragment launches nothing, and requireContext() is then never
    // evaluated.
    activity?.startActivityForResult(Intent(requireContext(), CameraActivity::class.java).putExtra("photoInfo", Bundle().apply {
        putSerializable("photoMap", photoInfo)
        putInt("photoIndex", photoIndex)
        // This source string is the only extra that differs from the after-clean version.
        putString("photoSource", "cleanBefore")
    }), CleanActivity.REQUEST_CODE_TAKE_PHOTO)
}

/**
 * Only non-null bean fields are handled; a null field leaves both its view and its map entry
 * unchanged. view!! throws if the fragment has no view yet or its view was destroyed.
 */
fun CleanBeforeFragment.showCleanBeforePhoto(cleanBeforePhotoBean: CleanBeforePhotoBean) {
    if (cleanBeforePhotoBean.beforeCleanLeftfront != null) {
        // A local entry wins for display only: if mCleanBeforeMap's local counterpart has a
        // CAR_LEFT entry, its toString() is loaded, yet the map below still records
        // beforeCleanLeftfront.
        view!!.findViewById<ImageView>(R.id.iv_left_before).loadPhoto(
                mCleanBeforeLocalMap.get(CleanActivity.CAR_LEFT)?.toString() ?: cleanBeforePhotoBean.beforeCleanLeftfront, this)
        mCleanBeforeMap.put(CleanActivity.CAR_LEFT, cleanBeforePhotoBean.beforeCleanLeftfront)
    }
    if (cleanBeforePhotoBean.beforeCleanRightBehind != null) {
        view!!.findViewById<ImageView>(R.id.iv_right_before).loadPhoto(
                mCleanBeforeLocalMap.get(CleanActivity.CAR_RIGHT)?.toString() ?: cleanBeforePhotoBean.beforeCleanRightBehind, this)
        mCleanBeforeMap.put(CleanActivity.CAR_RIGHT, cleanBeforePhotoBean.beforeCleanRightBehind)
    }
    if (cleanBeforePhotoBean.beforeCleanDriverSeat != null) {
        // The CAR_INNER slot pairs the driver seat field with the iv_dash_board view.
        view!!.findViewById<ImageView>(R.id.iv_dash_board).loadPhoto(
                mCleanBeforeLocalMap.get(CleanActivity.CAR_INNER)?.toString() ?: cleanBeforePhotoBean.beforeCleanDriverSeat, this)
        mCleanBeforeMap.put(CleanActivity.CAR_INNER, cleanBeforePhotoBean.beforeCleanDriverSeat)
    }
    if (cleanBeforePhotoBean.beforeCleanFrontSeat != null) {
        // The CAR_WATER_CUP slot pairs the front seat field with the iv_water_cup view.
        view!!.findViewById<ImageView>(R.id.iv_water_cup).loadPhoto(
                mCleanBeforeLocalMap.get(CleanActivity.CAR_WATER_CUP)?.toString() ?: cleanBeforePhotoBean.beforeCleanFrontSeat, this)
        mCleanBeforeMap.put(CleanActivity.CAR_WATER_CUP, cleanBeforePhotoBean.beforeCleanFrontSeat)
    }
    if (cleanBeforePhotoBean.beforeCleanCarRearSeat != null) {
        view!!.findViewById<ImageView>(R.id.iv_car_rear_seat).loadPhoto(
                mCleanBeforeLocalMap.get(CleanActivity.CAR_REAR_SEAT)?.toString() ?: cleanBeforePhotoBean.beforeCleanCarRearSeat, this)
        mCleanBeforeMap.put(CleanActivity.CAR_REAR_SEAT, cleanBeforePhotoBean.beforeCleanCarRearSeat)
    }
}

/**
 * Same flow as the before-clean version, using the after-clean map and the "cleanAfter" source.
 */
fun CleanAfterFragment.startTakePhoto(photoIndex: Int) {
    val photoInfo = SerializableMap()
    photoInfo.map = mCleanAfterMap
    mCleanAfterMap.put(photoIndex, null)

    activity?.startActivityForResult(Intent(requireContext(), CameraActivity::class.java).putExtra("photoInfo", Bundle().apply {
        putSerializable("photoMap", photoInfo)
        putInt("photoIndex", photoIndex)
        putString("photoSource", "cleanAfter")
    }), CleanActivity.REQUEST_CODE_TAKE_PHOTO)
}

/**
 * Mirrors showCleanBeforePhoto with the after-clean fields, views and maps; the same slot-to-field
 * pairings apply.
 */
fun CleanAfterFragment.showCleanAfterPhoto(cleanAfterPhotoBean: CleanAfterPhotoBean) {
    if (cleanAfterPhotoBean.afterCleanLeftfront != null) {
        view!!.findViewById<ImageView>(R.id.iv_left_after).loadPhoto(
                mCleanAfterLocalMap.get(CleanActivity.CAR_LEFT)?.toString() ?: cleanAfterPhotoBean.afterCleanLeftfront, this)
        mCleanAfterMap.put(CleanActivity.CAR_LEFT, cleanAfterPhotoBean.afterCleanLeftfront)
    }
    if (cleanAfterPhotoBean.afterCleanRightBehind != null) {
        view!!.findViewById<ImageView>(R.id.iv_right_after).loadPhoto(
                mCleanAfterLocalMap.get(CleanActivity.CAR_RIGHT)?.toString() ?: cleanAfterPhotoBean.afterCleanRightBehind, this)
        mCleanAfterMap.put(CleanActivity.CAR_RIGHT, cleanAfterPhotoBean.afterCleanRightBehind)
    }
    if (cleanAfterPhotoBean.afterCleanDriverSeat != null) {
        view!!.findViewById<ImageView>(R.id.iv_dash_board_after).loadPhoto(
                mCleanAfterLocalMap.get(CleanActivity.CAR_INNER)?.toString() ?: cleanAfterPhotoBean.afterCleanDriverSeat, this)
        mCleanAfterMap.put(CleanActivity.CAR_INNER, cleanAfterPhotoBean.afterCleanDriverSeat)
    }
    if (cleanAfterPhotoBean.afterCleanFrontSeat != null) {
        view!!.findViewById<ImageView>(R.id.iv_water_cup_after).loadPhoto(
                mCleanAfterLocalMap.get(CleanActivity.CAR_WATER_CUP)?.toString() ?: cleanAfterPhotoBean.afterCleanFrontSeat, this)
        mCleanAfterMap.put(CleanActivity.CAR_WATER_CUP, cleanAfterPhotoBean.afterCleanFrontSeat)
    }
    if (cleanAfterPhotoBean.afterCleanCarRearSeat != null) {
        view!!.findViewById<ImageView>(R.id.iv_car_rear_seat_after).loadPhoto(
                mCleanAfterLocalMap.get(CleanActivity.CAR_REAR_SEAT)?.toString() ?: cleanAfterPhotoBean.afterCleanCarRearSeat, this)
        mCleanAfterMap.put(CleanActivity.CAR_REAR_SEAT, cleanAfterPhotoBean.afterCleanCarRearSeat)
    }
}


/**
 * Walks every key in the map and reloads the view only for keys whose value is null, using the
 * one-argument loadPhoto overload. Keys with a value keep their current image.
 */
fun CleanBeforeFragment.resetNullValueView() {
    for (key in mCleanBeforeMap.keys) {
        if (mCleanBeforeMap.get(key) == null) {
            when (key) {
                CleanActivity.CAR_LEFT -> {
                    view!!.findViewById<ImageView>(R.id.iv_left_before).loadPhoto(this)
                }
                CleanActivity.CAR_RIGHT -> {
                    view!!.findViewById<ImageView>(R.id.iv_right_before).loadPhoto(this)
                }
                CleanActivity.CAR_INNER -> {
                    view!!.findViewById<ImageView>(R.id.iv_dash_board).loadPhoto(this)
                }
                CleanActivity.CAR_WATER_CUP -> {
                    view!!.findViewById<ImageView>(R.id.iv_water_cup).loadPhoto(this)
                }
                else -> {
                    // Any key other than the four named constants lands here, so CAR_REAR_SEAT and
                    // any unexpected key both reload the rear-seat view.
                    view!!.findViewById<ImageView>(R.id.iv_car_rear_seat).loadPhoto(this)
                }
            }
        }
    }
}

/**
 * Mirrors the before-clean reset with the after-clean map and view ids, including the catch-all
 * branch for the rear-seat view.
 */
fun CleanAfterFragment.resetNullValueView() {
    for (key in mCleanAfterMap.keys) {
        if (mCleanAfterMap.get(key) == null) {
            when (key) {
                CleanActivity.CAR_LEFT -> {
                    view!!.findViewById<ImageView>(R.id.iv_left_after).loadPhoto(this)
                }
                CleanActivity.CAR_RIGHT -> {
                    view!!.findViewById<ImageView>(R.id.iv_right_after).loadPhoto(this)
                }
                CleanActivity.CAR_INNER -> {
                    view!!.findViewById<ImageView>(R.id.iv_dash_board_after).loadPhoto(this)
                }
                CleanActivity.CAR_WATER_CUP -> {
                    view!!.findViewById<ImageView>(R.id.iv_water_cup_after).loadPhoto(this)
                }
                else -> {
                    view!!.findViewById<ImageView>(R.id.iv_car_rear_seat_after).loadPhoto(this)
                }
            }
        }
    }
}

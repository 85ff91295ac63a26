/*
 * Extension functions on RescuingCarActivity that fill the rescue screen from a RescueInfo, keep
 * the car and parking markers on the map, and hand rescue photos to the camera screen.
 * setRescueInfo clears the map and stores the task fields in the activity. It fills the views,
 * restarts the shared timer, places the car marker and then calls handleRescuingParkingInfo. That
 * call disables the return-car button and adds the parking marker. Each marker is cleared before
 * it is re-added. startTakePhoto sends mRescuePhotoMap to CameraActivity, and getPathList checks
 * that map before its paths are used.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.view

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import com.amap.api.maps.model.LatLng
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.RescueStatusEnum
import com.fenviren.dj.dalvivo_check_control.bean.SerializableMap
import com.fenviren.dj.dalvivo_check_control.common.extra.addRescueCarMarker
import com.fenviren.dj.dalvivo_check_control.common.extra.addRescuingParkingMarker
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarDeviceStatusColor
import com.fenviren.dj.dalvivo_check_control.common.extra.showWorkPointsDesc
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.map.GeocodeSearchUtils
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.ui.main.camera.view.CameraActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.CarInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.RescueInfo
import kotlinx.android.synthetic.main.activity_rescuing_car.*

fun RescuingCarActivity.handleHelpReturnCarView() {
    // Turns the return-car control into a fixed "returned" label so it cannot be tapped again once
    // a return parking spot is known.
    ll_help_return_car.apply {
        isEnabled = false
        isClickable = false
    }
    iv_help_return_car.visibility = View.GONE
    tv_help_return_car.setTextColor(ContextCompat.getColor(this, R.color.cB6B9BE))
    tv_help_return_car.text = "已还车"
}

/**
 * 展示还车车位
 */
fun RescuingCarActivity.handleRescuingParkingInfo(rescueInfo: RescueInfo) {
    // Without a return parking id, the button stays enabled and no parking marker is drawn.
    rescueInfo.returnParkingId ?: return
    handleHelpReturnCarView()
    // The old marker is removed first, so repeated calls do not stack markers.
    clearRescuingParkingMarker()
    mRescuingParkingMarker = mAMap.addRescuingParkingMarker(this, rescueInfo)
}

/**
 * 展示救援信息
 */
fun RescuingCarActivity.setRescueInfo(rescueInfo: RescueInfo) {
    mAMap.clear()
    guide_rescue.visibility = View.VISIBLE
    mTaskType = rescueInfo.taskType
    // mCarInfo holds a JSON string of the car id, plate and parking name, not a bean.
    mCarInfo = GsonUtils.toJson(CarInfoBean(rescueInfo.carId, rescueInfo.plateNum, rescueInfo.parkingName))
    mCarId = rescueInfo.carId
    //车位坐标
    mParkingLatLng = LatLng(rescueInfo.lat, rescueInfo.lon)
    mUserInfoPair = Pair(rescueInfo.userName, rescueInfo.userSim)

    // The lookup answers through a callback, so mParkingAddress is only set once that callback has
    // run.
    GeocodeSearchUtils.queryLocation(this, rescueInfo.lat, rescueInfo.lon) {
        tv_parking_name.text = it
        mParkingAddress = tv_parking_name.getTextContent()
    }
    tv_title.text = "${rescueInfo.plateNum} ${getXMLString(R.string.rescuing_car)}"
    tv_parking_type.setTypeText(getXMLString(R.string.work_rescue))

    tv_parking_address.visibility = View.VISIBLE
    tv_parking_address.text = rescueInfo.parkingName

    tv_plate_num.text = rescueInfo.plateNum
    tv_car_type.text = rescueInfo.carTypeName
    tv_car_info.text = "${rescueInfo.onLineName}·${rescueInfo.stopReason}"
    tv_car_info.setCarDeviceStatusColor(rescueInfo.onLineName)
    tv_parking_time.text = "${rescueInfo.power}·续航${rescueInfo.remainMileage}·" +
            "停车${rescueInfo.parkingTimeDesc}·电瓶${rescueInfo.voltageDesc}"
    tv_car_desc.text = rescueInfo.taskTypeDesc

    // A null or 0.0 score hides the points row, while a score of 2.5 shows it with "2.5".
    if (rescueInfo.score == null || rescueInfo.score == 0.0) {
        tv_rescue_point_info.visibility = View.GONE
    } else {
        tv_rescue_point_info.setText(R.string.work_rescue)
        tv_rescue_point_info.visibility = View.VISIBLE
        tv_rescue_point_info.showWorkPointsDesc(rescueInfo.score.toString())
    }

    // An ORDERING task shows the take-photo button and the remote option, and every other status
    // shows the end button.
    if (rescueInfo.taskStatus == RescueStatusEnum.ORDERING.workStatus) {
        //展示拍照界面
        btn_rescue.setText(R.string.rescuing_car_take_photo)
        tv_rescue_car_remotely.visibility = View.VISIBLE
    } else {
        btn_rescue.setText(R.string.rescuing_car_end)
        tv_rescue_car_remotely.visibility = View.GONE
    }
    //展示路径
    clearRescueCarMarker()
    // mParkingLatLng was assigned just above, so this block runs and uses the parking coordinate.
    mParkingLatLng?.let {
        searchRoute(it)
        // Removing first leaves one pending tick at a time, and the first tick comes after 1000
        // ms.
        RescuingCarActivity.mTimerHandler.removeCallbacks(RescuingCarActivity.mTimerRunnable)
        RescuingCarActivity.mTimerHandler.postDelayed(RescuingCarActivity.mTimerRunnable, 1000)
        mRescueCarMarker = mAMap.addRescueCarMarker(this, it, rescueInfo.createTime, rescueInfo.taskStatus)
    }
    handleRescuingParkingInfo(rescueInfo)

    // 拦截 Marker 点击
    mAMap.setOnMarkerClickListener { true }
}

/**
 * 移除车辆Marker
 */
fun RescuingCarActivity.clearRescueCarMarker() {
    mRescueCarMarker?.apply {
        hideInfoWindow()
        // The icon bitmap is recycled before removal, so this marker must not be shown again.
        options.icon?.recycle()
        remove()
    }
}

/**
 * 移除车位Marker
 */
fun RescuingCarActivity.clearRescuingParkingMarker() {
    mRescuingParkingMarker?.apply {
        hideInfoWindow()
        options.icon?.recycle()
        remove()
    }
}

/**
 * 点击拍照
 */
fun RescuingCarActivity.startTakePhoto(photoIndex: Int) {

    // The photo map is prepared before it is wrapped, so the camera screen receives the current
    // entries.
    initRescuePhotoMap()

    val serializableMap = SerializableMap()
    serializableMap.map = mRescuePhotoMap
    val bundle = Bundle()
    bundle.putSerializable("photoMap", serializableMap)
    bundle.putInt("photoIndex",photoIndex)
    bundle.putString("photoSource","rescue")
    val intent = Intent(this@startTakePhoto, CameraActivity::class.java)
    // The three values travel in one bundle under "photoInfo". The result comes back with
    // REQUEST_CODE_TAKE_PHOTO.
    intent.putExtra("photoInfo", bundle)
    startActivityForResult(intent, RescuingCarActivity.REQUEST_CODE_TAKE_PHOTO)
}

/**
 * 检测图片是否添加满
 */
fun RescuingCarActivity.getPathList(): MutableList<String>? {
    // At least three values must pass the filter, or the user sees a toast and the caller gets
    // null.
    val takenPhotos = mRescuePhotoMap.values.filter { it.toString().endsWith(".jpg") || it != null }
    if (takenPhotos.size < 3) {
        toast("请拍完三张照片")
        return null
    }
    // Returns the string form of every value in the map's iteration order.
    return mRescuePhotoMap.values.map { it.toString() }.toMutableList()
}

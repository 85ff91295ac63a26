/*
 * Extension functions that fill TakingCarActivity's car-detail map screen for the car passed to
 * setCarInfo, which clears the per-car fields and then picks one of two paths by car status. The
 * taking path draws the car's parking boundary, a route and a car marker with an optional
 * countdown. The operating path fills the work list, reward parking markers and charging controls,
 * and registers a location listener that picks a return parking when the user enters one of the
 * drawn parking areas. mReturnCarParkingId, mLastReturnCarParkingId, mParkingCarMarker and
 * mAssignTransferParkingId are shared by the marker, location and work-list handlers, and
 * showNearParkingInfo reads them to choose the label and whether tv_transfer shows. Charging flows
 * from setRefreshCarInfo through setChargingSwitchStatus and setChargingStatus to
 * handleChargingStatus, and the bonus countdown timer is always cancelled before a new one starts.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view

import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polygon
import com.google.gson.Gson
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.WorkStatusEnum
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeEnum
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeStatusEnum
import com.fenviren.dj.dalvivo_check_control.common.extra.addCarMarker
import com.fenviren.dj.dalvivo_check_control.common.extra.addCarParkingMarkers
import com.fenviren.dj.dalvivo_check_control.common.extra.addParkingCircleBar
import com.fenviren.dj.dalvivo_check_control.common.extra.addParkingPolyBar
import com.fenviren.dj.dalvivo_check_control.common.extra.checkPermissions
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.getCarCount
import com.fenviren.dj.dalvivo_check_control.common.extra.getPowerName
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarDeviceStatusColor
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarStatusColor
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarWorkListView
import com.fenviren.dj.dalvivo_check_control.common.extra.setOperatingPowerName
import com.fenviren.dj.dalvivo_check_control.common.extra.showCarParkingMarkerPop
import com.fenviren.dj.dalvivo_check_control.common.extra.startActivity
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.reward.view.RewardParkingActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.ChargingStatusEnum
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.view.ChargingStationActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.check.view.CheckCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.view.CleanActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.CarInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.view.OilStationsActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.CarChargingStatusBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.CarChargingSwitchStatusBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.NearParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.TakingCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.near.view.NearParkingDetailActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.model.WorkDescInfo
import com.fenviren.dj.dalvivo_check_control.widget.BonusTimerCount
import com.fenviren.dj.dalvivo_check_control.widget.ParkingTypeTextView
import com.fenviren.dj.dalvivo_check_control.widget.PopWorkTimerCount
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog

/**
 * Every per-car field and view is reset first, so nothing from a car shown earlier can leak into
 * this one. Only a carStatus equal to ORDERING takes the taking path; any other value takes the
 * operating path. On that path showNearParkingInfo() runs with its defaults while
 * mReturnCarParkingId and mAssignTransferParkingId are already null, so it blanks the near-parking
 * texts and hides tv_transfer before the operating view is shown.
 */
fun TakingCarActivity.setCarInfo(takingCarBean: TakingCarBean, carStatus: Int) {
    mClickCarParkingId = null
    mReturnCarParkingId = null
    mLastReturnCarParkingId = null
    mAssignTransferParkingId = null
    mCarLatLng = null
    mAssignTransferWorkInfoList = null
    mCarWorkList = null
    cancelBonusCountDownTimer()
    clearTakingCarView()
    clearCarInfoView()
    // Stores a JSON snapshot of the car id, plate, parking name and work number in mCarInfo.
    mCarInfo = GsonUtils.toJson(CarInfoBean(takingCarBean.carId, takingCarBean.plateNum, takingCarBean.parkingName, takingCarBean.workNo))
    if (carStatus == WorkStatusEnum.ORDERING.workStatus) {
        hideOperatingCarView()
        setTakingCarInfo(takingCarBean)
    } else {
        showNearParkingInfo()
        showOperatingCarView()
        setOperatingCarInfo(takingCarBean)
        // The listener reads mParkingPolygonBarList and mParkingCircleBarList, which
        // setOperatingCarInfo hands to addCarParkingMarkers through the getParkingPolyBar and
        // getParkingCircleBar callbacks.
        initLocationListener()
        moveToUserLatLng()
    }
}

/**
 * Fills the taking layout, work list, parking boundary, route and car marker for a car that is
 * still being ordered, and records the car's parking as mClickCarParkingId for the parking-name
 * click.
 */
private fun TakingCarActivity.setTakingCarInfo(takingCarBean: TakingCarBean) {
    checkShowIdleParkingMap(takingCarBean.carId, takingCarBean.parkingId)
    mClickCarParkingId = takingCarBean.parkingId
    mAssignTransferWorkInfoList = takingCarBean.listParkings
    findViewById<TextView>(R.id.tv_title).text = "${takingCarBean.plateNum}· ${getXMLString(R.string.taking_car)}"
    findViewById<ParkingTypeTextView>(R.id.tv_parking_type).setTypeText(takingCarBean.parkingKindName ?: "")
    findViewById<TextView>(R.id.tv_parking_name).text = takingCarBean.parkingName
    // When substateName contains the tested substring, the stop reason is left out of the info
    // line. Both forms end with a trailing '·'.
    val carInfo = if (takingCarBean.substateName.contains("待租")) {
        "${takingCarBean.carTypeName}·${takingCarBean.onLineName}·"
    } else {
        "${takingCarBean.carTypeName}·${takingCarBean.onLineName}·${takingCarBean.stopReason}·"
    }
    findViewById<TextView>(R.id.tv_car_info).text = carInfo
    findViewById<TextView>(R.id.tv_car_info).setCarDeviceStatusColor(takingCarBean.onLineName)
    findViewById<TextView>(R.id.tv_car_sub_status).text = takingCarBean.substateName
    findViewById<TextView>(R.id.tv_car_sub_status).setCarStatusColor()
    findViewById<TextView>(R.id.tv_parking_time).text = "${takingCarBean.powerName.getPowerName(takingCarBean.energy)}·续航${takingCarBean.remainMileage}·停车${takingCarBean.parkingTimeDesc}·电瓶${takingCarBean.voltageDesc}"
    // True only when at least one task is a RESERVE_TRANSFER. A null task list gives false,
    // because this?.isNotEmpty() == true is then false.
    mExistReserveWork = takingCarBean.taskSimpleInfoList?.filter { it.childTaskType == WorkTypeEnum.RESERVE_TRANSFER.typeKey }.run {
        if (this?.isNotEmpty() == true) true else false
    }
    // hideOperatingCarView has just hidden tv_transfer, so this check decides the final
    // visibility: it stays hidden only when an ACTIVITY_RESERVE_TRANSFER task exists.
    if (takingCarBean.taskSimpleInfoList?.filter { it.childTaskType == WorkTypeEnum.ACTIVITY_RESERVE_TRANSFER.typeKey }.run {
        if (this?.isNotEmpty() == true) true else false
    }) {
        findViewById<TextView>(R.id.tv_transfer).visibility = View.GONE
    } else {
        findViewById<TextView>(R.id.tv_transfer).visibility = View.VISIBLE
    }
    setCarWorkListView(findViewById(R.id.recycler_view_work), takingCarBean.taskSimpleInfoList)
    showReserveWorkCountdownView(takingCarBean.carId, takingCarBean.taskSimpleInfoList)
    // The parking point comes from the bean's lat/lon, and each falls back to 0.0 when absent. The
    // car marker below uses the same two fields.
    mParkingLatLng = LatLng(takingCarBean.lat ?: 0.0, takingCarBean.lon ?: 0.0)
    mParkingAddress = takingCarBean.parkingName
    // A null radius means a polygon area: points is used when present, otherwise outPoints. If
    // both are null, an empty point list is passed. A non-null radius draws a circle around
    // mParkingLatLng instead.
    if (takingCarBean.radius == null) {
        val parkingPoints = arrayListOf<LatLng>()
        if (takingCarBean.points != null) {
            takingCarBean.points?.forEach {
                parkingPoints.add(LatLng(it.lat, it.lon))
            }
        } else {
            takingCarBean.outPoints?.forEach {
                parkingPoints.add(LatLng(it.lat, it.lon))
            }
        }
        mAMap.addParkingPolyBar(this, parkingPoints)
    } else {
        mAMap.addParkingCircleBar(this, mParkingLatLng!!, takingCarBean.radius!!)
    }
    searchRoute(mParkingLatLng!!)
    val carLatLng = LatLng(takingCarBean.lat ?: 0.0, takingCarBean.lon ?: 0.0)
    // Marker choice: a known parkingFloor uses the position-info marker with the current
    // mTimerCount. A countdown with no RESERVE_TRANSFER task creates a new PopWorkTimerCount; for
    // example, countdown 300 gives 300000 ms ticking every 1000 ms. Every other case passes
    // mTimerCount unchanged.
    mCarMarker = if (takingCarBean.carPositionInfo?.parkingFloor != null) {
        mAMap.addCarMarker(this, carLatLng, mTimerCount, takingCarBean.carPositionInfo) {}
    } else if (takingCarBean.countdown != null) {
        // isNullOrEmpty on the filter result treats a null task list the same as having no reserve
        // transfer task.
        if (takingCarBean.taskSimpleInfoList?.filter { it.childTaskType == WorkTypeEnum.RESERVE_TRANSFER.typeKey }.isNullOrEmpty()) {
            mTimerCount = PopWorkTimerCount(takingCarBean.countdown!!.toLong() * 1000, 1000)
            // Close the page once the pickup countdown runs out while the order is still pending
            mAMap.addCarMarker(this, carLatLng, mTimerCount!!) {
                // mCarStatus is read when the timer fires, not when the marker is built, so the
                // page only closes if the car is still in the ordering state at that moment.
                if (takingCarBean.countdown != null && mCarStatus == WorkStatusEnum.ORDERING.workStatus) {
                    finish()
                }
            }
        } else {
            mAMap.addCarMarker(this, carLatLng, mTimerCount) {}
        }
    } else {
        mAMap.addCarMarker(this, carLatLng, mTimerCount) {}
    }
}

/**
 * Switches to the taking layout: hides the operating stub, the menu icons and the call icon, and
 * shows the big take-car button. tv_transfer is given the cancel text while hidden;
 * setTakingCarInfo decides later whether it appears. A parking-name click does nothing while
 * mClickCarParkingId is null.
 */
private fun TakingCarActivity.hideOperatingCarView() {
    viewStubOperating.visibility = View.GONE
    findViewById<ImageView>(R.id.iv_more).visibility = View.GONE
    findViewById<ImageView>(R.id.iv_upload).visibility = View.GONE
    findViewById<ImageView>(R.id.iv_find_car).setBackgroundResource(0)
    viewStubTaking.visibility = View.VISIBLE
    findViewById<TextView>(R.id.tv_transfer).visibility = View.GONE
    findViewById<ConstraintLayout>(R.id.cl_take_car).visibility = View.GONE
    findViewById<ConstraintLayout>(R.id.cl_take_car_big).visibility = View.VISIBLE
    findViewById<TextView>(R.id.tv_transfer).text = getString(R.string.taking_car_cancel)
    findViewById<Button>(R.id.btn_take_car).text = getString(R.string.take_car)
    findViewById<Button>(R.id.btn_take_car_big).text = getString(R.string.take_car)
    findViewById<TextView>(R.id.tv_change_car_tips).visibility = View.GONE
    findViewById<ImageView>(R.id.iv_call).visibility = View.GONE
    findViewById<TextView>(R.id.tv_parking_name).clickWithTrigger {
        mClickCarParkingId?.run {
            startActivity<NearParkingDetailActivity>(
                "parkingId" to this
            )
        }
    }
}

/**
 * Switches to the operating layout. The charging button and its status stay hidden until
 * setChargingSwitchStatus reveals them, and the near-parking card stays hidden until a
 * showNearParkingInfo path fills it. setCarInfo has nulled mCarWorkList before this runs, so
 * setWorkListUpDownStatus() empties the adapter and hides the expand toggle.
 */
private fun TakingCarActivity.showOperatingCarView() {
    viewStubOperating.visibility = View.VISIBLE
    findViewById<ImageView>(R.id.iv_more).visibility = View.VISIBLE
    findViewById<ImageView>(R.id.iv_upload).visibility = View.VISIBLE
    findViewById<ImageView>(R.id.iv_find_car).setBackgroundResource(R.drawable.shape_vertical_layout_icons_bottom_bg)
    viewStubTaking.visibility = View.GONE
    findViewById<FrameLayout>(R.id.fl_nav_operating).visibility = View.GONE
    findViewById<FrameLayout>(R.id.fl_charging).visibility = View.GONE
    findViewById<TextView>(R.id.tv_operating_car_charging_status).visibility = View.GONE
    findViewById<ConstraintLayout>(R.id.cl_take_car).visibility = View.VISIBLE
    findViewById<ConstraintLayout>(R.id.cl_take_car_big).visibility = View.GONE
    findViewById<ConstraintLayout>(R.id.cl_near_parking_info).visibility = View.GONE
    findViewById<Button>(R.id.btn_take_car).text = getString(R.string.end_work)
    findViewById<TextView>(R.id.tv_transfer).text = getString(R.string.map_nav)
    findViewById<TextView>(R.id.tv_transfer).visibility = View.GONE
    findViewById<TextView>(R.id.tv_change_car_tips).visibility = View.GONE
    findViewById<ImageView>(R.id.iv_call).visibility = View.GONE
    findViewById<ImageView>(R.id.iv_insurance).visibility = View.VISIBLE
    setWorkListUpDownStatus()
    initOperatingCarViewListener()
}

private fun TakingCarActivity.initOperatingCarViewListener() {
    // Any child view other than tv_take_photo is treated as a transfer-target tap whose tag holds
    // a parking id. tv_take_photo is dispatched by the text it currently shows.
    mWorkTypeAdapter.setOnItemChildClickListener { adapter, view, position ->
        if (view.id != R.id.tv_take_photo) {
            // With several possible target parkings the user has to pick one in the dialog
            if (mAssignTransferWorkInfoList != null && mAssignTransferWorkInfoList!!.size > 1) {
                if (!mTipDialog.isShowing) {
                    mTipDialog.setTipType(TipPopupDialog.GRAB_TRANSFER_WORK_LIST)
                    mTipDialog.setTipsContent("该车需被调度到以下网点之一才可结束运维：")
                    mTipDialog.showSingleBtn()
                    mTipDialog.setAssignTransferWorkData(mAssignTransferWorkInfoList!!) {}
                    mTipDialog.show()
                }
                return@setOnItemChildClickListener
            }
            // The tag becomes the assigned transfer parking. getAssignTransferParkingInfo then
            // makes it the return parking and loads its details.
            val parkingId = view.tag.toString()
            mAssignTransferParkingId = parkingId
            getAssignTransferParkingInfo(parkingId)
        } else {
            val textContent = (view as TextView).getTextContent()
            when {
                textContent == getString(R.string.check) -> startActivity<CheckCarActivity>(
                    "carId" to mCarId,
                    "plateNumber" to mPlateNum
                )
                else -> {
                    val workNo = view.tag.toString()
                    // An empty adapter, a position past its end, or an empty work number in the
                    // tag ends the click without opening anything.
                    if (adapter.data.isEmpty() || position >= adapter.data.size || workNo.isEmpty()) return@setOnItemChildClickListener
                    // This cast assumes the work adapter only holds TakingCarBean.CarWorkList
                    // items.
                    val workInfo = adapter.data[position] as TakingCarBean.CarWorkList
                    // Order matters: the oil text is matched first whatever the task type, then
                    // CLEAN tasks. Every other task opens ReserveWorkCleanActivity with only the
                    // task number.
                    when {
                        textContent == getString(R.string.start_oil) -> {
                            setUMEvent("运维中的车辆详情", "加油", "点击")
                            startActivity<OilStationsActivity>(
                                "carId" to mCarId,
                                "plateNumber" to mPlateNum,
                                "taskNo" to workNo,
                                "operatorId" to workInfo.operatorId
                            )
                        }
                        workInfo.childTaskType == WorkTypeEnum.CLEAN.typeKey -> {
                            // A null cleanTimes is sent as "0" and a null lastCleanTime as an
                            // empty string.
                            startActivity<CleanActivity>(
                                "carId" to mCarId,
                                "taskNo" to workNo,
                                "cleanTimes" to (workInfo.cleanTimes ?: 0).toString(),
                                "lastCleanTime" to (workInfo.lastCleanTime ?: "").toString()
                            )
                        }
                        else -> {
                            startActivity<ReserveWorkCleanActivity>(
                                "taskNo" to workNo
                            )
                        }
                    }
                }
            }
        }
    }
    findViewById<TextView>(R.id.tv_near_parking).clickWithTrigger {
        startActivity<NearParkingDetailActivity>(
            "parkingId" to mClickCarParkingId
        )
    }
    // Flips the toggle's selected flag and passes the new value on: true expands the list, false
    // collapses it.
    findViewById<FrameLayout>(R.id.fl_up_down).clickWithTrigger {
        findViewById<TextView>(R.id.tv_up_down).isSelected = !findViewById<TextView>(R.id.tv_up_down).isSelected
        setWorkListUpDownStatus(findViewById<TextView>(R.id.tv_up_down).isSelected)
    }
    // With no known charge status the scanner opens straight away. Otherwise the status is fetched
    // again with showLoading true, so setChargingStatus goes on to handleChargingStatus.
    findViewById<FrameLayout>(R.id.fl_charging).clickWithTrigger {
        setUMEvent("运维中的车辆详情", "运维中充电", "点击")
        if (mChargingStatus == null) {
            goToScanner()
        } else {
            getChargingStatus(true)
        }
    }
}

/**
 * Asks for camera and storage permission before opening ChargingStationActivity. A null
 * mOpenChargingRemind is set to false first, so the extra is sent as "false" rather than "null".
 */
private fun TakingCarActivity.goToScanner() {
    checkPermissions(arrayOf("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"), {
        if (mOpenChargingRemind == null) {
            mOpenChargingRemind = false
        }
        startActivity<ChargingStationActivity>(
            "carId" to mCarId,
            "plateNumber" to mPlateNum,
            "openChargingRemind" to mOpenChargingRemind.toString(),
            "workNo" to mWorkNo
        )
    }, {
        // Permission denied: open the app's system settings page
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:$packageName"))
        // The flag is needed to start the settings screen as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        toast("没有权限无法正常使用哟")
    })
}

/**
 * An empty id is ignored. Otherwise the chosen target becomes the return parking and its details
 * are requested. mParkingCarMarker is cleared, which lets initAutoReturnCarParkingInfo replace the
 * choice once the user walks into another parking area.
 */
private fun TakingCarActivity.getAssignTransferParkingInfo(assignTransferParkingId: String) {
    if (assignTransferParkingId.isEmpty()) return
    showNearParkingInfo("还车点：")
    mReturnCarParkingId = assignTransferParkingId
    getNearParkingInfo(assignTransferParkingId)
    mParkingCarMarker?.hideInfoWindow()
    mParkingCarMarker = null
}

/**
 * Three states. null shows the whole list and hides the toggle (used for fewer than three tasks).
 * true shows the whole list with the collapse label. false shows the first two tasks and a label
 * with the total count; for example, five tasks show items 0 and 1 and the label names 5. With two
 * or fewer tasks in the false state the adapter is left as it is. A null mCarWorkList empties the
 * adapter first.
 */
private fun TakingCarActivity.setWorkListUpDownStatus(isOpen: Boolean? = null) {
    if (mCarWorkList == null) mWorkTypeAdapter.replaceData(arrayListOf())
    when {
        isOpen == null -> {
            mCarWorkList?.run {
                mWorkTypeAdapter.replaceData(this)
            }
            findViewById<FrameLayout>(R.id.fl_up_down).visibility = View.GONE
            findViewById<TextView>(R.id.tv_up_down).isSelected = false
        }
        isOpen -> {
            findViewById<FrameLayout>(R.id.fl_up_down).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_up_down).isSelected = true
            mCarWorkList?.run {
                mWorkTypeAdapter.replaceData(this)
            }
            findViewById<TextView>(R.id.tv_up_down).text = "收起"
        }
        else -> {
            findViewById<FrameLayout>(R.id.fl_up_down).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_up_down).isSelected = false
            // Collapsed: show only the first two work orders
            mCarWorkList?.run {
                if (this.size > 2) {
                    mWorkTypeAdapter.replaceData(subList(0, 2))
                }
                findViewById<TextView>(R.id.tv_up_down).text = "点击查看所有${size}个工单"
            }
        }
    }
}

/**
 * mCarLatLng is set only when lat is present, and lon is assumed to be present with it. The car
 * marker is added only when getPersonAnCarDistance reports the user more than 1000 m away.
 */
private fun TakingCarActivity.setOperatingCarInfo(takingCarBean: TakingCarBean) {
    setRefreshCarInfo(takingCarBean)
    mParkingLatLng = LatLng(takingCarBean.lat ?: 0.0, takingCarBean.lon ?: 0.0)
    mParkingAddress = takingCarBean.parkingName
    if (takingCarBean.lat != null) {
        mCarLatLng = LatLng(takingCarBean.lat!!, takingCarBean.lon!!)
        mShowCar = getPersonAnCarDistance(mCarLatLng!!)
        if (mShowCar) {
            addOperatingCarMarker(mCarLatLng!!)
        }
    }
    // When a reward parking list exists, the old parking markers are cleared and rebuilt. Each new
    // marker's title holds its ParkingWorkList as JSON.
    val rewardParkingList = takingCarBean.parkingDetailResponseList
    if (rewardParkingList != null) {
        clearMarkerList()
        mParkingMarkerList.addAll(mAMap.addCarParkingMarkers(this, rewardParkingList, this::getParkingPolyBar, this::getParkingCircleBar))
        // The count is greater than zero exactly when any parking has bonusFlag true, and that
        // starts the bonus countdown request.
        if (rewardParkingList.filter { it.bonusFlag == true }.run {
                if (isNotEmpty()) size else 0
            } > 0) {
            getBonusCountdown(takingCarBean.carId)
        }
        if (mParkingMarkerList.size > 0) {
            // Each bonus marker is clicked in turn through clickRewardParkingMarker, which sets
            // mParkingCarMarker every time. The last bonus marker in the list therefore ends up as
            // the selected return marker.
            mParkingMarkerList.forEach { marker ->
                val parkingInfo = Gson().fromJson(marker.title, TakingCarBean.ParkingWorkList::class.java)
                if (parkingInfo.bonusFlag == true) {
                    clickRewardParkingMarker(marker)
                }
            }
        }
    }
}

/**
 * The marker is made non-clickable, so the marker click handler never treats the car marker as a
 * parking.
 */
fun TakingCarActivity.addOperatingCarMarker(carLatLng: LatLng) {
    // Only add a marker when there is no car marker still on the map
    if (mCarMarker != null && !mCarMarker!!.isRemoved) return
    mCarMarker = mAMap.addCarMarker(this, carLatLng)
    mCarMarker?.isClickable = false
}

// True when the car is more than 1000 m away from the last known user position
fun getPersonAnCarDistance(carLatLng: LatLng): Boolean {
    // An empty stored latitude means there is no known user position, and the result is false.
    // When it is set, the longitude is expected to parse too. calculateLineDistance returns
    // metres, so 1200 m gives true and 800 m gives false.
    return if (PreferencesUtils.mLat.isNotEmpty()) {
        (AMapUtils.calculateLineDistance(LatLng(PreferencesUtils.mLat.toDouble(), PreferencesUtils.mLng.toDouble()), carLatLng) > 1000)
    } else {
        false
    }
}

/**
 * Replaces the polygon list as a whole. The location listener tests the user position against
 * these areas.
 */
fun TakingCarActivity.getParkingPolyBar(polyBar: List<Pair<TakingCarBean.ParkingWorkList, Polygon>>) {
    mParkingPolygonBarList.clear()
    mParkingPolygonBarList.addAll(polyBar)
}

/**
 * Replaces the circle list as a whole, for the same containment test.
 */
fun TakingCarActivity.getParkingCircleBar(circleBar: List<Pair<TakingCarBean.ParkingWorkList, Circle>>) {
    mParkingCircleBarList.clear()
    mParkingCircleBarList.addAll(circleBar)
}

/**
 * currentLatLng, parkingInfo and containsLatLng live in the closure and keep their values across
 * location callbacks. A fix identical to the last one is skipped. Polygons are scanned before
 * circles, and each later match overwrites parkingInfo, so the last matching area wins.
 * containsLatLng is reset on every fix, so the !! below only runs when this fix matched.
 */
fun TakingCarActivity.initLocationListener() {
    var currentLatLng: LatLng? = null
    var parkingInfo: TakingCarBean.ParkingWorkList? = null
    var containsLatLng = false
    mAMap.setOnMyLocationChangeListener {
        val lng = LatLng(it.latitude, it.longitude)
        if (currentLatLng == lng) return@setOnMyLocationChangeListener
        currentLatLng = lng
        containsLatLng = false
        mParkingPolygonBarList.forEach {
            if (it.second.contains(lng)) {
                parkingInfo = it.first
                containsLatLng = true
            }
        }
        mParkingCircleBarList.forEach {
            if (it.second.contains(lng)) {
                parkingInfo = it.first
                containsLatLng = true
            }
        }
        if (!containsLatLng) {
            notInParkingBar()
        } else {
            initAutoReturnCarParkingInfo(parkingInfo!!)
        }
    }
}

private fun TakingCarActivity.moveToUserLatLng() {
    if (PreferencesUtils.mLat.isNotEmpty()) {
        // Centre the camera below the user so the user's position sits in the upper part of the map
        val userLatLngPoint = mAMap.projection.toScreenLocation(LatLng(PreferencesUtils.mLat.toDouble(), PreferencesUtils.mLng.toDouble()))
        // Integer maths: a user at screen y = 400 gives a camera centre at y = 600, so the user
        // ends up 200 px above the centre.
        val result = mAMap.projection.fromScreenLocation(Point(userLatLngPoint.x, userLatLngPoint.y * 3 / 2))
        mAMap.animateCamera(CameraUpdateFactory.newLatLng(result))
    }
}

/**
 * Runs when the user is outside every parking area. Near-parking info is reloaded only when
 * mReturnCarParkingId differs from mLastReturnCarParkingId, so repeated fixes outside the areas do
 * not fetch again. When a marker is selected, nothing is reloaded while its info window is open. A
 * null return id is recorded as last too, but nothing is fetched for it.
 */
private fun TakingCarActivity.notInParkingBar() {
    if (mParkingCarMarker != null) {
        if (mLastReturnCarParkingId != mReturnCarParkingId && !mParkingCarMarker!!.isInfoWindowShown) {
            mLastReturnCarParkingId = mReturnCarParkingId
            mReturnCarParkingId?.run {
                showNearParkingInfo("附近：")
                getNearParkingInfo(this)
            }
        }
    } else {
        if (mLastReturnCarParkingId != mReturnCarParkingId) {
            mLastReturnCarParkingId = mReturnCarParkingId
            mReturnCarParkingId?.run {
                showNearParkingInfo("附近：")
                getNearParkingInfo(this)
            }
        }
    }
}

/**
 * Entering an area makes it the return parking, unless it already is or a selected marker's info
 * window is open. mAssignTransferParkingId is cleared so the entry label is not overridden, and
 * the entrance coordinates are used when present, otherwise the parking centre.
 */
private fun TakingCarActivity.initAutoReturnCarParkingInfo(parkingInfo: TakingCarBean.ParkingWorkList) {
    if (mReturnCarParkingId != parkingInfo.parkingId
        && (mParkingCarMarker == null || !mParkingCarMarker!!.isInfoWindowShown)
    ) {
        mAssignTransferParkingId = null
        showNearParkingInfo(
            "进入：", parkingInfo.parkingName, parkingLatLng = LatLng(
                parkingInfo.entranceLatitude?.toDouble() ?: parkingInfo.lat,
                parkingInfo.entranceLongitude?.toDouble() ?: parkingInfo.lon
            )
        )
        mReturnCarParkingId = parkingInfo.parkingId
        getNearParkingInfo(parkingInfo.parkingId)
        mParkingCarMarker?.hideInfoWindow()
        mParkingCarMarker = null
    }
}

/**
 * Returning true from the marker click handler marks the event as consumed, so the map's default
 * marker handling does not run. A marker whose latitude equals the stored user latitude is treated
 * as the user's own marker. An info-window click makes that marker mParkingCarMarker before
 * setNearParkingInfo runs, so it takes the return-point branch.
 */
fun TakingCarActivity.initMarkerClick() {
    mAMap.setOnMarkerClickListener { marker ->
        mAssignTransferParkingId = null
        // Clicks on the user's own location marker are ignored
        if (PreferencesUtils.mLat.isEmpty() || marker.position.latitude != PreferencesUtils.mLat.toDouble()) {
            mClickMarkerList.add(marker)
            setNearParkingInfo(marker)
        }
        true
    }
    mAMap.setOnInfoWindowClickListener { marker ->
        mAssignTransferParkingId = null
        mParkingCarMarker = marker
        setNearParkingInfo(marker)
    }
}

/**
 * The marker title is parsed as a ParkingWorkList. The route overlay is always cleared and redrawn
 * only for bonus parkings. Only the selected return marker updates mReturnCarParkingId and the
 * navigation target; any other marker is shown as a nearby parking with a prompt to set it as the
 * return point. Both branches then request that parking's details.
 */
fun TakingCarActivity.setNearParkingInfo(marker: Marker) {
    val parkingInfo = Gson().fromJson(marker.title, TakingCarBean.ParkingWorkList::class.java)
    clearRouteOverlay()
    if (parkingInfo.bonusFlag == true) {
        searchRoute(LatLng(parkingInfo.lat, parkingInfo.lon))
    }
    if (mParkingCarMarker == marker) {
        mReturnCarParkingId = parkingInfo.parkingId
        showNearParkingInfo(
            "还车点：", parkingInfo.parkingName, parkingLatLng = LatLng(
                parkingInfo.entranceLatitude?.toDouble() ?: parkingInfo.lat,
                parkingInfo.entranceLongitude?.toDouble() ?: parkingInfo.lon
            )
        )
        mAMap.showCarParkingMarkerPop(this, marker, "还车点")
    } else {
        showNearParkingInfo("附近：", parkingInfo.parkingName)
        mAMap.showCarParkingMarkerPop(this, marker, "点击设为还车点")
    }
    getNearParkingInfo(parkingInfo.parkingId)
}

/**
 * Keeps the label already on screen and falls back to "附近：" when it is blank, then passes it back
 * through showNearParkingInfo, which still forces the return-point label while
 * mAssignTransferParkingId is set. The two components from getCarCount are shown truncated to Int,
 * next to parkPlaceCount and superStopTop.
 */
fun TakingCarActivity.setNearParkingInfo(nearParkingBean: NearParkingBean) {
    if (findViewById<TextView>(R.id.tv_near_parking_tips).getTextContent().isEmpty()) findViewById<TextView>(R.id.tv_near_parking_tips).text = "附近："
    findViewById<ParkingTypeTextView>(R.id.tv_near_parking_type).setTypeText(nearParkingBean.parkingKindName ?: "")
    val freeSeats = Pair(nearParkingBean.useParkPlaceCount, nearParkingBean.parkPlaceCount).getCarCount()
    val parkingSpaceInfo = "停车位${freeSeats.first.toInt()}/${nearParkingBean.parkPlaceCount}·超停${freeSeats.second.toInt()}/${nearParkingBean.superStopTop}·定位${nearParkingBean.locationTime}分钟前"
    showNearParkingInfo(
        findViewById<TextView>(R.id.tv_near_parking_tips).getTextContent(),
        nearParkingBean.parkingName,
        parkingSpaceInfo,
        LatLng(
            nearParkingBean.entranceLatitude?.toDouble() ?: nearParkingBean.lat,
            nearParkingBean.entranceLongitude?.toDouble() ?: nearParkingBean.lon
        )
    )
}

/**
 * Charging fields are reset before anything else. Only energy == 1 requests the charging switch
 * status and uses the electric label; every other value uses the oil label. Both energy labels are
 * blanked first, so only one shows.
 */
fun TakingCarActivity.setRefreshCarInfo(takingCarBean: TakingCarBean) {
    mWorkNo = takingCarBean.workNo
    mBrandId = null
    mBrandCode = null
    mOpenChargingRemind = false
    if (takingCarBean.energy == 1) getChargingSwitchStatus(takingCarBean.carId)
    findViewById<TextView>(R.id.tv_title).text = "${takingCarBean.plateNum} ${getXMLString(R.string.operating_car)}"
    findViewById<TextView>(R.id.tv_operating_car_info).text = takingCarBean.carTypeName
    findViewById<TextView>(R.id.tv_operating_car_device_status).text = takingCarBean.onLineName
    findViewById<TextView>(R.id.tv_operating_car_device_status).setCarDeviceStatusColor(takingCarBean.onLineName)
    findViewById<TextView>(R.id.tv_operating_car_oil_energy_status).text = ""
    findViewById<TextView>(R.id.tv_operating_car_oil_energy_status).setBackgroundResource(0)
    findViewById<TextView>(R.id.tv_operating_car_elec_energy_status).text = ""
    findViewById<TextView>(R.id.tv_operating_car_elec_energy_status).setBackgroundResource(0)
    val carStatusView = if (takingCarBean.energy == 1) findViewById<TextView>(R.id.tv_operating_car_elec_energy_status) else findViewById<TextView>(R.id.tv_operating_car_oil_energy_status)
    carStatusView.setOperatingPowerName(takingCarBean.power, takingCarBean.energy)
    findViewById<TextView>(R.id.tv_operating_parking_time).text = "续航${takingCarBean.remainMileage}·停车${takingCarBean.parkingTimeDesc}·电瓶${takingCarBean.voltageDesc}"
    mReserveWorkFinished = true
    mCarWorkList = null
    takingCarBean.carLastTaskInfoResponseList?.run {
        mCarWorkList = this
        // Fewer than three tasks pass null (full list, no toggle). Otherwise the current toggle
        // selection is kept, so four tasks while collapsed still show two.
        setWorkListUpDownStatus(if (this.size < 3) null else findViewById<TextView>(R.id.tv_up_down).isSelected)
        val assignTransferTask = this.filter { it.childTaskType == WorkTypeEnum.ASSIGN_TRANSFER.typeKey }
        // Only the first ASSIGN_TRANSFER task's parkings are used. When there is none,
        // mAssignTransferWorkInfoList keeps its earlier value, which setCarInfo nulls.
        if (assignTransferTask.isNotEmpty()) {
            mAssignTransferWorkInfoList = assignTransferTask[0].listParkings
        }
        findViewById<TextView>(R.id.tv_change_car_tips).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_call).visibility = View.GONE
        // The change-car tips and call icon show only for a reserve or activity-reserve transfer
        // task that is not cancelled. The bonus countdown below starts for such a task even when
        // it is cancelled.
        this.firstOrNull {
            (it.childTaskType == WorkTypeEnum.RESERVE_TRANSFER.typeKey || it.childTaskType == WorkTypeEnum.ACTIVITY_RESERVE_TRANSFER.typeKey)
                    && it.orderCancel != true
        }?.run {
            findViewById<TextView>(R.id.tv_change_car_tips).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_call).visibility = View.VISIBLE
        }
        this.firstOrNull {
            it.childTaskType == WorkTypeEnum.RESERVE_TRANSFER.typeKey || it.childTaskType == WorkTypeEnum.ACTIVITY_RESERVE_TRANSFER.typeKey
        }?.run {
            getBonusCountdown(takingCarBean.carId)
        }
        // mReserveWorkFinished, set true above, becomes false only when a reserve transfer task is
        // not cancelled, not flagged finished and not in the reserve-finished status.
        this.firstOrNull {
            (it.childTaskType == WorkTypeEnum.RESERVE_TRANSFER.typeKey || it.childTaskType == WorkTypeEnum.ACTIVITY_RESERVE_TRANSFER.typeKey)
                    && (it.orderCancel != true) && (it.taskFinishFlag != WorkTypeStatusEnum.FINISH.typeKey) && (it.childTaskStatus != WorkTypeStatusEnum.RESERVE_FINISH.typeKey)
        }?.run {
            mReserveWorkFinished = false
        }
    }
}

/**
 * A null bean is ignored. Only display == true reveals the charging controls, stores the operator
 * and connector ids in mBrandId and mBrandCode, and then requests the current charge status.
 */
fun TakingCarActivity.setChargingSwitchStatus(carChargingSwitchStatusBean: CarChargingSwitchStatusBean?) {
    carChargingSwitchStatusBean ?: return
    if (carChargingSwitchStatusBean.display == true) {
        findViewById<FrameLayout>(R.id.fl_charging).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_operating_car_charging_status).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_operating_car_charging_status).text = ""
        mBrandId = carChargingSwitchStatusBean.operatorId
        mBrandCode = carChargingSwitchStatusBean.connectorId
        mOpenChargingRemind = carChargingSwitchStatusBean.openChargingWarn
        getChargingStatus()
    }
}

/**
 * A null bean leaves mChargingStatus null and looks up the description for an empty string, so the
 * next charging click goes to the scanner. The dialogs run only when showLoading is true.
 */
fun TakingCarActivity.setChargingStatus(chargingStatus: CarChargingStatusBean?, showLoading: Boolean) {
    mChargingStatus = chargingStatus?.startChargeSeqStat
    val chargingStatusText = ChargingStatusEnum.getStatusDesc(chargingStatus?.startChargeSeqStat ?: "")
    findViewById<TextView>(R.id.tv_operating_car_charging_status).text = chargingStatusText
    if (showLoading) handleChargingStatus()
}

/**
 * Statuses 1 and 2 show a charging dialog that can stop the charge. Statuses 5 and 6 show a
 * failure dialog that can reopen the scanner. Any other value goes straight to the scanner. The
 * shared mTipDialog is shown only if it is not already showing, and a non-empty result from the
 * dialog triggers its action.
 */
private fun TakingCarActivity.handleChargingStatus() {
    if (mChargingStatus == ChargingStatusEnum.CHARGING_STATUS_1.chargingStatusId || mChargingStatus == ChargingStatusEnum.CHARGING_STATUS_2.chargingStatusId) {
        val dialog = mTipDialog
        dialog.setTipType(TipPopupDialog.CHARGING_TIPS)
        dialog.setBtnContent(getString(R.string.continue_charging), getString(R.string.stop_charging))
        dialog.setTipsContent("车辆正在充电")
        dialog.showTipsDesc {
            if (it.isNotEmpty()) {
                stopCharging()
            }
        }
        if (!dialog.isShowing) dialog.show()
    } else if (mChargingStatus == ChargingStatusEnum.CHARGING_STATUS_5.chargingStatusId || mChargingStatus == ChargingStatusEnum.CHARGING_STATUS_6.chargingStatusId) {
        val dialog = mTipDialog
        dialog.setTipType(TipPopupDialog.CHARGING_TIPS)
        dialog.setBtnContent(getString(R.string.dialog_cancel), getString(R.string.scanner))
        dialog.setTipsContent("车辆充电失败")
        dialog.showTipsDesc {
            if (it.isNotEmpty()) {
                goToScanner()
            }
        }
        if (!dialog.isShowing) dialog.show()
    } else {
        goToScanner()
    }
}

fun TakingCarActivity.showNearParkingInfo(
    parkingTips: String? = "", parkingName: String? = "",
    parkingSpaceInfo: String? = "", parkingLatLng: LatLng? = null
) {
    // While an assigned transfer parking is set, the return-point label replaces whatever label
    // the caller passed in.
    findViewById<TextView>(R.id.tv_near_parking_tips).text = if (mAssignTransferParkingId == null) parkingTips else "还车点："
    findViewById<TextView>(R.id.tv_near_parking).text = parkingName
    findViewById<TextView>(R.id.tv_near_parking_space_info).text = parkingSpaceInfo
    // The navigation target in mParkingLatLng and mParkingAddress, and tv_transfer's visibility,
    // change only when a return parking is set.
    if (mReturnCarParkingId != null) {
        mParkingLatLng = parkingLatLng
        mParkingAddress = parkingName
        findViewById<TextView>(R.id.tv_transfer).visibility = View.VISIBLE
    } else {
        findViewById<TextView>(R.id.tv_transfer).visibility = View.GONE
    }
}

/**
 * Makes the reward marker the selected return marker before showing it, so setNearParkingInfo
 * takes its return-point branch.
 */
fun TakingCarActivity.clickRewardParkingMarker(rewardMarker: Marker) {
    mAssignTransferParkingId = null
    mParkingCarMarker = rewardMarker
    setNearParkingInfo(rewardMarker)
}

/**
 * The dialog shows only for show == true and only if mTipDialog is not already showing. A
 * non-empty result opens RewardParkingActivity for this car and mClickCarParkingId.
 */
fun TakingCarActivity.handleIdleParkingTips(show: Boolean?) {
    if (show == true && !mTipDialog.isShowing) {
        val dialog = mTipDialog
        dialog.setTipType(TipPopupDialog.BONUS_DISPATCH_TIPS)
        dialog.setTipsContent("恭喜获得分时段调度机会~")
        dialog.setBtnContent("不想看", "去看看")
        dialog.showBonusDispatchTips {
            if (it.isNotEmpty()) {
                startActivity<RewardParkingActivity>(
                    "carId" to mCarId,
                    "parkingId" to mClickCarParkingId
                )
            }
        }
        dialog.show()
    }
}

/**
 * A null task list does nothing. Any reserve or activity-reserve transfer task requests the bonus
 * countdown.
 */
private fun TakingCarActivity.showReserveWorkCountdownView(carId: String?, taskSimpleInfoList: List<WorkDescInfo>?) {
    taskSimpleInfoList?.run {
        val filterSize = this.filter { it.childTaskType == WorkTypeEnum.RESERVE_TRANSFER.typeKey || it.childTaskType == WorkTypeEnum.ACTIVITY_RESERVE_TRANSFER.typeKey }.run { if (isNotEmpty()) size else 0 }
        if (filterSize > 0) getBonusCountdown(carId)
    }
}

/**
 * The old timer is always cancelled first, so at most one runs. A null time leaves the countdown
 * hidden. Seconds are turned into milliseconds with 1 s ticks; for example, 90 gives 90000 ms, and
 * each tick writes the first value of the timer's pair into the text.
 */
fun TakingCarActivity.handleBonusCountdown(time: Int?) {
    cancelBonusCountDownTimer()
    time?.run {
        findViewById<LinearLayout>(R.id.ll_bonus_count_down).visibility = View.VISIBLE
        mBonusCountDownTimer = BonusTimerCount(this.toLong() * 1000, 1000)
        mBonusCountDownTimer?.updateTimerStatus {
            findViewById<TextView>(R.id.tv_bonus_count_down).text = it.first
        }
        mBonusCountDownTimer?.start()
    }
}

/**
 * Also hides and blanks the countdown row, which is why setCarInfo and handleBonusCountdown call
 * it before showing anything new.
 */
fun TakingCarActivity.cancelBonusCountDownTimer() {
    mBonusCountDownTimer?.cancel()
    findViewById<LinearLayout>(R.id.ll_bonus_count_down).visibility = View.GONE
    findViewById<TextView>(R.id.tv_bonus_count_down).text = ""
}

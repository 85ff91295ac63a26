package com.fenviren.dj.dalvivo_check_control.ui.main.map.view

import android.content.Intent
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.google.gson.Gson
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.WorkStatusEnum
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeEnum
import com.fenviren.dj.dalvivo_check_control.common.extra.NAV_TYPE_DISTANCE
import com.fenviren.dj.dalvivo_check_control.common.extra.distanceFromStoredPosition
import com.fenviren.dj.dalvivo_check_control.common.extra.cancelAnimator
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.dp2px
import com.fenviren.dj.dalvivo_check_control.common.extra.sendCollectMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.setCollectStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.showCleanWorkTips
import com.fenviren.dj.dalvivo_check_control.common.extra.showMarkerPop
import com.fenviren.dj.dalvivo_check_control.common.extra.startAnimator
import com.fenviren.dj.dalvivo_check_control.common.extra.startSipCall
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.view.CarDetailActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.PopWorkBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.view.RescuingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.SipCallActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.ParkingInfo
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.RescueInfo
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.SearchCarInfo
import com.fenviren.dj.dalvivo_check_control.widget.ParkingTypeTextView
import com.fenviren.dj.dalvivo_check_control.widget.SwitchView
import com.fenviren.dj.dalvivo_check_control.widget.dialog.NavigationDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/** region 控件初始化 */

/**
 * 初始化救援控件: the stub is inflated once here and stays hidden until setRescueInfo shows it.
 */
fun MapFragment.initRescueViewStub() {
    // inflate() may run only once per stub; later calls only toggle the stub's visibility.
    viewStubRescue.inflate()
    viewStubRescue.visibility = View.GONE
}

/**
 * 初始化工单控件: rebuilds the work type tags. Clean-supplier users get only the CLEAN tag, so it
 * runs again when that config arrives; positions in mWorkTypeList are the tag positions.
 */
fun MapFragment.initWorkFilterView() {
    mWorkTypeList.clear()
    if (PreferencesUtils.mConfigCleanSupplierUser) {
        mWorkTypeList.add(WorkTypeEnum.CLEAN)
    } else {
        mWorkTypeList.add(WorkTypeEnum.SEND_CHARGE)
        mWorkTypeList.add(WorkTypeEnum.TAKE_CHARGE)
        mWorkTypeList.add(WorkTypeEnum.OIL)
        mWorkTypeList.add(WorkTypeEnum.FUN_TRANSFER)
        mWorkTypeList.add(WorkTypeEnum.ASSIGN_TRANSFER)
        mWorkTypeList.add(WorkTypeEnum.OVER_STOP_TRANSFER)
        mWorkTypeList.add(WorkTypeEnum.CLEAN)
        mWorkTypeList.add(WorkTypeEnum.BATTERY_CHARGE)
        mWorkTypeList.add(WorkTypeEnum.RESCUE)
    }
    // The tag positions TagFlowLayout reports are indexes into mWorkTypeList, so the list and this
    // adapter must be rebuilt together.
    view!!.findViewById<TagFlowLayout>(R.id.fl_work_type).adapter = object : TagAdapter<WorkTypeEnum>(mWorkTypeList) {
        override fun getView(parent: FlowLayout, position: Int, tag: WorkTypeEnum): View {
            val layout = LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_work_filter, parent, false)
            // An empty typeValue keeps the text from the item layout.
            if (tag.typeValue.isNotEmpty()) {
                (layout as TextView).text = tag.typeValue
            }
            return layout
        }
    }
}

/**
 * 添加工单气泡: both pop stubs are inflated here, before leftContainer and rightContainer are first
 * read, so their lazy lookups find the containers.
 */
fun MapFragment.addWorkPopView() {
    viewStubLeftPop.inflate()
    viewStubRightPop.inflate()
    leftContainer?.clickPopWorkView { carId, taskNo -> handlePopWorkCarId(carId, taskNo) }
    rightContainer?.clickPopWorkView { carId, taskNo -> handlePopWorkCarId(carId, taskNo) }
}

/**
 * 初始化网点车辆列表: a list taller than 290dp peeks at that height.
 */
fun MapFragment.initCarList() {
    val recyclerView = view!!.findViewById<RecyclerView>(R.id.recycler_view_car_list)
    recyclerView.layoutManager = LinearLayoutManager(requireContext())
    recyclerView.adapter = mCarListAdapter
    mCarListBehavior.peekHeight = requireContext().dp2px(290)
}

/** endregion */

/** region 底部布局 */

/**
 * 默认底部布局: no parking selected, work filter closed, tools on the right; the grab button only
 * belongs to the work map.
 */
fun MapFragment.loadParkingsSuccess() {
    // Without a view (before onCreateView or after onDestroyView) nothing is changed.
    val rootView = view ?: return
    closeWorkFilter(rootView)
    rootView.findViewById<View>(R.id.ll_parking_info).visibility = View.GONE
    rootView.findViewById<View>(R.id.ll_car_list_tools).visibility = View.GONE
    rootView.findViewById<View>(R.id.ll_right_tools).visibility = View.VISIBLE
    viewStubRescue.visibility = View.GONE
    // mMapTypeArray[0] is the work map, the only one with the grab button.
    rootView.findViewById<FrameLayout>(R.id.fl_grab_order).visibility =
            if (mMapType == BaseMapFragment.mMapTypeArray[0]) View.VISIBLE else View.GONE
}

/**
 * 工单筛选打开时的底部布局: the filter panel and its grab button stay, the rescue panel closes. A
 * switch to the rowing map closes the panel but leaves ll_bottom hidden, so then the default
 * layout is restored.
 */
fun MapFragment.loadSuccessWithWorkFilter() {
    val rootView = view ?: return
    // The filter panel is closed, so the default layout applies instead.
    if (rootView.findViewById<View>(R.id.view_work_filter).visibility != View.VISIBLE) {
        loadParkingsSuccess()
        return
    }
    viewStubRescue.visibility = View.GONE
    rootView.findViewById<FrameLayout>(R.id.fl_grab_order).visibility = View.VISIBLE
}

private fun closeWorkFilter(rootView: View) {
    rootView.findViewById<View>(R.id.view_work_filter).visibility = View.GONE
    rootView.findViewById<ImageView>(R.id.fl_filter).isSelected = false
    rootView.findViewById<View>(R.id.ll_bottom).visibility = View.VISIBLE
}

/** endregion */

/** region 监听 */

/**
 * Parkings are reloaded around the new center only once the map has moved more than
 * LOAD_DATA_DISTANCE from the last center; smaller moves keep the loaded markers.
 */
fun MapFragment.initCameraChangeListener() {
    mAMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
        override fun onCameraChange(position: CameraPosition?) {
        }

        override fun onCameraChangeFinish(position: CameraPosition?) {
            position ?: return
            // calculateLineDistance gives metres. mCenterLatLng moves only on a reload, so small
            // pans add up until one passes the limit.
            if (AMapUtils.calculateLineDistance(mCenterLatLng, position.target) > MapFragment.LOAD_DATA_DISTANCE) {
                mCenterLatLng = position.target
                getParkingData(position.target.latitude, position.target.longitude)
            }
        }
    })
}

/**
 * 网点车辆列表: the list's own filter and refresh buttons (handled in onClick), collect, navigation,
 * the row button (grab / start work, or call the worker on the car) and the row itself, which
 * looks the car up like the near-parking pages do.
 */
fun MapFragment.initCarListListener() {
    val rootView = view!!
    rootView.findViewById<ImageView>(R.id.fl_filter_pop).setOnClickListener(this)
    rootView.findViewById<ImageView>(R.id.iv_refresh_pop).setOnClickListener(this)
    rootView.findViewById<TextView>(R.id.tv_collect).clickWithTrigger {
        it.sendCollectMsg()
    }
    rootView.findViewById<FrameLayout>(R.id.fl_nav).clickWithTrigger {
        mNavigationDialog.show()
    }
    mCarListAdapter.setOnItemChildClickListener { _, btn, position ->
        if (position >= mCarList.size) return@setOnItemChildClickListener
        val carInfo = mCarList[position]
        val btnText = (btn as Button).text.toString()
        // The action follows the button's text, so these strings must match what the adapter
        // writes.
        when (btnText) {
            getString(R.string.grab_order) -> grabCarWithTips(carInfo, btnText)
            getString(R.string.start_work) -> grabCar(carInfo.carId)
            else -> {
                // The row's tag holds the worker's name and phone (CarListAdapter, showType 2).
                @Suppress("UNCHECKED_CAST")
                val workUserInfo = btn.tag as Pair<String, String>
                mWorkUserName = workUserInfo.first
                mCallTipsDialog.setCallWorkUserInfo(workUserInfo)
                mCallTipsDialog.show()
            }
        }
    }
    mCarListAdapter.setOnItemClickListener { _, _, position ->
        if (position >= mCarList.size) return@setOnItemClickListener
        mViewModel?.getSearchCarInfo(mCarList[position].carId)
    }
}

/**
 * 抢单: as on the car detail page, a pending clean task, two or more assigned transfer parkings or
 * a finish tip is shown first; otherwise the car is grabbed at once.
 */
private fun MapFragment.grabCarWithTips(carInfo: ParkingInfo.CarInfo, btnText: String) {
    val assignTransferList = carInfo.listParkings
    // Checks run in this order. The clean-task tip wins even when a transfer list or finish tip
    // also applies.
    when {
        activity?.showCleanWorkTips(carInfo.taskSimpleInfoList) == true -> showGrabTips(carInfo.carId, "请先完成清洁工单，否则其他工单完成不得分", btnText)
        // A single assigned parking shows no list and falls through to the checks below.
        assignTransferList != null && assignTransferList.size >= 2 -> {
            // While the dialog is open, further taps are ignored.
            if (!mTipPopupDialog.isShowing) {
                mTipPopupDialog.setTipType(TipPopupDialog.GRAB_TRANSFER_WORK_LIST)
                mTipPopupDialog.setTipsContent("该车需被调度到以下网点之一才可结束运维：")
                mTipPopupDialog.setBtnContent("再等等", btnText)
                mTipPopupDialog.setAssignTransferWorkData(assignTransferList) { grabCar(carInfo.carId, it) }
                mTipPopupDialog.show()
            }
        }
        carInfo.finishTaskTip != null -> showGrabTips(carInfo.carId, carInfo.finishTaskTip!!, btnText)
        else -> grabCar(carInfo.carId)
    }
}

private fun MapFragment.showGrabTips(carId: String, tips: String, btnText: String) {
    if (mTipPopupDialog.isShowing) return
    // Kept so tapTipPopupDialog knows which car to grab on confirm.
    mGrabCarId = carId
    mTipPopupDialog.setTipType(TipPopupDialog.GRAB_TRANSFER_WORK)
    mTipPopupDialog.setTipsContent(tips)
    mTipPopupDialog.setBtnContent("再等等", btnText)
    mTipPopupDialog.show()
}

/**
 * 去救援: the button's tag is the car id set by setRescueInfo.
 */
fun MapFragment.initRescueListener() {
    view!!.findViewById<Button>(R.id.btn_rescue).clickWithTrigger {
        startRescue(it.tag as String?)
    }
}

/**
 * 工单筛选: the same rules as WorkFilterDialog. Sure keeps the chosen type keys and the work-count
 * switch in mWorkTypePair and reloads with them.
 */
fun MapFragment.initWorkFilterListener() {
    val rootView = view!!
    val switchView = rootView.findViewById<SwitchView>(R.id.switch_view)
    val flWorkType = rootView.findViewById<TagFlowLayout>(R.id.fl_work_type)
    switchView.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
        override fun toggleToOn(view: View) {
            // The switch does not flip on its own; these listeners set isOpened themselves.
            if (!switchView.isOpened) switchView.isOpened = true
        }

        override fun toggleToOff(view: View) {
            if (switchView.isOpened) {
                switchView.isOpened = false
                // Without work counts no type can stay selected.
                mSelectedList.clear()
                mSelectedSet.clear()
                // setSelectedList() with no arguments clears the tag selection.
                flWorkType.adapter.setSelectedList()
            }
        }
    })
    // Picking a tag turns the work counts back on.
    flWorkType.setOnSelectListener {
        if (!switchView.isOpened) switchView.isOpened = true
    }
    //重置
    rootView.findViewById<TextView>(R.id.tv_reset).clickWithTrigger {
        mSelectedList.clear()
        mSelectedSet.clear()
        if (!switchView.isOpened) switchView.isOpened = true
        flWorkType.adapter.setSelectedList()
    }
    //确定
    rootView.findViewById<Button>(R.id.btn_sure).clickWithTrigger {
        mSelectedSet.clear()
        // Selected positions become type keys. Example: positions 0 and 6 on the full list give
        // the SEND_CHARGE and CLEAN keys.
        flWorkType.selectedList.forEach { mSelectedSet.add(mWorkTypeList[it].typeKey) }
        mWorkTypePair = Pair(mSelectedSet.toTypedArray(), switchView.isOpened)
        // The panel closes before the reload, which uses the current center and the new filter.
        loadParkingsSuccess()
        getParkingData(mCenterLatLng.latitude, mCenterLatLng.longitude)
    }
}

/**
 * 打开工单筛选: shows the saved filter (switch on and nothing selected when there is none) in the
 * panel, which takes the place of the bottom sheet.
 */
fun MapFragment.initWorkFilterData(workTypePair: Pair<Array<String>, Boolean>?) {
    val rootView = view ?: return
    val switchView = rootView.findViewById<SwitchView>(R.id.switch_view)
    val flWorkType = rootView.findViewById<TagFlowLayout>(R.id.fl_work_type)
    mSelectedList.clear()
    mSelectedSet.clear()
    // No saved filter means work counts on and no type selected.
    if (workTypePair == null) {
        switchView.isOpened = true
        flWorkType.adapter.setSelectedList()
    } else {
        switchView.isOpened = workTypePair.second
        mSelectedSet.addAll(workTypePair.first)
        // Saved keys missing from the current list stay in mSelectedSet but show no tag.
        mWorkTypeList.forEachIndexed { index, workType ->
            if (workTypePair.first.contains(workType.typeKey)) mSelectedList.add(index)
        }
        flWorkType.adapter.setSelectedList(mSelectedList)
    }
    rootView.findViewById<View>(R.id.ll_bottom).visibility = View.GONE
    viewStubRescue.visibility = View.GONE
    rootView.findViewById<View>(R.id.view_work_filter).visibility = View.VISIBLE
    rootView.findViewById<ImageView>(R.id.fl_filter).isSelected = true
    rootView.findViewById<FrameLayout>(R.id.fl_grab_order).visibility = View.VISIBLE
}

/** endregion */

/** region 刷新动画 */

fun MapFragment.startRefreshAnimation() {
    mAnimator.startAnimator()
    mAnimatorPop.startAnimator()
}

fun MapFragment.cancelRefreshAnimation() {
    mAnimator.cancelAnimator()
    mAnimatorPop.cancelAnimator()
}

/** endregion */

/** region 数据展示 */

/**
 * 网点详情: the bottom sheet replaces the right-hand tools. A reward parking leads with its
 * bonus car count and the rowing map adds the scheduled cars.
 */
fun MapFragment.setParkingInfo(parkingInfo: ParkingInfo) {
    val rootView = view ?: return
    closeWorkFilter(rootView)
    viewStubRescue.visibility = View.GONE
    rootView.findViewById<FrameLayout>(R.id.fl_grab_order).visibility = View.GONE
    rootView.findViewById<View>(R.id.ll_right_tools).visibility = View.GONE
    rootView.findViewById<View>(R.id.ll_car_list_tools).visibility = View.VISIBLE
    rootView.findViewById<View>(R.id.ll_parking_info).visibility = View.VISIBLE

    rootView.findViewById<ParkingTypeTextView>(R.id.tv_parking_type).setTypeText(parkingInfo.parkingKindName)
    rootView.findViewById<TextView>(R.id.tv_parking_name).text = parkingInfo.parkingName
    // Example: "车位3/10 · 超停1/2". A reward parking gives "缺车2 · 车位3/10 · 超停1/2".
    var spaceInfo = "车位${parkingInfo.useParkPlaceCount}/${parkingInfo.parkPlaceCount} · 超停${parkingInfo.userSuperStopTop}/${parkingInfo.superStopTop}"
    if (mParkingSupplyType == 1) spaceInfo = "缺车$mBonusCarNum · $spaceInfo"
    // mMapTypeArray[1] is the rowing map. Null schedule counts show as 0, giving " · 调度0/0".
    if (mMapType == BaseMapFragment.mMapTypeArray[1]) spaceInfo += " · 调度${parkingInfo.realScheduleNum ?: 0}/${parkingInfo.expectScheduleNum ?: 0}"
    rootView.findViewById<TextView>(R.id.tv_parking_space_info).text = spaceInfo

    // The parking id on the collect view tells sendCollectMsg which parking to collect.
    rootView.findViewById<TextView>(R.id.tv_collect).apply {
        tag = parkingInfo.parkingId
        setCollectStatus(parkingInfo.collected ?: false)
    }

    // Beyond NAV_TYPE_DISTANCE the navigation drives, otherwise it walks.
    val latLng = LatLng(parkingInfo.lat, parkingInfo.lon)
    // The distance is compared with NAV_TYPE_DISTANCE to pick driving or walking.
    val distance = distanceFromStoredPosition(latLng)
    mNavigationDialog.initData(latLng, if (distance > NAV_TYPE_DISTANCE) NavigationDialog.DRIVING else NavigationDialog.WALKING, parkingInfo.parkingName)

    mCarList.clear()
    // A null car list leaves the list empty rather than showing the previous parking's cars.
    parkingInfo.carList?.let { mCarList.addAll(it) }
    mCarListAdapter.replaceData(mCarList)
    // The sheet always opens collapsed at its peek height.
    mCarListBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
}

/**
 * 救援详情: the rescue panel with the car and a button to take the rescue; a rescue still waiting
 * for someone shows its waiting time over the marker, ticked by the fragment's timer.
 */
fun MapFragment.setRescueInfo(rescueInfo: RescueInfo) {
    val rootView = view ?: return
    closeWorkFilter(rootView)
    rootView.findViewById<View>(R.id.ll_parking_info).visibility = View.GONE
    rootView.findViewById<View>(R.id.ll_car_list_tools).visibility = View.GONE
    rootView.findViewById<FrameLayout>(R.id.fl_grab_order).visibility = View.GONE
    viewStubRescue.visibility = View.VISIBLE

    rootView.findViewById<TextView>(R.id.tv_rescue_car_info).text =
            "${rescueInfo.plateNum} ${rescueInfo.carTypeName}\n${rescueInfo.taskTypeDesc}\n" +
                    "${rescueInfo.power}·续航${rescueInfo.remainMileage}·停车${rescueInfo.parkingTimeDesc}\n${rescueInfo.parkingName}"
    rootView.findViewById<Button>(R.id.btn_rescue).tag = rescueInfo.carId

    // Without a clicked marker the panel still shows but no waiting pop or timer starts.
    val marker = mClickMarker ?: return
    if (rescueInfo.taskStatus == "01") { // 待接单, as every rescue the map lists
        mAMap.showMarkerPop(this, marker, rescueInfo.createTime)
        // Removing pending ticks first keeps a single timer chain when rescues are clicked in
        // turn.
        MapFragment.mTimerHandler.removeCallbacks(MapFragment.mTimerRunnable)
        MapFragment.mTimerHandler.postDelayed(MapFragment.mTimerRunnable, 1000)
    }
}

/**
 * 搜索车辆结果: "4" opens the car detail, "3" shows the car's rescue on this map, any other value
 * opens the rescue page when the car has a task number and the car page otherwise.
 */
fun MapFragment.handleSearchResultData(searchCarInfo: SearchCarInfo) {
    when (searchCarInfo.jumpPage) {
        "4" -> {
            val intent = Intent(requireContext(), CarDetailActivity::class.java)
            intent.putExtra("carId", searchCarInfo.carId)
            intent.putExtra("plateNumber", searchCarInfo.plateNum)
            // A null showType is passed as an empty string.
            intent.putExtra("taskType", searchCarInfo.showType?.toString() ?: "")
            startActivity(intent)
        }
        "3" -> handleNearRescueCarData(GsonUtils.toJson(searchCarInfo))
        else -> {
            if (searchCarInfo.taskNo.isNullOrEmpty()) {
                goToCarInfoPage(searchCarInfo.carId)
            } else {
                // taskNo was checked non-empty above.
                goToRescueCarInfoPage(searchCarInfo.taskNo!!)
            }
        }
    }
}

/**
 * 工单气泡: operating cars on the left, cars being taken (with their countdown) on the right.
 */
fun MapFragment.handlePopWorkData(popWorkList: List<PopWorkBean>) {
    leftContainer?.removeAllViews()
    rightContainer?.removeAllViews()
    if (popWorkList.isNotEmpty()) {
        for (bean in popWorkList) {
            if (bean.workStatus == WorkStatusEnum.OPERATING.workStatus) {
                // Each side's stub is shown only when a bean for that side arrives.
                if (viewStubLeftPop.visibility == View.GONE) viewStubLeftPop.visibility = View.VISIBLE
                leftContainer?.addWorkView(bean)
            } else {
                if (viewStubRightPop.visibility == View.GONE) viewStubRightPop.visibility = View.VISIBLE
                rightContainer?.addWorkTimeView(bean)
            }
        }
    } else {
        viewStubLeftPop.visibility = View.GONE
        viewStubRightPop.visibility = View.GONE
    }
}

private fun MapFragment.handlePopWorkCarId(carId: String, taskNo: String?) {
    if (taskNo == null) goToCarInfoPage(carId) else goToRescueCarInfoPage(taskNo)
}

/**
 * 附近救援车辆 (bus "nearRescueCar", the car as JSON): the map moves to the car and reloads there;
 * the marker whose id is the rescue task number is then selected, which loads its rescue details.
 */
fun MapFragment.handleNearRescueCarData(json: String) {
    // Malformed JSON or a null result returns without touching the map.
    val searchCarInfo = try {
        Gson().fromJson(json, SearchCarInfo::class.java)
    } catch (e: Exception) {
        null
    } ?: return
    // The marker with this task number is selected once the reload finishes.
    mRescueTaskNo = searchCarInfo.taskNo
    mClickGrabOrderBtn = true
    loadParkingsSuccess()
    clearMap()
    val latLng = LatLng(searchCarInfo.lat, searchCarInfo.lon)
    // The center is set before the move, so the camera listener sees no distance and does not
    // reload a second time.
    mCenterLatLng = latLng
    mAMap.moveMapToCenter(latLng)
    getParkingData(searchCarInfo.lat, searchCarInfo.lon)
}

/** endregion */

/** region 跳转与弹窗回调 */

/** 去车子位置页 */
fun MapFragment.goToCarInfoPage(carId: String) {
    startActivity(Intent(requireContext(), TakingCarActivity::class.java).putExtra("carId", carId))
}

/** 去救援车子详情页 */
fun MapFragment.goToRescueCarInfoPage(taskNo: String) {
    startActivity(Intent(requireContext(), RescuingCarActivity::class.java).putExtra("taskNo", taskNo))
}

/**
 * Confirming a grab tip grabs the car it was shown for; the assigned-transfer list confirms
 * through its own callback.
 */
fun MapFragment.tapTipPopupDialog(cancel: Boolean, type: Int) {
    // Only GRAB_TRANSFER_WORK grabs here, and nothing happens when no car id was stored.
    if (!cancel && type == TipPopupDialog.GRAB_TRANSFER_WORK) {
        mGrabCarId?.let { grabCar(it) }
    }
}

/**
 * Calls the worker on the car, as the car detail page does.
 */
fun MapFragment.tapCallTipsDialog(sure: Boolean, phone: String) {
    if (sure) {
        // mWorkUserName comes from the tag of the last row button tapped, with "dalvivo" as the
        // fallback name.
        activity?.startSipCall(phone, mWorkUserName ?: "dalvivo", null, mWorkUserName,
                SipCallActivity.mUserRoleArray[0], SipCallActivity.mCallSourceArray[2])
    }
}

/** endregion */

/*
 * Extension functions on CarDetailActivity that fill its detail screen and drive its map. They
 * sort pop-up work entries into two side containers, open the taking or rescuing screen, and
 * prepare navigation and an on-map route from the stored device position. They also clear map
 * overlays and show optional car statistics. All of them work through the activity's own fields:
 * the containers and stubs, mAMap, mRouteResultListener, mCarMarker and the navigation dialog. The
 * rows that setCarMoreInfo fills are looked up with findViewById, so viewCarOtherInfoView must
 * already be inflated, as initCarOtherInfoView does.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.view

import android.content.Intent
import android.support.constraint.Group
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.WorkStatusEnum
import com.fenviren.dj.dalvivo_check_control.common.extra.NAV_TYPE_DISTANCE
import com.fenviren.dj.dalvivo_check_control.common.extra.distanceFromStoredPosition
import com.fenviren.dj.dalvivo_check_control.common.extra.dp2px
import com.fenviren.dj.dalvivo_check_control.common.extra.formatDouble4
import com.fenviren.dj.dalvivo_check_control.common.extra.initRoute
import com.fenviren.dj.dalvivo_check_control.common.extra.pairPoints
import com.fenviren.dj.dalvivo_check_control.common.map.route.OnRouteResultListener
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.common.util.TimeUtils
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.CarMoreInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.PopWorkBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.view.RescuingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity
import com.fenviren.dj.dalvivo_check_control.widget.dialog.NavigationDialog

fun CarDetailActivity.handlePopWorkData(popWorkList: List<PopWorkBean>) {
    // Both containers are emptied first so repeated calls rebuild the lists instead of appending
    // to them. Stubs are set to GONE only for an empty list; with a non-empty list, a side that
    // gets no entry keeps its earlier visibility.
    leftContainer.removeAllViews()
    rightContainer.removeAllViews()
    if (popWorkList.isNotEmpty()) {
        for (bean in popWorkList) {
            // For example, statuses [OPERATING, other, other] give one view on the left through
            // addWorkView and two on the right through addWorkTimeView.
            if (bean.workStatus == WorkStatusEnum.OPERATING.workStatus) {
                if (viewStubLeftPop.visibility == View.GONE) {
                    viewStubLeftPop.visibility = View.VISIBLE
                }
                leftContainer.addWorkView(bean)
            } else {
                if (viewStubRightPop.visibility == View.GONE) {
                    viewStubRightPop.visibility = View.VISIBLE
                }
                rightContainer.addWorkTimeView(bean)
            }
        }
    } else {
        viewStubLeftPop.visibility = View.GONE
        viewStubRightPop.visibility = View.GONE
    }
}

fun CarDetailActivity.handlePopWorkCarId(carId: String, taskNo: String?) {
    // A null taskNo picks the taking screen keyed by carId; otherwise the rescuing screen gets
    // only taskNo and carId is not used.
    if (taskNo == null) {
        goToTakingCar(carId)//去接车
    } else {
        goToRescuing(taskNo)//去救援
    }
    // The detail screen finishes after either start, so going back skips it.
    this.finish()
}

fun CarDetailActivity.goToTakingCar(carId: String) {
    val intent = Intent(this, TakingCarActivity::class.java)
    // The target screen has to read the same "carId" extra key.
    intent.putExtra("carId", carId)
    startActivity(intent)
}

fun CarDetailActivity.goToRescuing(taskNo: String) {
    val intent = Intent(this, RescuingCarActivity::class.java)
    // The target screen has to read the same "taskNo" extra key.
    intent.putExtra("taskNo", taskNo)
    startActivity(intent)
}

/**
 * 初始化外部导航数据
 */
fun CarDetailActivity.initOutNavData() {
    // When the parking point or address is null, the dialog is not touched and keeps whatever data
    // it had.
    if (mParkingLatLng != null && mParkingAddress != null) {
        // Straight-line distance in metres from the parking point to the last stored device
        // position, 0 while no position is stored.
        val distance = distanceFromStoredPosition(mParkingLatLng!!)
        // navType is DRIVING when the parking point is farther than NAV_TYPE_DISTANCE and WALKING
        // otherwise.
        val navType = if (distance > NAV_TYPE_DISTANCE) NavigationDialog.DRIVING else NavigationDialog.WALKING
        mNavigationDialog.initData(mParkingLatLng!!, navType, mParkingAddress!!)
    }

}

fun CarDetailActivity.searchRoute(endLatLng: LatLng) {
    if (PreferencesUtils.mLat.isEmpty()) return
    val startLatLng = LatLng(PreferencesUtils.mLat.toDouble(), PreferencesUtils.mLng.toDouble())
    //1.转换起终点坐标
    val latLngs = mAMap.pairPoints(startLatLng, endLatLng)
    //2.清除路线
    mRouteResultListener?.clearRouteOverlay()
    //3. 初始化路线需要的东西
    val walk = if (AMapUtils.calculateLineDistance(endLatLng, LatLng(PreferencesUtils.mLat.toDouble(), PreferencesUtils.mLng.toDouble())) > NAV_TYPE_DISTANCE) false else true
    // The old listener's overlay is cleared above before this reassignment, because after it the
    // old listener is no longer reachable. The new one is kept so the next searchRoute or
    // clearCarMapView can remove this route.
    mRouteResultListener = OnRouteResultListener(this, mAMap, ::routeDistance, walk, true)
    // The converted pair from pairPoints, not the raw coordinates, is what the route search uses.
    mAMap.initRoute(this, mRouteResultListener!!, latLngs.first, latLngs.second, walk)
}

fun CarDetailActivity.clearCarMapView() {
    //清除以前画的路径
    mRouteResultListener?.clearRouteOverlay()
    if (null != mCarMarker) {
        mCarMarker?.hideInfoWindow()
        val options = mCarMarker?.options
        // The icon bitmap is recycled before the marker is removed, so this marker must not be
        // shown again afterwards.
        options?.icon?.recycle()
        mCarMarker?.remove()
    }
    mAMap.clear()
}


/**
 * 初始化车辆的其他信息的View
 */
fun CarDetailActivity.initCarOtherInfoView() {
    // The expand button stays hidden until setCarMoreInfo receives data.
    findViewById<TextView>(R.id.tv_expand).visibility = View.GONE
    // Inflating here puts the statistic rows into the view tree, then the area is hidden until
    // setCarMoreInfo shows it.
    viewCarOtherInfoView.inflate()
    viewCarOtherInfoView.visibility = View.GONE
}

/**
 * 初始化车辆信息View的padding
 */
fun CarDetailActivity.setCarInfoViewPadding(topPadding: Int? = null) {
    // topPadding is in dp and defaults to 0 when null; for example, 100 becomes dp2px(100)
    // pixels.
    findViewById<LinearLayout>(R.id.ll_car_info).setPadding(0, dp2px(topPadding ?: 0), 0, 0)
}

/**
 * 设置车辆其他信息
 */
fun CarDetailActivity.setCarMoreInfo(carMoreInfoBean: CarMoreInfoBean?) {
    // A null bean only hides the expand button; padding, right tools and the info area keep their
    // current state.
    if (carMoreInfoBean == null) {
        findViewById<TextView>(R.id.tv_expand).visibility = View.GONE
        return
    }
    /**
     * 设置car_info_view的padding
     */
    setCarInfoViewPadding(100)
    // The right tools are hidden whenever statistics are shown.
    findViewById<LinearLayout>(R.id.ll_right_tools).visibility = View.GONE
    /**
     * 更多信息扩展按钮
     */
    findViewById<TextView>(R.id.tv_expand).visibility = View.VISIBLE

    /**
     * 初始化显示区域
     */
    viewCarOtherInfoView.visibility = View.VISIBLE
    /**
     * 车辆信息默认为展开状态 每一项有数据时才显示
     */
    findViewById<TextView>(R.id.tv_expand).isSelected = true

    // Every row follows one pattern: a null field hides it, otherwise its text is set inside the
    // else branch and VISIBLE is returned.
    findViewById<TextView>(R.id.tv_car_month_clean_count).visibility = if (carMoreInfoBean.thisMonthCleanTimes == null) {
        View.GONE
    } else {
        findViewById<TextView>(R.id.tv_car_month_clean_count).text = "本月已清洁次数：${carMoreInfoBean.thisMonthCleanTimes}次"
        View.VISIBLE
    }

    //小圆点
    findViewById<TextView>(R.id.view_circle_1).visibility = findViewById<TextView>(R.id.tv_car_month_clean_count).visibility
    findViewById<TextView>(R.id.tv_car_last_clean_time).visibility = if (carMoreInfoBean.lastCleanDateTime == null) {
        View.GONE
    } else {
        val cleanTime = TimeUtils.getLastRepairTime(carMoreInfoBean.lastCleanDateTime!!)
        findViewById<TextView>(R.id.tv_car_last_clean_time).text = "最近一次清洁时间：$cleanTime"
        View.VISIBLE
    }
    findViewById<TextView>(R.id.view_circle_2).visibility = findViewById<TextView>(R.id.tv_car_last_clean_time).visibility

    // A ConstraintLayout Group switches all its referenced views together, while the text goes
    // only to the one TextView in it.
    findViewById<Group>(R.id.group_one).visibility = if (carMoreInfoBean.totalMaintainSum == null) {
        View.GONE
    } else {
        findViewById<TextView>(R.id.tv_car_total_repair_count).text = "总维修次数：${carMoreInfoBean.totalMaintainSum}次"
        View.VISIBLE
    }

    findViewById<Group>(R.id.group_two).visibility = if (carMoreInfoBean.totalMaintainLastTime == null) {
        View.GONE
    } else {
        val repairTime = TimeUtils.getLastRepairTime(carMoreInfoBean.totalMaintainLastTime!!)
        findViewById<TextView>(R.id.tv_car_last_repair_time).text = "最近一次维修时间：$repairTime"
        View.VISIBLE
    }

    findViewById<Group>(R.id.group_three).visibility = if (carMoreInfoBean.totalTrafficSum == null) {
        View.GONE
    } else {
        findViewById<TextView>(R.id.tv_report_car_damage_count).text = "车损上报：${carMoreInfoBean.totalTrafficSum}次"
        View.VISIBLE
    }

    findViewById<Group>(R.id.group_four).visibility = if (carMoreInfoBean.totalMileage == null) {
        View.GONE
    } else {
        // The value is divided by 1000 before formatDouble4 and shown with a km suffix; for
        // example, 123456 becomes 123.456.
        findViewById<TextView>(R.id.tv_car_total_mileage).text = "总里程：${(carMoreInfoBean.totalMileage!!.toDouble() / 1000).formatDouble4()}km"
        View.VISIBLE
    }

    findViewById<Group>(R.id.group_five).visibility = if (carMoreInfoBean.opearCarTime == null) {
        View.GONE
    } else {
        findViewById<TextView>(R.id.tv_car_operating_years).text = "运营年限：${carMoreInfoBean.opearCarTime}年"
        View.VISIBLE
    }

    findViewById<TextView>(R.id.tv_car_day_order).visibility = if (carMoreInfoBean.yesterdayOrderNum == null) {
        View.GONE
    } else {
        findViewById<TextView>(R.id.tv_car_day_order).text = "昨日完成订单数：${carMoreInfoBean.yesterdayOrderNum}单"
        View.VISIBLE
    }
    findViewById<TextView>(R.id.view_circle_3).visibility = findViewById<TextView>(R.id.tv_car_day_order).visibility

    findViewById<TextView>(R.id.tv_car_month_order).visibility = if (carMoreInfoBean.totalMonthOrderSum == null) {
        View.GONE
    } else {
        findViewById<TextView>(R.id.tv_car_month_order).text = "当月完成订单数：${carMoreInfoBean.totalMonthOrderSum}单"
        View.VISIBLE
    }
    findViewById<TextView>(R.id.view_circle_4).visibility = findViewById<TextView>(R.id.tv_car_month_order).visibility

    findViewById<TextView>(R.id.tv_car_yesterday_cancel_order).visibility = if (carMoreInfoBean.yesterdayCancelSum == null) {
        View.GONE
    } else {
        findViewById<TextView>(R.id.tv_car_yesterday_cancel_order).text = "昨日取消订单数：${carMoreInfoBean.yesterdayCancelSum}单"
        View.VISIBLE
    }
    findViewById<TextView>(R.id.view_circle_5).visibility = findViewById<TextView>(R.id.tv_car_yesterday_cancel_order).visibility

    findViewById<Group>(R.id.group_six).visibility = if (carMoreInfoBean.totalMonthCrashSum == null) {
        View.GONE
    } else {
        // Cash amounts are shown as received, with no scaling, followed by 元.
        findViewById<TextView>(R.id.tv_car_month_cash).text = "本月收现：${carMoreInfoBean.totalMonthCrashSum}元"
        View.VISIBLE
    }

    findViewById<Group>(R.id.group_seven).visibility = if (carMoreInfoBean.yesterdayCrashSum == null) {
        View.GONE
    } else {
        findViewById<TextView>(R.id.tv_car_today_cash).text = "单日收现：${carMoreInfoBean.yesterdayCrashSum}元"
        View.VISIBLE
    }

    findViewById<TextView>(R.id.tv_complaint_count).visibility = if (carMoreInfoBean.totalComplaintRecord == null) {
        View.GONE
    } else {
        findViewById<TextView>(R.id.tv_complaint_count).text = "客诉记录：${carMoreInfoBean.totalComplaintRecord}次"
        View.VISIBLE
    }
    findViewById<TextView>(R.id.view_circle_6).visibility = findViewById<TextView>(R.id.tv_complaint_count).visibility

    findViewById<Group>(R.id.group_eight).visibility = if (carMoreInfoBean.totalMonthRemainMileageMax == null) {
        View.GONE
    } else {
        // Scaled the same way as total mileage: divided by 1000, passed through formatDouble4 and
        // shown in km.
        findViewById<TextView>(R.id.tv_car_max_recharge).text = "一个月内最大续航：${(carMoreInfoBean.totalMonthRemainMileageMax!!.toDouble() / 1000).formatDouble4()}km"
        View.VISIBLE
    }

}

/**
 * 路线距离回调
 */
private fun routeDistance(distance: String) {

}

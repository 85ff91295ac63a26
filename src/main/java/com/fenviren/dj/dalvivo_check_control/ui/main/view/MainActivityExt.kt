/*
 * Extension functions that run MainActivity's main screen: a left drawer with the user's work
 * profile, three bottom-tab fragments that share one container, and one TipPopupDialog reused for
 * several prompts. Fragments are created on the first showFragment call and kept afterwards; each
 * switch hides all of them and shows one, so each tab keeps its state. setUserInfo fills the
 * drawer from a UserInfoBean, saves name, phone, role and city to PreferencesUtils, and starts the
 * activity's work timer when the user is on duty. Each prompt sets a tip type before show(), and
 * tapTipPopupDialog branches on that type when a dialog button is pressed.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.view

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.FragmentTransaction
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.CardView
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.textContent
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.common.util.TimeUtils
import com.fenviren.dj.dalvivo_check_control.ui.main.collect.view.CollectListActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.finishdetail.view.FinishDetailActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.map.view.MapFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.model.UserInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.msg.view.MsgActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.point.view.PointActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.rank.view.RankActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.setting.view.SettingActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.view.ToolsFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.view.TransferWorkFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.workrecord.view.WorkRecordActivity
import com.fenviren.dj.dalvivo_check_control.widget.WorkUpDownButton
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog
import com.umeng.analytics.MobclickAgent

// activity的DSL拓展

/**
 * 初始化抽屉
 */
fun MainActivity.initDrawerLayout() {
    // Opening the drawer reloads the user info, makes viewStubUser visible and starts the
    // analytics page; closing ends that page, so every start is paired with an end.
    findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(object : DrawerLayout.DrawerListener {
        override fun onDrawerStateChanged(newState: Int) {
        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

        }

        override fun onDrawerClosed(drawerView: View) {
            setUMPageEnd("个人中心")
        }

        override fun onDrawerOpened(drawerView: View) {
            getUserInfo()
            viewStubUser.visibility = View.VISIBLE
            setUMPageStart("个人中心")
        }
    })
}

/**
 * 选中地图页面
 */
fun MainActivity.showMainFragment() {
    closeLeftDrawer()
    showFragment(R.id.tv_map)
}

/**
 * 关闭左侧工作信息
 */
fun MainActivity.closeLeftDrawer() {
    // Closes the drawer only when it is open, so calling this with the drawer shut does nothing.
    if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
    }
}

/**
 * 底部按钮选中的页面显示
 */
fun MainActivity.showFragment(index: Int) {
    // All adds, hides and the show go into this one transaction, so the tab switch is applied in a
    // single commit.
    val transaction = supportFragmentManager.beginTransaction()
    // 地图的fragment
    if (mMapFragment == null) {
        // Each fragment is added to fl_content only once, on the first call; later calls reuse the
        // stored instance.
        mMapFragment = MapFragment()
        transaction.add(R.id.fl_content, mMapFragment!!)
    }
    // 代办工单的fragment
    if (mTransferFragment == null) {
        mTransferFragment = TransferWorkFragment()
        transaction.add(R.id.fl_content, mTransferFragment!!)
    }
    // 工具的fragment
    if (mToolsFragment == null) {
        mToolsFragment = ToolsFragment()
        transaction.add(R.id.fl_content, mToolsFragment!!)
    }

    // Hides every fragment, including ones added a moment ago, so only the one shown below stays
    // visible.
    this.hideFragment(transaction)
    // index is a view id; any id other than tv_map or tv_transfer_work, such as tv_tools, selects
    // the tools tab.
    when (index) {
        R.id.tv_map -> {
            // 更新底部导航栏状态
            setBottomNaviBarStatus(true, false)
            // 展示头部
            findViewById<CardView>(R.id.card_view_header).visibility = View.VISIBLE
            // 当前fragment显示
            if (mMapFragment != null) {
                transaction.show(mMapFragment!!)
            }
        }
        R.id.tv_transfer_work -> {
            // 更新底部导航栏状态
            setBottomNaviBarStatus(false, true)
            // 隐藏头部
            findViewById<CardView>(R.id.card_view_header).visibility = View.GONE
            // 当前fragment显示
            if (mTransferFragment != null) {
                transaction.show(mTransferFragment!!)
            }
        }
        else -> {
            // 更新底部导航栏状态
            setBottomNaviBarStatus(false, false)
            // 隐藏头部
            findViewById<CardView>(R.id.card_view_header).visibility = View.GONE
            // 当前fragment显示
            if (mToolsFragment != null) {
                transaction.show(mToolsFragment!!)
            }
        }
    }
    // Unlike commit(), this does not throw after the activity state is saved, but the change may
    // be lost if the activity is restored.
    transaction.commitAllowingStateLoss()
}

/**
 * 隐藏全部fragment
 */
fun MainActivity.hideFragment(transaction: FragmentTransaction) {
    if (mMapFragment != null) {
        transaction.hide(mMapFragment!!)
    }
    if (mTransferFragment != null) {
        transaction.hide(mTransferFragment!!)
    }
    if (mToolsFragment != null) {
        transaction.hide(mToolsFragment!!)
    }
}

/**
 * 设置底部导航栏状态
 */
fun MainActivity.setBottomNaviBarStatus(mapSelected: Boolean, transferSelected: Boolean) {

    // The branches are checked in order, so mapSelected wins: (true, true) selects only the map
    // tab, and (false, false) selects the tools tab.
    if (mapSelected) {
        findViewById<TextView>(R.id.tv_map).isSelected = mapSelected
        findViewById<TextView>(R.id.tv_transfer_work).isSelected = !mapSelected
        findViewById<TextView>(R.id.tv_tools).isSelected = !mapSelected
    } else if (transferSelected) {
        findViewById<TextView>(R.id.tv_map).isSelected = !transferSelected
        findViewById<TextView>(R.id.tv_transfer_work).isSelected = transferSelected
        findViewById<TextView>(R.id.tv_tools).isSelected = !transferSelected
    } else {
        findViewById<TextView>(R.id.tv_map).isSelected = false
        findViewById<TextView>(R.id.tv_transfer_work).isSelected = false
        findViewById<TextView>(R.id.tv_tools).isSelected = true
    }
}

/**
 * 初始化个人信息界面按钮事件监听
 */
fun MainActivity.initUserListener() {
    // 上下班打卡
    findViewById<WorkUpDownButton>(R.id.btn_work_up_down).clickWithTrigger {
        // Skipped while the shared dialog is already showing, for example with the notification
        // prompt, so it is never overwritten.
        if (!mTipPopupDialog.isShowing) {
            mTipPopupDialog.setTipType(TipPopupDialog.WORK_UP_DOWN)
            mTipPopupDialog.setBtnContent("取消", "确定")
            // The button is selected when setUserInfo finds the user on duty, so the end-of-work
            // tip is shown; confirming goes to tapTipPopupDialog as WORK_UP_DOWN.
            if (it.isSelected) {
                mTipPopupDialog.setTipsContent(getString(R.string.center_end_work_tips))
            } else {
                mTipPopupDialog.setTipsContent(getString(R.string.center_start_work_tips))
            }
            mTipPopupDialog.show()
        }
    }
    // 切换城市
    findViewById<TextView>(R.id.tv_work_city).clickWithTrigger {
        // The button shows the work_down text only while the user is on duty, so changing the city
        // is refused until the user clocks out.
        if (findViewById<WorkUpDownButton>(R.id.btn_work_up_down).textContent == getString(R.string.work_down)) {
            toast("请先下班打卡再切换城市")
        } else {
            // mCityInfo holds the JSON of the last UserInfoBean from setUserInfo; the result
            // returns under REQUEST_CODE_CITY_PICKER.
            startActivityForResult(Intent(this, CityActivity::class.java).putExtra("carInfo", mCityInfo), REQUEST_CODE_CITY_PICKER)
        }
    }
    // 今日工单
    findViewById<LinearLayout>(R.id.ll_today_work_num).clickWithTrigger {
        setUMEvent("个人中心", "今日工单", "点击")
        // Both work-count entries open the same activity and differ only in the finishWorkType
        // string extra; the point entries below work the same way.
        startActivity(Intent(this, FinishDetailActivity::class.java).putExtra("finishWorkType", getString(R.string.finish_work_today)))
    }
    // 本月工单
    findViewById<LinearLayout>(R.id.ll_month_work_num).clickWithTrigger {
        setUMEvent("个人中心", "本月工单", "点击")
        startActivity(Intent(this, FinishDetailActivity::class.java).putExtra("finishWorkType", getString(R.string.finish_work_month)))
    }
    // 今日工分
    findViewById<LinearLayout>(R.id.ll_today_work_point).clickWithTrigger {
        setUMEvent("个人中心", "今日工分", "点击")
        startActivity(Intent(this, PointActivity::class.java).putExtra("pointType", getString(R.string.point_today)))
    }
    // 本月工分
    findViewById<LinearLayout>(R.id.ll_month_work_point).clickWithTrigger {
        setUMEvent("个人中心", "本月工分", "点击")
        startActivity(Intent(this, PointActivity::class.java).putExtra("pointType", getString(R.string.point_month)))
    }
    // 排行榜
    findViewById<TextView>(R.id.tv_leader_board).clickWithTrigger {
        startActivity(Intent(this, RankActivity::class.java))
    }
    // 工作记录
    findViewById<TextView>(R.id.tv_work_record).clickWithTrigger {
        startActivity(Intent(this, WorkRecordActivity::class.java))
    }
    // 消息中心
    findViewById<LinearLayout>(R.id.ll_msg_center).clickWithTrigger {
        startActivity(Intent(this, MsgActivity::class.java))
    }
    // 我的收藏
    findViewById<TextView>(R.id.tv_collect).clickWithTrigger {
        setUMEvent("个人中心", "我的收藏", "点击")
        startActivity(Intent(this, CollectListActivity::class.java))
    }
    // 设置
    findViewById<TextView>(R.id.tv_setting).clickWithTrigger {
        startActivity(Intent(this, SettingActivity::class.java))
    }
    // 意见反馈
    findViewById<TextView>(R.id.tv_feed_back).clickWithTrigger {
        startActivity(Intent(this, FeedbackH5Activity::class.java))
    }
}

/**
 * 开始上下班打卡
 * @param selected 当前是否处于上班状态
 */
fun MainActivity.startWorkUpOrDown(selected: Boolean) {
    // If mViewModel is null, nothing happens; selected is the current on-duty state, not the
    // target state.
    mViewModel?.startWorkUpOrDown(selected)
}

/**
 * 设置用户信息
 * @param userInfoBean 用户信息
 */
fun MainActivity.setUserInfo(userInfoBean: UserInfoBean?) {
    // A null bean leaves both the views and the stored preferences unchanged.
    if (userInfoBean == null) {
        return
    }

    PreferencesUtils.apply {
        mUserName = userInfoBean.userName
        mUserPhone = userInfoBean.sim
        mUserRoleName = userInfoBean.roleName ?: ""
    }

    findViewById<TextView>(R.id.tv_user_name).text = userInfoBean.userName
    // Shows only the last four digits: a sim of "13812345678" becomes "**5678".
    findViewById<TextView>(R.id.tv_user_phone).text = "**" + userInfoBean.sim.substring(userInfoBean.sim.length - 4, userInfoBean.sim.length)
    findViewById<TextView>(R.id.tv_user_job).text = userInfoBean.roleName
    // If the bean has no city name, the stored mCityName is used and is also saved as the work
    // city.
    val cityName = userInfoBean.cityName ?: PreferencesUtils.mCityName
    PreferencesUtils.mWorkCityName = cityName
    findViewById<TextView>(R.id.tv_work_city).text = cityName
    findViewById<TextView>(R.id.tv_work_area).text = userInfoBean.gridName
    findViewById<TextView>(R.id.tv_today_work_num).text = "${userInfoBean.dayCount}"
    // Values above 99 are replaced by the work_point_limit text: 99 shows "99", but 100 shows the
    // limit text.
    findViewById<TextView>(R.id.tv_today_work_rank).text = if (userInfoBean.dayPoint > 99) {
        getString(R.string.work_point_limit)
    } else {
        "${userInfoBean.dayPoint}"
    }
    findViewById<TextView>(R.id.tv_month_work_num).text = "${userInfoBean.monthCount}"
    findViewById<TextView>(R.id.tv_month_work_rank).text = if (userInfoBean.monthPoint > 99) {
        getString(R.string.work_point_limit)
    } else {
        "${userInfoBean.monthPoint}"
    }
    // Serialized here so the city picker can receive the current user info.
    mCityInfo = GsonUtils.toJson(userInfoBean)
    // The if-expression sets the time label and selection state, and its value becomes the button
    // text; an onWorkTime of 0 means not on duty.
    findViewById<WorkUpDownButton>(R.id.btn_work_up_down).text = if (userInfoBean.onWorkTime == 0L) {
        // 当前未上班
        findViewById<TextView>(R.id.tv_work_time).visibility = View.GONE
        findViewById<WorkUpDownButton>(R.id.btn_work_up_down).isSelected = false
        getXMLString(R.string.work_up)
    } else {
        // 当前已上班
        findViewById<TextView>(R.id.tv_work_time).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_work_time).text = TimeUtils.getTimeStr(userInfoBean.onWorkTime)
        // The handler belongs to MainActivity, not to this instance, so pending ticks are removed
        // first; otherwise repeated calls would queue duplicate runnables. Ticks start one second
        // later, counting from mStartWorkTime.
        MainActivity.mTimerHandler.removeCallbacks(MainActivity.mTimerRunnable)
        mStartWorkTime = userInfoBean.onWorkTime
        MainActivity.mTimerHandler.postDelayed(MainActivity.mTimerRunnable, 1000L)
        findViewById<WorkUpDownButton>(R.id.btn_work_up_down).isSelected = true
        getXMLString(R.string.work_down)
    }
}

/**
 * 展示待办工单页面
 */
fun MainActivity.showTransferWorkPage() {
    closeLeftDrawer()
    // The bus message is sent in both branches; the fragment switch happens only if the tab is not
    // already selected.
    if (findViewById<TextView>(R.id.tv_transfer_work).isSelected) {
        StringBusState("goReserveGrabbed").sendBusMsg()
    } else {
        showFragment(R.id.tv_transfer_work)
        StringBusState("goReserveGrabbed").sendBusMsg()
    }
}

/**
 * 是否开启系统通知
 */
fun MainActivity.initNotificationManager() {
    // 检查是否开启系统通知
    val notificationManagerCompat = NotificationManagerCompat.from(this)
    // Prompts only when notifications are off and the shared dialog is not already showing.
    if (!notificationManagerCompat.areNotificationsEnabled() && !mTipPopupDialog.isShowing) {
        // 弹窗提示用户关闭
        mTipPopupDialog.setTipType(TipPopupDialog.SYSTEM_SETTING)
        mTipPopupDialog.setBtnContent("不用了", "去开启")
        mTipPopupDialog.setTipsContent("您已关闭车务系统消息通知提示，若不开启您将接收不了工单消息提示，请前往开启！")
        mTipPopupDialog.show()
    }
}

/**
 * 点击了弹窗
 * 1.上下班打卡
 * 2.开启通知
 * 3.返回弹窗
 * @param cancel 是否是取消按钮被点击
 * @param type 弹窗类型
 */
fun MainActivity.tapTipPopupDialog(cancel: Boolean, type: Int) {
    // cancel false means the confirm button; types with no case here are ignored.
    if (!cancel) {
        when (type) {
            TipPopupDialog.WORK_UP_DOWN -> {
                startWorkUpOrDown(findViewById<WorkUpDownButton>(R.id.btn_work_up_down).isSelected)
            }
            TipPopupDialog.SYSTEM_SETTING -> {
                // Opens the system details page for this app's own package, where notifications
                // can be turned on.
                val intent = Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.fromParts("package", packageName, null)
                }
                startActivity(intent)
            }
        }
    } else {
        // Only EXIT_APP acts on the cancel button; the analytics SDK is told about the process
        // exit before AppManager closes the app.
        if (type == TipPopupDialog.EXIT_APP) {
            // 用户点击退出应用
            MobclickAgent.onKillProcess(this)
            AppManager.instance.exitApp(this)
        }
    }
}

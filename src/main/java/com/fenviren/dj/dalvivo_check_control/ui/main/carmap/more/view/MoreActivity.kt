/*
 * Hosts the more-operations page for one car, given as a JSON string in the "carInfo" extra
 * together with a source flag. initData shows the plate number in the title and then calls
 * loadData. loadData gives the raw car info to the shared MoreViewModel and lets the view model
 * build the tabs and pager. The activity itself reacts only to loading and loaded states and shows
 * or hides the loading view.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.view

import android.arch.lifecycle.Observer
import android.view.View
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.CarInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.viewmodel.MoreViewModel
import kotlinx.android.synthetic.main.activity_more.*

/**
 *  @描述：更多操作页面
 */
class MoreActivity : BaseMVVMActivity<MoreViewModel>() {
    // An empty string is used when the extra is missing.
    private val mCarInfo: String by extraDelegate("carInfo", "")  //车辆信息
    // Passed unchanged to the view model's tab setup.
    private val mFromSource: String by extraDelegate("fromCarDetail", "")  //来源

    override fun providerVMClass(): Class<MoreViewModel> = MoreViewModel::class.java

    override fun onResume() {
        super.onResume()
        // Paired with setBDPageEnd in onPause under the same page name.
        setBDPageStart("更多操作")
    }

    override fun onPause() {
        super.onPause()
        setBDPageEnd("更多操作")
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
    }

    override fun initData() {
        super.initData()
        //设置标题车牌号
        GsonUtils.convertToObject(mCarInfo, CarInfoBean::class.java)?.let {
            tv_title.text = "${it.plateNum}更多操作"
        }
        tv_transfer.visibility = View.GONE
        loadData()
    }

    override fun initListener() {
        super.initListener()
    }

    override fun loadData() {
        // Car info is handed over before the tabs are built, so the view model holds it when
        // initTabView runs.
        setCarId()
        //加载所有操作列表
        initTabView()
    }

    //注册观察者
    override fun startObserve() {
        super.startObserve()
        // Other states on the same LiveData, such as car info and records, are left to the
        // fragments observing it.
        mViewModel?.mMoreState?.observe(this@MoreActivity, Observer {
            when (it) {
                is LoadingState -> {
                    showLoading(getString(it.resId))
                }
                is LoadedState -> {
                    dismissLoading()
                }
            }
        })
    }

    private fun setCarId() {
        mViewModel?.setCarInfo(mCarInfo)
    }

    //初始化TabLayout和ViewPager
    private fun initTabView() {
        mViewModel?.initTabView(this, tab_layout, view_pager, mFromSource)
    }

    override fun getLayoutId(): Int = R.layout.activity_more
}

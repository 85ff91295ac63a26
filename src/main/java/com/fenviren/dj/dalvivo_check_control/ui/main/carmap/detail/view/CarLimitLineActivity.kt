/*
 * Shows a car's driving-restriction explanation screen. Loading starts from initData through
 * loadData and getCarLimitRule, which asks the view model for the rule of the car whose id arrives
 * as an intent extra. Results come back only through the observer registered in startObserve. That
 * observer shows or dismisses the loading dialog, shows a toast on errors, and passes a
 * CarLimitRuleState bean to handleCarLimitRuleInfo to fill the views.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.view

import android.annotation.SuppressLint
import android.view.View
import android.arch.lifecycle.Observer
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.model.CarLimitRuleBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.viewmodel.CarDetailViewModel
import kotlinx.android.synthetic.main.activity_car_limit_line.*

/**
 * describe: 限行说明
 */
class CarLimitLineActivity : BaseMVVMActivity<CarDetailViewModel>() {
    // Read from the "carId" extra. It falls back to an empty string when the extra is absent, and
    // that empty id is still sent to the view model.
    private val mCarId: String by extraDelegate("carId", "")
    override fun providerVMClass(): Class<CarDetailViewModel> = CarDetailViewModel::class.java
    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        tv_title.text = "限行说明"
        tv_transfer.visibility = View.GONE
    }

    override fun initData() {
        super.initData()
        loadData()
    }

    override fun initListener() {
        super.initListener()
        btn_done.clickWithTrigger { finish() }
    }

    override fun getLayoutId(): Int = R.layout.activity_car_limit_line

    override fun loadData() {
        getCarLimitRule()
    }

    override fun startObserve() {
        super.startObserve()
        // The observer is tied to this activity's lifecycle. If mViewModel is null, nothing is
        // observed and no state is rendered.
        mViewModel?.mCarDetailState?.observe(this, Observer {
            when (it) {
                is LoadingState -> showLoading(getString(it.resId))
                is LoadedState -> dismissLoading()
                is CarDetailViewModel.CarLimitRuleState -> {
                    handleCarLimitRuleInfo(it.carLimitRuleBean)
                }
                is ErrorState -> toast(it.errorMsg)
            }
        })
    }

    /**
     * 获取车辆限行规则
     */
    private fun getCarLimitRule() {
        // The safe call skips the request when mViewModel is null.
        mViewModel?.getCarLimitRule(mCarId)
    }

    @SuppressLint("SetTextI18n")
    private fun handleCarLimitRuleInfo(carLimitRuleBean: CarLimitRuleBean?) {
        // With a null bean the method returns before cl_rule is made visible, so no view is
        // changed.
        if (carLimitRuleBean == null) {
            return
        }
        cl_rule.visibility = View.VISIBLE
        // The both-days case must be tested first, or the today branch would catch it. For
        // example, today=true and tomorrow=true gives limit_today_tomorrow with the tomorrow
        // background. When both are false, tv_limit_line keeps whatever text and background it
        // already had.
        if (carLimitRuleBean.restrictionResponse.today && carLimitRuleBean.restrictionResponse.tomorrow) {
            tv_limit_line.setText(R.string.limit_today_tomorrow)
            tv_limit_line.setBackgroundResource(R.drawable.shape_limit_tomorrow_text_bg)

        } else if (carLimitRuleBean.restrictionResponse.today) {
            tv_limit_line.setText(R.string.limit_today)
            tv_limit_line.setBackgroundResource(R.drawable.shape_limit_today_text_bg)

        } else if (carLimitRuleBean.restrictionResponse.tomorrow) {
            tv_limit_line.setText(R.string.limit_tomorrow)
            tv_limit_line.setBackgroundResource(R.drawable.shape_limit_tomorrow_text_bg)
        }
        tv_limit_line_city.text = carLimitRuleBean.cityName

        tv_limit_line_time.text = carLimitRuleBean.title

        tv_car_info.text = carLimitRuleBean.plateNum + " · " + carLimitRuleBean.carTypeName

        tv_limit_line_area_desc.text = carLimitRuleBean.area


        tv_limit_line_rule_desc.text = carLimitRuleBean.summary

    }
}

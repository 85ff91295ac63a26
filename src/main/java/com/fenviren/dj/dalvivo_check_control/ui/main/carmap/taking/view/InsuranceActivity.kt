/*
 * Runs the one-touch insurance report screen for a car. On start it asks the view model whether
 * the work order from the "workNo" extra was already reported, and fills a list with fixed
 * guidance entries. Replies come back only through the view model's mCarState LiveData, observed
 * in startObserve. That observer toggles the loading dialog, stores the reported flag and shows
 * the outcome of a report. The report button either closes the screen when already reported or
 * sends the "carId" extra to the view model.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view

import android.arch.lifecycle.Observer
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.InsuranceAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.InsuranceInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.viewmodel.TakingCarViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.viewmodel.checkInsuranceStatus
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.viewmodel.reportInsurance
import kotlinx.android.synthetic.main.activity_insurance.*

/**
 * 一键报险
 */
class InsuranceActivity : BaseMVVMActivity<TakingCarViewModel>() {

    // Set only by the CheckInsuranceStatusState reply, so until that reply arrives a click still
    // sends a report.
    private var mReportedInsurance = false
    // Either extra may be null; the calls below pass an empty string instead.
    private val mCarId: String? by extraDelegate("carId")
    private val mWorkNo: String? by extraDelegate("workNo")
    private val mInsuranceAdapter by lazy(LazyThreadSafetyMode.NONE) {
        InsuranceAdapter(this,null)
    }

    override fun providerVMClass(): Class<TakingCarViewModel>
            = TakingCarViewModel::class.java

    override fun getLayoutId(): Int = R.layout.activity_insurance

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        tv_title.text = "一键报险"
        tv_transfer.visibility = View.GONE
        initRecyclerView()
    }

    override fun initData() {
        super.initData()
        loadData()
    }

    override fun initListener() {
        super.initListener()
        btn_report.clickWithTrigger{
            // An earlier status reply of true makes a click close the screen without calling the
            // view model again.
            if(mReportedInsurance){
                toast("已上报，请勿重复上报")
                finish()
                return@clickWithTrigger
            }
            setUMEvent("运维中的车辆详情","一键报险上报","点击")
            reportInsurance()
        }
    }

    // The status check's answer arrives later through startObserve, while the guidance list is
    // built locally right away.
    override fun loadData() {
        checkInsuranceStatus()
        initInsuranceData()
    }

    private fun initInsuranceData() {
        val data = mutableListOf<InsuranceInfoBean>()
        data.add(InsuranceInfoBean("报险",getString(R.string.insurance_desc1)))
        data.add(InsuranceInfoBean("报警",getString(R.string.insurance_desc2)))
        data.add(InsuranceInfoBean("报案",getString(R.string.insurance_desc3)))
        data.add(InsuranceInfoBean("证据留存",getString(R.string.insurance_desc4)))
        // A fifth entry with empty title and text, so the adapter gets five rows.
        data.add(InsuranceInfoBean("",""))
        mInsuranceAdapter.replaceData(data)
    }

    override fun startObserve() {
        super.startObserve()
        // With a null mViewModel no observer is attached and no state is ever handled.
        mViewModel?.mCarState?.observe(this, Observer {
            when (it) {
                is LoadingState -> showLoading(getString(it.resId))
                is LoadedState -> dismissLoading()
                is TakingCarViewModel.ReportInsuranceState -> {
                    // A null result counts as failure like false; only true closes the screen.
                    if(it.result == true){
                        toast("上报成功")
                        finish()
                    }else{
                        toast("上报失败")
                    }
                }
                is TakingCarViewModel.CheckInsuranceStatusState -> {
                    // A null result is stored as not reported.
                    mReportedInsurance = it.result ?: false
                }
                is ErrorState -> toast(it.errorMsg)
            }
        })
    }

    private fun initRecyclerView() {
        recycler_view_insurance.layoutManager = LinearLayoutManager(this)
        recycler_view_insurance.adapter = mInsuranceAdapter
    }

    private fun checkInsuranceStatus(){
        mViewModel?.apply {
            // Checks by work number, while reporting below uses the car id.
            checkInsuranceStatus(mWorkNo ?: "")
        }
    }

    private fun reportInsurance(){
        mViewModel?.apply {
            reportInsurance(mCarId ?: "")
        }
    }
}

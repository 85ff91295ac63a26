/*
 * Shows a fixed grid of abnormal-inspection items for a vehicle. initRecycleView binds the
 * layout's recycler view to a three-column grid and one adapter. loadData then fills that adapter
 * from CheckCarViewModel's initAbnormalCheckCarData, and nothing is observed or loaded over time.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.check.view

import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.AbnormalCheckCarAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.check.model.AbnormalCheckCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.check.viewmodel.CheckCarViewModel
import kotlinx.android.synthetic.main.activity_abnormal_check_car.*

class AbnormalCheckCarActivity: BaseMVVMActivity<CheckCarViewModel>() {

    private val mCarId: String by extraDelegate("carId")
    private val mPlateNum: String by extraDelegate("plateNumber")
    // Created lazily on first use, so loadData can fill it whichever of initRecycleView or
    // loadData runs first.
    private val mCheckCarAdapter:AbnormalCheckCarAdapter by lazy {
        AbnormalCheckCarAdapter(this,null)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_abnormal_check_car
    }

    override fun providerVMClass(): Class<CheckCarViewModel> {
        return CheckCarViewModel::class.java
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)

        initRecycleView()

    }

    override fun initData() {
        super.initData()
        tv_title.text = "车辆巡检"
        // Hides the title bar's transfer view on this screen.
        tv_transfer.visibility = View.GONE
        loadData()
    }

    override fun initListener() {
        super.initListener()
    }

    override fun loadData() {

        // Falls back to an empty list when the view model is null, so the grid is emptied rather
        // than left with old items.
        mCheckCarAdapter.replaceData(mViewModel?.initAbnormalCheckCarData() ?: ArrayList<AbnormalCheckCarBean>())

    }


    private fun initRecycleView(){
        // Three items per row; further items wrap into new rows.
        recycler_view.layoutManager = GridLayoutManager(this,3)
        recycler_view.adapter = mCheckCarAdapter
    }

}

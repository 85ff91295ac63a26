/*
 * Shows car demand statistics in a list, with the data fetched through TransferWorkViewModel.
 * initData sets the title, hides tv_transfer and asks the view model for the statistics. The
 * results do not come back as a return value: they arrive as states on the view model's
 * mTransferWorkState LiveData. startObserve routes each state to the loading dialog, the adapter
 * or a toast.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.transfer.view

import android.arch.lifecycle.Observer
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.CarDemandStatisticsAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.CarDemandStatisticsBean
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.viewmodel.TransferWorkViewModel
import kotlinx.android.synthetic.main.activity_car_demand_statistics.*

class CarDemandStatisticsActivity : BaseMVVMActivity<TransferWorkViewModel>() {

    // 车辆需求统计数据适配器
    private val mCarDemandStatisticsAdapter by lazy { CarDemandStatisticsAdapter(this, null) }

    /**
     *  布局文件id
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_car_demand_statistics
    }

    override fun providerVMClass(): Class<TransferWorkViewModel> {
        return TransferWorkViewModel::class.java
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)

        initRecycleView()
    }

    override fun initData() {
        super.initData()
        tv_title.text = getString(R.string.car_demand_statistics)
        tv_transfer.visibility = View.GONE
        loadData()
    }

    /**
     * 加载数据
     */
    override fun loadData() {
        // Every load, including the first one from initData, only fires the request; the rows
        // appear later, when the observer in startObserve receives CarDemandStatisticsState.
        getCarDemandStatistics()
    }

    override fun startObserve() {
        super.startObserve()
        // 观察 状态
        mViewModel?.mTransferWorkState?.observe(this, Observer {
            // Null states are ignored, and state types not matched below are dropped without any
            // effect.
            it?.let { it ->
                when (it) {
                    // 显示Loading
                    is LoadingState -> {
                        // LoadingState carries a string resource id, which is resolved to text
                        // here for the loading dialog.
                        showLoading(getXMLString(it.resId))
                    }
                    // 隐藏Loading
                    is LoadedState -> {
                        dismissLoading()
                    }
                    is TransferWorkViewModel.CarDemandStatisticsState -> {
                        // This is the only path by which statistics reach the adapter.
                        setCarDemandStatisticsInfo(it.carDemandStatisticsList)
                    }
                    is ErrorState -> {
                        toast(it.errorMsg)
                    }
                }
            }
        })
    }

    /**
     * 初始化RecycleView
     */
    private fun initRecycleView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mCarDemandStatisticsAdapter
    }

    /**
     * 获取车辆需求统计
     */
    private fun getCarDemandStatistics() {
        mViewModel?.getCarDemandStatistics()
    }

    /**
     * 设置车辆需求统计数据
     */
    private fun setCarDemandStatisticsInfo(carDemandStatisticsList: List<CarDemandStatisticsBean>?) {
        // A null list leaves the rows already shown in place, while any non-null list, even an
        // empty one, replaces every row.
        if (carDemandStatisticsList != null) mCarDemandStatisticsAdapter.replaceData(carDemandStatisticsList)
    }
}

/*
 * Shows a two-column grid of charging brands fetched through the view model and returns the tapped
 * brand to the caller as a result. Loading asks the view model for the list. The observed state
 * stream shows or dismisses the loading dialog, fills the adapter when a brand-list state arrives,
 * and toasts errors. A tap puts the brand under the "brandInfo" extra, sets RESULT_OK and
 * finishes, so callers must start this screen for a result to receive it.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.view

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.SelectBrandAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.ChargingBrandBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.viewmodel.ChargingViewModel
import kotlinx.android.synthetic.main.activity_select_brand.*

class SelectBrandActivity : BaseMVVMActivity<ChargingViewModel>() {

    // Created lazily on first use; the grid setup, the click listener and the list updates all
    // share this one instance.
    private val mSelectBrandAdapter by lazy {
        SelectBrandAdapter(this, null)
    }

    override fun providerVMClass() = ChargingViewModel::class.java

    override fun getLayoutId() = R.layout.activity_select_brand

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        initRecycleView()
    }

    override fun initData() {
        super.initData()
        // The title bar's transfer action has no role in this picker, so it is hidden.
        tv_transfer.visibility = View.GONE
        tv_title.text = getString(R.string.select_brand)
        loadData()
    }

    override fun initListener() {
        super.initListener()
        mSelectBrandAdapter.setOnItemClickListener { adapter, view, position ->
            val dataList = adapter.data as MutableList<ChargingBrandBean>
            // Ignores a tap whose position is past the end of the current data, such as one
            // arriving just after the list was replaced by a shorter one; the screen then stays
            // open.
            if (dataList.isNotEmpty() && position < dataList.size) {
                val brandBean = dataList[position]
                val intent = Intent().apply {
                    // The bean goes in as an extra, so ChargingBrandBean must be a type that
                    // Intent.putExtra accepts.
                    putExtra("brandInfo", brandBean)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun loadData() {
        getBrandList()
    }

    override fun startObserve() {
        super.startObserve()
        // If the view model or its state is null, no observer is registered, and neither the list
        // nor the loading dialog ever appears.
        mViewModel?.mChargingSate?.observe(this@SelectBrandActivity, Observer {
            it?.let { state ->
                when (state) {
                    is LoadingState -> {
                        showLoading(getString(state.resId))
                    }
                    is LoadedState -> {
                        dismissLoading()
                    }
                    is ChargingViewModel.ChargingBrandState -> {
                        // A null list in this state is skipped, so the grid keeps whatever it
                        // showed before.
                        setChargingBrandList(state.chargingBrandList)
                    }
                    is ErrorState -> {
                        toast(state.errorMsg)
                    }
                }
            }
        })
    }

    /**
     * 初始化RecycleView
     */
    private fun initRecycleView() {
        recycler_view_brand.layoutManager = GridLayoutManager(this, 2)
        recycler_view_brand.swapAdapter(mSelectBrandAdapter, false)
    }

    /**
     * 获取品牌列表
     */
    private fun getBrandList() {
        mViewModel?.getBrandList()
    }

    private fun setChargingBrandList(chargingBrandList: List<ChargingBrandBean>?) {
        chargingBrandList?.let {
            // Replaces the whole grid rather than appending, so repeated loads do not duplicate
            // brands.
            mSelectBrandAdapter.replaceData(it)
        }
    }
}

/*
 * Shows a list of grids that the user picks from, then opens the screen for that grid. The
 * launching intent's gridListType extra decides which screen that is. initView sets up the title
 * and the RecyclerView, and initData calls loadData, which asks LimitCarViewModel for the grid
 * list. The observer in startObserve receives the view model's state and uses it to show or hide
 * the loading dialog, show error toasts, and replace the adapter's data.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.view

import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.GridListAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.model.GridBean
import com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.viewmodel.LimitCarViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.view.NoOrderActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.view.NotShelfActivity

/**
 * 名称：GridListActivity
 * 描述：网格列表  ①非禁停限行网格正常车辆 ②已重复取消的猜你在此单 ③运营缓存区异常超12小时 ——选择网格
 */

class GridListActivity : BaseMVVMActivity<LimitCarViewModel>() {
    /**
     * These are the values accepted for gridListType. Only NO_ORDER and LIMIT_CAR have their own
     * branch in initListener; CANCEL_REPEATEDLY, NOT_SHELF, ABNORMAL_REMOVED and any other value
     * all go to NotShelfActivity.
     */
    companion object {
        const val CANCEL_REPEATEDLY = "cancelRepeatedly"
        const val NOT_SHELF = "notShelf"
        const val ABNORMAL_REMOVED = "abnormalRemoved"
        const val NO_ORDER = "noOrder"
        const val LIMIT_CAR = "limitCar"
    }

    /**
     * Read from the launching intent's "gridListType" extra. It is read only when a grid is
     * tapped, to pick the destination screen.
     */
    private val mGridListType: String by extraDelegate("gridListType", "")


    /**
     * Built once on first use without locking, so it must stay on the main thread. It starts with
     * null data until handleGridListData fills it.
     */
    private val mGridListAdapter: GridListAdapter by lazy(LazyThreadSafetyMode.NONE) {
        GridListAdapter(this, null)
    }

    override fun providerVMClass() = LimitCarViewModel::class.java

    override fun getLayoutId() = R.layout.activity_grid_list

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        findViewById<TextView>(R.id.tv_title).text = "选择网格"
        findViewById<TextView>(R.id.tv_transfer).visibility = View.GONE
        initRecyclerView()
    }

    override fun initData() {
        super.initData()
        loadData()
    }

    override fun loadData() {
        /**
         * 请求网格列表数据
         */
        getGridList()

    }

    override fun initListener() {
        super.initListener()
        mGridListAdapter.setOnItemClickListener { adapter, view, position ->
            if (position >= adapter.data.size) return@setOnItemClickListener
            // The cast assumes the adapter holds only GridBean items, which holds while
            // replaceData is the only way data gets in.
            val bean = adapter.data[position] as GridBean
            when (mGridListType) {
                NO_ORDER//非禁停限行内网格的正常车辆
                -> {
                    startActivity(Intent(this, NoOrderActivity::class.java).apply {
                        putExtra("gridId", bean.gridId)
                    })
                }
                LIMIT_CAR//非禁停限行内网格已重复取消的猜你在此单
                -> {
                    startActivity(Intent(this, LimitCarActivity::class.java).apply {
                        putExtra("gridId", bean.gridId)
                    })
                }
                else//其余类型均进入未上架列表，并带上列表类型
                -> {
                    // Only this branch also forwards gridListType, because this one destination
                    // serves several list types.
                    startActivity(Intent(this, NotShelfActivity::class.java).apply {
                        putExtra("gridListType", mGridListType)
                        putExtra("gridId", bean.gridId)
                    })
                }
            }
        }
    }

    override fun startObserve() {
        super.startObserve()
        // If mViewModel is null, no observer is registered and the list stays empty. The observer
        // is bound to this activity's lifecycle.
        mViewModel?.mLimitCarSate?.observe(this, Observer { state ->
            state?.let {
                when (it) {
                    is LoadingState -> {
                        showLoading(getString(it.resId))
                    }
                    is LoadedState -> dismissLoading()
                    is LimitCarViewModel.GridListState -> handleGridListData(it.gridList)
                    is ErrorState -> toast(it.errorMsg)
                }
            }
        })
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recycler_view_grid).run {
            // The layout manager is set before the adapter is attached.
            layoutManager = LinearLayoutManager(this@GridListActivity)

        }
        findViewById<RecyclerView>(R.id.recycler_view_grid).run {
            adapter = mGridListAdapter
        }
    }

    /**
     * 请求网格列表数据
     */
    private fun getGridList() {
        mViewModel?.getGridList()

    }

    /**
     * 处理网格列表数据
     */
    private fun handleGridListData(gridList: List<GridBean>?) {
        // A null list clears the adapter by replacing it with an empty list, rather than leaving
        // the old rows in place.
        mGridListAdapter.replaceData(gridList ?: mutableListOf())

    }


}

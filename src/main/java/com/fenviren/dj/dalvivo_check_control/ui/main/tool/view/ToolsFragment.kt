/*
 * Shows a four-column grid of tool entries and opens a different screen depending on which grid
 * position is tapped. The view model supplies the entry list in initData, which replaces the
 * adapter's data. initView attaches the grid layout manager and adapter to the recycler view.
 * initListener maps fixed positions to activities, passing an extra that picks the list type or
 * page source. The adapter is built lazily, so these methods all share one instance.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.tool.view

import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.ToolsAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.startActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.fragment.BaseMVVMFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.h5.ExternalH5Activity
import com.fenviren.dj.dalvivo_check_control.ui.main.h5.WorkH5Activity
import com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.view.GridListActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.datareport.view.DataReportActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.viewmodel.ToolsViewModel
import kotlinx.android.synthetic.main.fragment_tools.view.*

class ToolsFragment : BaseMVVMFragment<ToolsViewModel>() {
    // Built on first access without locking; requireContext() throws if that first access happens
    // while the fragment is detached.
    private val mToolsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        ToolsAdapter(requireContext(), null)
    }

    override fun providerVMClass(): Class<ToolsViewModel> {
        return ToolsViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tools
    }

    override fun initView() {
        super.initView()
        // view!! throws if initView runs before the fragment's view exists or after it is
        // destroyed.
        view!!.tv_title.text = getString(R.string.tools_center)

        // The shared header's transfer and back controls are hidden, leaving only the title.
        view!!.tv_transfer.visibility = View.GONE
        view!!.iv_back.visibility = View.GONE
        initRecyclerView()
    }


    override fun initData() {
        super.initData()
        initToolsData()
    }

    /**
     * 绑定事件
     */
    override fun initListener() {
        super.initListener()
        mToolsAdapter.setOnItemClickListener { adapter, view, position ->
            if (position >= adapter.data.size) {
                return@setOnItemClickListener
            }

            // Actions depend on index, not on the entry, so reordering the view model's list
            // changes what each tile opens; positions 3, 6, 7 and above 9 do nothing.
            when (position) {
                0 -> { // 查看限行车辆
                    setUMEvent("首页-搜索", "查看限行车辆", "点击")
                    // The same GridListActivity serves positions 0–2; only the gridListType extra
                    // differs.
                    activity?.startActivity<GridListActivity>("gridListType" to "limitCar")
                }

                1 -> { // 多次取消
                    setUMEvent("工具箱", "工具箱-多次取消", "点击")
                    activity?.startActivity<GridListActivity>("gridListType" to "cancelRepeatedly")
                }

                2 -> { // 无订单车辆
                    setUMEvent("工具箱", "工具箱-无订单车辆", "点击")
                    activity?.startActivity<GridListActivity>("gridListType" to "noOrder")
                }

                4 -> { // 维修记录
                    activity?.startActivity<ExternalH5Activity>("h5Source" to "repair")
                }

                5 -> { // 审批记录
                    activity?.startActivity<ExternalH5Activity>("h5Source" to "approval")
                }

                8 -> { // 工作问题
                    // Asks the view model to refresh the token, then opens the work page.
                    refreshToken()
                    activity?.startActivity<WorkH5Activity>()
                }

                9 -> { // 数据汇报
                    activity?.startActivity<DataReportActivity>()
                }

            }
        }

    }

    // Intentionally empty; the tool list is set in initData.
    override fun loadData() {

    }

    /**
     *初始化adapter
     */
    private fun initRecyclerView() {
        // Span count 4 puts four tiles per row, so 10 entries fill three rows.
        view!!.recycler_view_tools.layoutManager = GridLayoutManager(requireContext(), 4)
        view!!.recycler_view_tools.adapter = mToolsAdapter
    }

    //初始化工具中心列表数据
    private fun initToolsData() {
        // With no view model the adapter gets an empty list, clearing the grid instead of failing.
        val tabList = mViewModel?.initToolsData() ?: arrayListOf()
        mToolsAdapter.replaceData(tabList)
    }

    private fun refreshToken() {
        mViewModel?.refreshToken()
    }
}

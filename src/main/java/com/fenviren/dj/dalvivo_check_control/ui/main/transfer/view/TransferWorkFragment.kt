/*
 * Shows the dispatch work-order screen: a title bar with a filter button and a left button above a
 * tab layout and view pager whose tabs the view model builds. initData sets the title, builds the
 * tabs and subscribes to the "busKey" channel of LiveDataBus, while initListener wires the buttons
 * and page changes. mCurrentPage is updated only by onPageSelected and decides which filter dialog
 * the filter button requests over the bus. Bus messages can jump to the last tab or make the view
 * model add a tab, which changes the tabCount checks.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.transfer.view

import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.View

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.bus.LiveDataBus
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.ui.base.fragment.BaseMVVMFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.routingtable.view.RoutingTableActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.viewmodel.TransferWorkViewModel

import kotlin.Pair

import kotlinx.android.synthetic.main.fragment_transfer_work.*

/**
 * 调度工单
 */
class TransferWorkFragment : BaseMVVMFragment<TransferWorkViewModel>() {

    /**
     * 记录当前正在展示的界面
     */
    private var mCurrentPage: Int = 0

    /**
     * 提供ViewModel的类
     */
    override fun providerVMClass(): Class<TransferWorkViewModel> = TransferWorkViewModel::class.java

    /**
     * 初始化数据
     */
    override fun initData() {
        super.initData()
        //设置对应的标题数据
        tv_title.text = getString(R.string.main_transfer)
        tv_transfer.text = "筛选"
        iv_back.visibility = View.GONE

        initTabView()

        initLiveDataBus()
    }

    /**
     * 设置监听
     */
    override fun initListener() {
        super.initListener()
        tv_transfer.clickWithTrigger {
            // mCurrentPage starts at 0, so the reserve filter is requested until the page changes;
            // any page other than 0 asks for the grid filter.
            if(mCurrentPage == 0){
                StringBusState("showReserveFilterDialog").sendBusMsg()
            }else{
                setUMEvent("首页-调度工单", "筛选网格", "点击")
                StringBusState("showGridFilterDialog").sendBusMsg()
            }
        }
        tv_left.clickWithTrigger {
            setUMEvent("首页-调度工单", "调度列表进入排车表", "点击")
            // A null activity, as when the fragment is detached, skips the launch.
            activity?.let { context ->
                val intent = Intent(context, RoutingTableActivity::class.java)
                arrayOf<Pair<String, String>>().forEach { intent.putExtra(it.first, it.second) }
                context.startActivity(intent)
            }
        }

        view_pager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Both buttons are hidden first and then re-shown by page: page 0 shows only the
            // filter, page 1 shows both only when there are three tabs, and every other page shows
            // neither.
            override fun onPageSelected(position: Int) {
                // This message is posted on every page change, before the button state is updated.
                StringBusState("refreshGrabList").sendBusMsg()
                tv_transfer.visibility = View.GONE
                tv_left.visibility = View.GONE
                mCurrentPage = position
                if (position == 0) {
                    setUMEvent("首页-调度工单", "待抢单", "点击")
                    setUMEvent("首页-调度工单", "预约调度", "点击")
                    tv_transfer.visibility = View.VISIBLE
                }else  if(position == 1){
                    setUMEvent("首页-调度工单", "已抢单", "点击")
                    if(tab_layout.tabCount == 3){
                        tv_transfer.visibility = View.VISIBLE
                        tv_left.visibility = View.VISIBLE
                        setUMEvent("首页-调度工单", "跨网格调度", "点击")
                    }
                }
            }
        })
    }

    private fun initTabView(){
        mViewModel?.initTabView(this, tab_layout, view_pager)
        // Logs the first tab's event at setup, the same event that onPageSelected logs for
        // position 0.
        setUMEvent("首页-调度工单", "待抢单", "点击")
    }

    private fun initLiveDataBus(){
        // The observer is tied to this fragment's lifecycle, so messages stop arriving once it is
        // destroyed; keys other than the two below are ignored.
        LiveDataBus.get().with("busKey", StringBusState::class.java)
            .observe(this, Observer<StringBusState> {
                if(it?.key == "goReserveGrabbed"){
                    // Moves to the grabbed page, the last tab (after the grid tab when it is shown),
                    // with animation, which also fires onPageSelected for that page.
                    view_pager.setCurrentItem(tab_layout.tabCount - 1, true)
                }else if("refreshTransferWork" == it?.key){
                    // If this adds a tab, tabCount grows, which changes where goReserveGrabbed
                    // lands and whether page 1 shows both buttons.
                    mViewModel?.addTabView(view_pager)
                }

            })
    }

    /**
     * 得到布局
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_transfer_work
    }

    /**
     * 请求数据
     */
    override fun loadData() {
    }
}

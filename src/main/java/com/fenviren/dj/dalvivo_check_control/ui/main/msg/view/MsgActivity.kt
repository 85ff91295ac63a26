/*
 * Shows a paged, pull-to-refresh list of messages from MsgViewModel and reports read status over a
 * string bus. Refresh and load-more gestures call getMsgList with "refresh" or "more", the view
 * model answers through mMsgState, and setMsgInfo replaces or appends adapter data according to
 * that tag. Tapping an unread message marks it read in place, has the view model persist it and
 * re-query read status, then routes by the message's JSON info. Read status is requested on each
 * onResume and checked locally on each onStop.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.msg.view

import android.arch.lifecycle.Observer
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.MsgAdapter
import com.fenviren.dj.dalvivo_check_control.bean.PushMsgBean
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.db.Msg
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.msg.viewmodel.MsgViewModel
import kotlinx.android.synthetic.main.activity_msg.*

class MsgActivity : BaseMVVMActivity<MsgViewModel>() {

    override fun providerVMClass(): Class<MsgViewModel> = MsgViewModel::class.java
    override fun getLayoutId(): Int = R.layout.activity_msg

    // One adapter instance, created with no data, is shared by the list, the click handler and
    // getMsgStatus.
    private val mMsgAdapter: MsgAdapter by lazy { MsgAdapter(this, null) }

    override fun onResume() {
        super.onResume()
        getReadedStatus()
        setBDPageStart("消息中心")
    }

    override fun onPause() {
        super.onPause()
        setBDPageEnd("消息中心")
    }

    override fun onStop() {
        super.onStop()
        // With an empty list the unread count is zero, so leaving the page also sends a read
        // status of true.
        getMsgStatus()
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()
        tv_title.text = getString(R.string.msg_notice)
        tv_transfer.visibility = View.GONE
        loadData()
        initLiveDataBus()
    }

    override fun loadData() {
        refresh_layout.setEnableRefresh(true)
        refresh_layout.setEnableLoadMore(true)
        // The first request relies on the listener set in initRefreshLayout, because autoRefresh
        // only fires onRefresh.
        refresh_layout.autoRefresh()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.mMsgState?.observe(this, Observer<State?> {
            it?.let {
                when (it) {
                    is ErrorState -> {
                        toast(it.errorMsg)
                        // On failure both indicators are stopped; load-more is marked failed but
                        // not out of data, so the user can retry.
                        refresh_layout.initRefreshLayoutStatus()
                        refresh_layout.finishLoadMore(0, false, false)
                    }
                    is MsgViewModel.MsgListState -> setMsgInfo(it)
                    is MsgViewModel.MsgReadedState -> StringBusState("msgStatus", it.readedStatus).sendBusMsg()
                }
            }
        })
    }

    /**
     * 本页消息全部已读时通知已读状态
     */
    private fun getMsgStatus() {
        // With three items that are all read the count is 0 and true is sent; with one unread item
        // nothing is sent, as this method never sends false.
        if (mMsgAdapter.data.asSequence().filter {
                    !it.isReaded
                }.count() == 0) {
            StringBusState("msgStatus", true).sendBusMsg()
        }
    }

    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mMsgAdapter
    }

    private fun initAdapter() {
        mMsgAdapter.bindToRecyclerView(recycler_view)
        mMsgAdapter.openLoadAnimation(2)
        mMsgAdapter.setOnItemClickListener { adapter, view, position ->
            val msg = adapter.data[position] as Msg
            // Only the first tap on a message updates and persists it; later taps skip straight to
            // handleMsg.
            if (!msg.isReaded) {
                msg.isReaded = true
                updateReaded(msg.id)
                getReadedStatus()
                mMsgAdapter.notifyItemChanged(position)
            }
            handleMsg(msg)
        }
    }

    private fun handleMsg(msg: Msg) {
        try {
            // Info that is empty or not JSON is ignored, and any parse error is swallowed, so the
            // page stays open.
            if (msg.info.isNotEmpty() && GsonUtils.isJson(msg.info)) {
                val paramsInfo = Gson().fromJson(msg.info, PushMsgBean.ParamsInfo::class.java)
                // A matching jump opens the reservation page; otherwise the page closes only when
                // carId is present, sending Pair(true, carId) as the search key.
                if (paramsInfo.jump == PIEKED_PARKINGORDER) {
                    // 我要预约
                    StringBusState("goReservePage").sendBusMsg()
                    // 关闭本页面
                    finish()
                } else {
                    paramsInfo.carId?.let {
                        StringBusState("carParkingSearchKey", Pair(true, it)).sendBusMsg()
                        finish()
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun initRefreshLayout() {
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getMsgList("more")
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clears an earlier no-more-data state so load-more works again after refreshing.
                refresh_layout.setNoMoreData(false)
                getMsgList("refresh")
            }
        })
    }

    private fun getMsgList(method: String) {
        mViewModel?.getMsgList(method)
    }

    private fun setMsgInfo(state: MsgViewModel.MsgListState) {
        // The tag echoes the argument given to getMsgList; any value but "refresh" appends. For
        // example, a "more" result with 10 items adds them after the current ones.
        if ("refresh" == state.method) {
            refresh_layout.finishRefresh()
            mMsgAdapter.replaceData(state.msgList)
        } else {
            refresh_layout.finishLoadMore()
            mMsgAdapter.addData(state.msgList)
        }
        refresh_layout.setEnableRefresh(true)
        refresh_layout.setEnableLoadMore(true)
        // A last page or an empty batch marks the list as having no more data, which stops further
        // load-more requests until the next refresh resets it.
        if (state.lastPage || state.msgList.size == 0) {
            refresh_layout.finishLoadMore(0, true, true)
        }
    }

    private fun insertMsg(msg: Msg) {
        mViewModel?.insertMsg(msg)
    }

    private fun updateReaded(msgId: String) {
        mViewModel?.updateReaded(msgId)
    }

    private fun getReadedStatus() {
        mViewModel?.getReadedStatus()
    }

    private fun initLiveDataBus() {
    }

    companion object {
        private const val PIEKED_PARKINGORDER = "PIEKED_PARKINGORDER"
    }
}

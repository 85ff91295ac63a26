/*
 * Shows the note list for one car, with pull-to-refresh and paging, and opens the screen for
 * adding a note. The MoreViewModel is taken from the host activity in initData, and its mMoreState
 * stream is observed from onActivityCreated. A CarInfoState supplies the car as JSON, which is
 * kept raw for the add-note screen and parsed for its carId. Refresh-layout callbacks ask the view
 * model for a page, and each NoteInfoState either replaces or extends the adapter's rows.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.CarNoteAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.fragment.BaseLazyLoadFragment
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.CarInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.model.CarNoteBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.viewmodel.MoreViewModel
import kotlinx.android.synthetic.main.fragment_car_note.*

class CarNoteFragment : BaseLazyLoadFragment() {
    private var mMoreViewModel: MoreViewModel? = null
    private var mCarInfo: String? = null
    private var mCarBean: CarInfoBean? = null

    private val mDataList = mutableListOf<CarNoteBean.NoteInfo>()
    private val mNoteAdapter: CarNoteAdapter by lazy {
        CarNoteAdapter(requireContext(), null)
    }

    override fun getLayoutId(): Int = R.layout.fragment_car_note

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        startObserve()
    }

    override fun onResume() {
        super.onResume()
        // Calling loadData on every resume makes the list reload after returning from
        // AddNoteActivity.
        loadData()
    }

    override fun initView() {
        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    override fun showLoading(tips: String) {
    }

    override fun initListener() {
        super.initListener()
        btn_add_note.clickWithTrigger {
            val context = requireContext()
            val intent = Intent(context, AddNoteActivity::class.java)
            // Forwards the raw car JSON as the activity received it, which is null if no
            // CarInfoState has arrived.
            intent.putExtra("carInfo", mCarInfo)
            context.startActivity(intent)
        }
    }

    override fun dismissLoading() {
    }

    override fun loadData() {
        refresh_layout.setEnableRefresh(true)
        refresh_layout.setEnableLoadMore(true)
        refresh_layout.autoRefresh()
    }

    private fun startObserve() {
        // If mMoreViewModel is still null here, the safe call registers nothing and this fragment
        // never gets car info, notes or errors.
        mMoreViewModel?.mMoreState?.observe(this, Observer { state ->
            if (state == null) {
                return@Observer
            }

            when (state) {
                is MoreViewModel.CarInfoState -> {
                    mCarInfo = state.carInfo
                    if (mCarInfo != null) {
                        // Until this parse succeeds, mCarBean stays null and getCarNoteList
                        // requests nothing.
                        mCarBean = mCarInfo?.let { GsonUtils.parseJson<CarInfoBean>(it) }
                    }
                }
                is MoreViewModel.NoteInfoState -> {
                    // Any method other than "refresh" is treated as a load-more page and appended,
                    // e.g. "more" from onLoadMore.
                    if ("refresh" == state.method) {
                        refresh_layout.finishRefresh()
                        mDataList.clear()
                        mDataList.addAll(state.noteBean.list)
                        mNoteAdapter.replaceData(mDataList)
                    } else {
                        refresh_layout.finishLoadMore()
                        mNoteAdapter.addData(state.noteBean.list)
                    }
                    refresh_layout.setEnableRefresh(true)
                    refresh_layout.setEnableLoadMore(true)
                    // Either flag ends paging: a page marked lastPage, or an empty list even when
                    // lastPage is false, puts the footer into its no-more-data state until the
                    // next onRefresh clears it.
                    if (state.noteBean.lastPage || state.noteBean.list.isEmpty()) {
                        refresh_layout.finishLoadMore(0, true, true)//将不会再次触发加载更多事件
                    }
                }
                //错误
                is ErrorState -> {
                    refresh_layout.initRefreshLayoutStatus()
                    // The failure flag (false) ends the load-more footer without marking no more
                    // data, so paging can be tried again.
                    refresh_layout.finishLoadMore(0, false, false)
                }
            }

        })
    }

    private fun initRecyclerView() {
        recycler_view.layoutManager =
            LinearLayoutManager(requireContext())//给RecyclerView设置布局管理器
        recycler_view.adapter = mNoteAdapter//给RecyclerView设置适配器
    }

    private fun initAdapter() {
        mNoteAdapter.bindToRecyclerView(recycler_view)
        mNoteAdapter.openLoadAnimation(2)
    }

    // Both callbacks share getCarNoteList and differ only in the method string, which the observer
    // later reads back from NoteInfoState.
    private fun initRefreshLayout() {
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getCarNoteList("more")
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clears the no-more-data state from an earlier last page, so load-more can fire
                // again after a refresh.
                refreshLayout.setNoMoreData(false)
                getCarNoteList("refresh")
            }
        })
    }

    private fun getCarNoteList(method: String) {
        // With no parsed car yet, no request is sent, and a refresh started by loadData is not
        // finished here.
        mCarBean?.let {
            mMoreViewModel?.getCarNoteList(method, it.carId)
        }
    }

    override fun initData() {
        // Scoping to the activity shares one MoreViewModel, and so one mMoreState, with that
        // activity and its other fragments.
        mMoreViewModel = ViewModelProviders.of(activity!!).get(MoreViewModel::class.java)
    }
}

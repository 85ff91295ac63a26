/*
 * Shows finish-work detail rows, each a count and a task type, for either today or the month. The
 * string passed as an extra is used as the title and also picks the query. It is compared with the
 * finish_work_today resource: a match loads today's details, and any other value loads the
 * month's. startObserve subscribes to the ViewModel's state. A loading state shows a dialog, a
 * loaded state dismisses it, detail results fill the list adapter, and an error shows a toast.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.finishdetail.view

import android.arch.lifecycle.Observer
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.FinishDetailAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.finishdetail.model.FinishDetailBean
import com.fenviren.dj.dalvivo_check_control.ui.main.finishdetail.viewmodel.FinishDetailViewModel

import kotlinx.android.synthetic.main.activity_finish_detail.*

class FinishDetailActivity : BaseMVVMActivity<FinishDetailViewModel>() {

    // If the intent has no extra, the empty default is used for the title and for the query choice
    // below.
    private val mFinishWorkType: String by extraDelegate("finishWorkType", "")

    // The adapter starts with null data; rows are only provided later through setFinishDetailInfo.
    private val mFinishDetailAdapter: FinishDetailAdapter by lazy { FinishDetailAdapter(this, null) }

    override fun getLayoutId() = R.layout.activity_finish_detail

    override fun providerVMClass() = FinishDetailViewModel::class.java

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        initRecycleView()

    }

    override fun initData() {
        super.initData()
        tv_title.text = mFinishWorkType
        tv_transfer.visibility = View.GONE
        // The query starts here, after the title is set.
        loadData()
    }

    override fun loadData() {
        getFinishDetail()
    }

    override fun startObserve() {
        super.startObserve()
        // If mViewModel is null, the safe calls skip the observer and no state is ever handled;
        // any state not listed in the when block is ignored.
        mViewModel?.mInfoSate?.observe(this, Observer<State> { state ->
            when (state) {
                is LoadingState -> showLoading(getString(state.resId))
                is LoadedState -> dismissLoading()
                is FinishDetailViewModel.FinishDetailState -> setFinishDetailInfo(state.list)
                is ErrorState -> toast(state.errorMsg)
            }
        })
    }

    private fun initRecycleView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mFinishDetailAdapter
    }

    /**
     * 获取收车详情
     */
    private fun getFinishDetail() {
        // This compares the displayed title with a localized string, so the extra must match the
        // resource text exactly to load today's data.
        if (mFinishWorkType == getString(R.string.finish_work_today)) {
            mViewModel?.getTodayFinishDetail()
        } else {
            mViewModel?.getMonthFinishDetail()
        }
    }

    private fun setFinishDetailInfo(list: List<FinishDetailBean>) {
        mFinishDetailAdapter.replaceData(list)
    }
}

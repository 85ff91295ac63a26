/*
 * Displays the point rules as a vertical list. initData sets the title, hides tv_transfer and asks
 * PointViewModel for the rules. Results come back through the mPointSate LiveData, not as a return
 * value. startObserve turns each state into a loading dialog, a dismissal, new list rows or a
 * toast. The adapter is attached once in initRecycleView, and setPointRuleData swaps its contents.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.point.view

import android.arch.lifecycle.Observer
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.PointRuleAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.point.model.PointRuleBean
import com.fenviren.dj.dalvivo_check_control.ui.main.point.viewmodel.PointViewModel
import kotlinx.android.synthetic.main.activity_point_rule.*

/**
 * FileName: PointRuleActivity
 * Profile: 规则详情
 */
class PointRuleActivity : BaseMVVMActivity<PointViewModel>() {

    // Built lazily on first access, which is the assignment in initRecycleView, so the same
    // instance later receives replaceData.
    private val mPointRuleAdapter by lazy { PointRuleAdapter(this, null) }

    override fun providerVMClass() = PointViewModel::class.java

    override fun getLayoutId(): Int = R.layout.activity_point_rule

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        initRecycleView()
    }

    override fun initData() {
        super.initData()
        tv_title.text = getString(R.string.point_rule)
        tv_transfer.visibility = View.GONE
        loadData()
    }

    override fun loadData() {
        // Only starts the request; the rules reach the screen through the observer registered in
        // startObserve.
        getPointRule()
    }

    override fun startObserve() {
        super.startObserve()
        // Bound to this activity's lifecycle; if mViewModel is null, no observer is registered and
        // the list never fills. States not listed below are ignored.
        mViewModel?.mPointSate?.observe(this, Observer {
            when (it) {
                is LoadingState -> showLoading(getXMLString(it.resId))
                is LoadedState -> dismissLoading()
                is PointViewModel.PointRuleState -> setPointRuleData(it.pointRuleList)
                is ErrorState -> toast(it.errorMsg)
            }
        })
    }

    private fun initRecycleView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mPointRuleAdapter
    }

    private fun getPointRule() {
        mViewModel?.getPointRule()
    }

    private fun setPointRuleData(pointRuleList: List<PointRuleBean>?) {
        // A null list is skipped, leaving the rows already shown in place.
        pointRuleList?.let { mPointRuleAdapter.replaceData(it) }
    }
}

/*
 * Lets the user pick materials for a car and report the chosen material types through a
 * ReportViewModel shared with the host activity. initData fetches the view model, and startObserve
 * subscribes to its single state stream. A params state supplies the car id and triggers the
 * material list fetch. The list state fills the adapter, and item taps toggle selection into
 * mMaterialSet. The report button joins that set into a comma-separated string and sends it, and
 * the success state shows a toast and closes the activity.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.view

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.MaterialAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.fragment.BaseFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.model.MaterialInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.viewmodel.ReportViewModel

class ReportMaterialFragment : BaseFragment() {

    private var mViewModel: ReportViewModel? = null
    /**
     * Holds the materielType of each selected row; being a set, each type is sent at most once per
     * report.
     */
    private val mMaterialSet: HashSet<String> = hashSetOf()
    private val mStringBuilder: StringBuilder = StringBuilder()
    private var mCarId: String? = null
    private val mDataList = mutableListOf<MaterialInfoBean>()
    /**
     * Lazy, so requireContext is only called on first use, after the fragment is attached.
     */
    private val mMaterialLossAdapter: MaterialAdapter by lazy { MaterialAdapter(requireContext(), null) }

    override fun getLayoutId() = R.layout.fragment_report_material

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        startObserve()
    }

    /**
     * 初始化
     */
    override fun initView() {
        view!!.findViewById<RecyclerView>(R.id.recycler_view_material).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mMaterialLossAdapter
        }
    }


    override fun initListener() {
        super.initListener()
        // The flag is stored on the data item as well as the view, so notifyItemChanged rebinds
        // the row with its new selection.
        mMaterialLossAdapter.setOnItemChildClickListener { adapter, view, position ->
            view.isSelected = !view.isSelected
            //改dataList的selected状态
            mDataList[position].isSelected = view.isSelected
            //改materialSet
            val materielType: String = mDataList[position].materielType
            if (view.isSelected) {
                mMaterialSet.add(materielType)
            } else {
                mMaterialSet.remove(materielType)
            }
            adapter.notifyItemChanged(position)
        }
        view!!.findViewById<Button>(R.id.btn_material_report).clickWithTrigger {
            // With nothing selected, the tap does nothing.
            if (mMaterialSet.size == 0) return@clickWithTrigger
            // The builder is reused, so it is cleared before each report.
            mStringBuilder.setLength(0)
            mMaterialSet.forEach {
                mStringBuilder.append(it)
                mStringBuilder.append(",")
            }
            // Drops the trailing comma; for example, {A, B} gives "A,B," and then "A,B". The size
            // check above guarantees there is a character to remove, and the order follows HashSet
            // iteration.
            mStringBuilder.setLength(mStringBuilder.length - 1)
            reportMaterial(mStringBuilder.toString())
        }
    }

    private fun startObserve() {
        // If initData has not yet assigned mViewModel, the safe call registers no observer.
        mViewModel?.mReportState?.observe(this, Observer {
            it?.let {
                when (it) {
                    is ReportViewModel.ReportCommonParamsState -> {
                        // The car id is the second element of params and is used by both the fetch
                        // and the report.
                        mCarId = it.params[1]
                        getMaterialList()
                    }
                    is ReportViewModel.MaterialInfoState -> {
                        setMaterialInfo(it.materialList)
                    }
                    is ReportViewModel.ReportMaterialState -> {
                        requireContext().toast(R.string.toast_materials_report_success)
                        activity?.finish()
                    }

                }
            }
        })
    }

    /**
     * 获取物料列表
     */
    private fun getMaterialList() {
        mViewModel?.getMaterialList(mCarId)
    }

    /**
     * 设置物料列表
     */
    private fun setMaterialInfo(materialList: MutableList<MaterialInfoBean>) {
        // The adapter is given mDataList itself, so click positions index the same list that is
        // shown.
        mDataList.clear()
        mDataList.addAll(materialList)
        mMaterialLossAdapter.replaceData(mDataList)
    }

    private fun reportMaterial(materielLoss: String) {
        mViewModel?.reportMaterial(mCarId, materielLoss)
    }

    override fun loadData() {

    }

    override fun initData() {
        // Scoping to the activity lets this fragment share report state with others in the same
        // activity.
        mViewModel = ViewModelProviders.of(this.activity!!).get(ReportViewModel::class.java)
    }

    override fun showLoading(tips: String) {

    }

    override fun dismissLoading() {

    }
}

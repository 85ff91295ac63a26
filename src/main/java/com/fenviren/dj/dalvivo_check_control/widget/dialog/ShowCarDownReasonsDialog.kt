/*
 * Bottom-sheet dialog that lists reasons in a RecyclerView and returns the one tapped. The adapter
 * starts empty and setReasonsData fills it. Tapping a row passes that row's value to
 * selectedReason and dismisses the dialog.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.CarDownReasonsAdapter
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.CarShelfInfoBean
import com.fenviren.dj.dalvivo_check_control.widget.dialog.base.BaseBottomSheetDialog

/**
 * Description:下架原因
 */
class ShowCarDownReasonsDialog(context: Context, val selectedReason: (reason: String) -> Unit) : BaseBottomSheetDialog(context, 0){

    /**
     * @desc 下架原因
     */
    private val mReasonsAdapter: CarDownReasonsAdapter by lazy {
        // Built lazily with no data, so the list stays empty until setReasonsData supplies
        // reasons.
        CarDownReasonsAdapter(context, null)
    }

    init {
        initDialog()
    }

    //基础配置
    override fun initDialog() {
        super.initDialog()
    }

    override fun initView() {
        setContentView(layoutInflater.inflate(R.layout.dialog_show_car_down_reasons,null))
        initRecycleView()
    }

    override fun initListener() {
        mReasonsAdapter.setOnItemClickListener { adapter, _, i ->
            if (adapter.data.size == 0) return@setOnItemClickListener
            val resons = adapter.data[i] as CarShelfInfoBean
            selectedReason(resons.value)
            dismiss()
        }
    }

    /**
     * @desc initRecycleView  下架原因
     */
    private fun initRecycleView() {
        findViewById<RecyclerView>(R.id.recycler_view_reasons).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler_view_reasons).adapter = mReasonsAdapter
    }

    fun setReasonsData(reasons: List<CarShelfInfoBean>?){
        // A null list leaves the current rows unchanged; otherwise the adapter's data is replaced
        // by the given list.
        reasons?.let { mReasonsAdapter.replaceData(it) }
    }
}

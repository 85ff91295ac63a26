/*
 * Builds and runs the work-type filter in the collect list's side drawer. initWorkFilterAdapter
 * fills mWorkTypeList and binds it to the tag flow layout. initWorkFilterData restores the
 * selection from mWorkTypeArray. initWorkFilterListener keeps mSelectedSet and mWorkTypeArray in
 * step with taps and then calls loadData. The adapter must be set first, because the other two
 * functions read fl_work_type.adapter.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.collect.view

import android.support.v4.view.GravityCompat
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeEnum
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.activity_collect_list.*

fun CollectListActivity.initWorkFilterAdapter() {
    // Clearing first keeps repeated calls from adding duplicate options.
    mWorkTypeList.clear()
    // Clean-supplier users see only CLEAN; everyone else gets the full list, where TAKE_CLEAN
    // appears only when MainActivity.mConfigTakeClean is set.
    if (PreferencesUtils.mConfigCleanSupplierUser) {
        mWorkTypeList.add(WorkTypeEnum.CLEAN)
    } else {
        mWorkTypeList.add(WorkTypeEnum.SEND_CHARGE)
        mWorkTypeList.add(WorkTypeEnum.TAKE_CHARGE)
        mWorkTypeList.add(WorkTypeEnum.OIL)
        mWorkTypeList.add(WorkTypeEnum.FUN_TRANSFER)
        mWorkTypeList.add(WorkTypeEnum.ASSIGN_TRANSFER)
        mWorkTypeList.add(WorkTypeEnum.RESERVE_REMIND_TRANSFER)
        mWorkTypeList.add(WorkTypeEnum.OVER_STOP_TRANSFER)
        mWorkTypeList.add(WorkTypeEnum.NO_ORDER_TRANSFER)
        mWorkTypeList.add(WorkTypeEnum.CHECK)
        mWorkTypeList.add(WorkTypeEnum.CHECK_CANCEL_TIMES)
        mWorkTypeList.add(WorkTypeEnum.CLEAN)
        if (MainActivity.mConfigTakeClean) {
            mWorkTypeList.add(WorkTypeEnum.TAKE_CLEAN)
        }
        mWorkTypeList.add(WorkTypeEnum.BATTERY_CHARGE)
    }

    fl_work_type.adapter = object : TagAdapter<WorkTypeEnum>(mWorkTypeList) {

        override fun getView(parent: FlowLayout, position: Int, tag: WorkTypeEnum): View {
            val inflate = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_item_work_filter_near_parking, parent, false)
            // A type with an empty typeValue keeps the inflated view without text or a size
            // change.
            if (tag.typeValue.isNotEmpty()) {
                (inflate as TextView).apply {
                    text = tag.typeValue
                    // Longer labels get smaller text so they fit their tag.
                    when (tag) {
                        WorkTypeEnum.NO_ORDER_TRANSFER -> {
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                        }
                        WorkTypeEnum.CHECK_CANCEL_TIMES -> {
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
                        }
                        else -> {
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                        }
                    }
                }
            }
            return inflate
        }
    }
}

fun CollectListActivity.initWorkFilterData() {
    // A null array means no saved filter, so every tag is shown unselected.
    if (mWorkTypeArray == null) {
        fl_work_type.adapter.setSelectedList()
    } else {
        mWorkTypeArray?.also {
            mSelectedList.clear()
            mSelectedSet.clear()
            mSelectedSet.addAll(it.toMutableSet())

            // Stored type keys are turned back into list positions; for example, a saved OIL key
            // selects index 2 in the full, non-clean-supplier list.
            mWorkTypeList.forEachIndexed { index, bean ->
                if (it.contains(bean.typeKey)) {
                    mSelectedList.add(index)
                }
            }
            fl_work_type.adapter.apply {
                setSelectedList(mSelectedList)
            }
        }
    }
}

fun CollectListActivity.initWorkFilterListener() {
    fl_work_type.setOnSelectListener { selectPosSet ->
        mSelectedSet.clear()
        // The whole key set is rebuilt from the layout's current selection on every tap.
        fl_work_type.selectedList.forEach {
            mSelectedSet.add(mWorkTypeList[it].typeKey)
        }
        // Clearing all tags leaves an empty array rather than null.
        mWorkTypeArray = mSelectedSet.toTypedArray()
        loadData()
    }

    iv_close.clickWithTrigger {
        drawer_layout.closeDrawer(GravityCompat.END)
    }

    tv_reset.clickWithTrigger {
        mSelectedList.clear()
        mSelectedSet.clear()

        fl_work_type.adapter.setSelectedList()

        // Reset also stores an empty array rather than null, so a later initWorkFilterData call
        // takes the else branch and selects nothing.
        mWorkTypeArray = mSelectedSet.toTypedArray()
        loadData()
    }
    // Confirm only closes the drawer, because each selection change has already reloaded the data.
    btn_sure.clickWithTrigger {
        drawer_layout.closeDrawer(GravityCompat.END)
    }
}

/*
 * Extension functions on NearParkingListActivity that run the drawer's work-type filter: they
 * build the tag list, restore a saved selection and react to taps. initWorkFilterAdapter has to
 * run first, because it fills mWorkTypeList, and the other functions map its indices to and from
 * typeKey values. Selection state is held twice: as positions in mSelectedList and as type keys in
 * mSelectedSet and mWorkTypeArray. Every change to the selection rewrites mWorkTypeArray and calls
 * loadData to fetch again.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.near.view

import android.support.v4.widget.DrawerLayout
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeEnum
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

fun NearParkingListActivity.initWorkFilterAdapter() {
    // Clearing first means calling this again does not add duplicate entries.
    mWorkTypeList.clear()
    // Clean-supplier users get only CLEAN. Everyone else gets this fixed order, and the selection
    // positions index into that order.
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
        mWorkTypeList.add(WorkTypeEnum.BATTERY_CHARGE)
    }
    findViewById<TagFlowLayout>(R.id.fl_work_type).adapter = object : TagAdapter<WorkTypeEnum>(mWorkTypeList) {
        override fun getView(parent: FlowLayout, position: Int, tag: WorkTypeEnum): View {
            val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_item_work_filter_near_parking, parent, false)
            // An item with an empty typeValue keeps the inflated layout's default text. The cast
            // relies on the item layout's root view being a TextView.
            if (tag.typeValue.isNotEmpty()) {
                view as TextView
                view.text = tag.typeValue

                when (tag) {
                    // NO_ORDER_TRANSFER uses 12sp, CHECK_CANCEL_TIMES uses 9sp and every other
                    // type uses 15sp.
                    WorkTypeEnum.NO_ORDER_TRANSFER -> view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                    WorkTypeEnum.CHECK_CANCEL_TIMES -> view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
                    else -> view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                }
            }
            return view
        }
    }
}


fun NearParkingListActivity.initWorkFilterData() {
    // With no saved filter, the call with no arguments clears all highlighted tags. Otherwise
    // positions are rebuilt from keys: a saved CLEAN key selects index 10 in the full list, or
    // index 0 for a clean-supplier user.
    if (mWorkTypeArray == null) {
        findViewById<TagFlowLayout>(R.id.fl_work_type).adapter.setSelectedList()
    } else {
        mWorkTypeArray?.apply {
            mSelectedList.clear()
            mSelectedSet.clear()
            // Seeding the set with the restored keys keeps it in step with mWorkTypeArray before
            // any tap happens.
            mSelectedSet.addAll(mWorkTypeArray!!.toMutableSet())
            // A saved key that matches no entry in mWorkTypeList gets no position, but it stays in
            // mSelectedSet.
            mWorkTypeList.forEachIndexed { index, typeKey ->
                if (mWorkTypeArray!!.contains(typeKey.typeKey)) {
                    mSelectedList.add(index)
                }
            }
            findViewById<TagFlowLayout>(R.id.fl_work_type).adapter.setSelectedList(mSelectedList)
        }
    }
}

fun NearParkingListActivity.initWorkFilterListener() {
    // Each tap rebuilds the keys from the layout's currently selected positions, so mWorkTypeArray
    // always mirrors what is highlighted. The set drops duplicate keys.
    findViewById<TagFlowLayout>(R.id.fl_work_type).setOnSelectListener {
        mSelectedSet.clear()
        findViewById<TagFlowLayout>(R.id.fl_work_type).selectedList.forEach {
            mSelectedSet.add(mWorkTypeList[it].typeKey)
        }
        mWorkTypeArray = mSelectedSet.toMutableList().toTypedArray()
        loadData()
    }

    // The close icon and the confirm button only close the drawer, because each tap has already
    // applied the filter.
    findViewById<ImageView>(R.id.iv_close).clickWithTrigger {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.END)
    }
    findViewById<TextView>(R.id.tv_reset).clickWithTrigger {
        mSelectedList.clear()
        mSelectedSet.clear()
        findViewById<TagFlowLayout>(R.id.fl_work_type).adapter.setSelectedList()
        // Reset leaves an empty array rather than null. A later initWorkFilterData therefore takes
        // its restore branch and selects nothing.
        mWorkTypeArray = mSelectedSet.toMutableList().toTypedArray()
        loadData()
    }
    findViewById<Button>(R.id.btn_sure).clickWithTrigger {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.END)
    }
}

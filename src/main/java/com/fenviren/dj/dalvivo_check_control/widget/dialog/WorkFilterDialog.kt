/*
 * Bottom-sheet dialog for filtering work orders: the user picks work types as tags and sets a
 * switch, and the result goes back through the selectedWorkType callback. initDialog fills a fixed
 * list of nine types and binds it to the tag layout. initData restores an earlier choice by
 * turning type keys into tag positions. Confirming turns the selected positions back into keys,
 * passes them with the switch state, and dismisses. Tags and switch are linked: changing the tag
 * selection turns the switch on, and turning it off clears every tag.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeEnum
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.widget.SwitchView
import com.fenviren.dj.dalvivo_check_control.widget.dialog.base.BaseBottomSheetDialog
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * 工单筛选弹窗
 */
class WorkFilterDialog(context: Context, val selectedWorkType: (Pair<Array<String>,Boolean>) -> Unit) :
    BaseBottomSheetDialog(context) {

    //工单筛选数据
    private val mWorkTypeList = mutableListOf<WorkTypeEnum>()

    //选中的数据
    private val mSelectedSet = HashSet<String>()
    /**
     * Positions in mWorkTypeList that match the keys in mSelectedSet, used to preselect tags.
     */
    private val mSelectedList = HashSet<Int>()

    /**
     * initData, reset and the switch-off handler all call adapter.setSelectedList, so the adapter
     * must be bound here before they run.
     */
    override fun initDialog() {
        super.initDialog()
        initWorkFilterAdapter()
    }

    @SuppressLint("ClickableViewAccessibility", "InflateParams")
    override fun initView() {
        val rootView = layoutInflater.inflate(R.layout.dialog_work_filter, null)
        setContentView(rootView)
    }

    override fun initListener() {
        findViewById<SwitchView>(R.id.switch_view).setOnStateChangedListener(object : SwitchView.OnStateChangedListener{
            override fun toggleToOn(view: View) {
                // Only writes the state when it differs from what the switch already holds.
                if(!findViewById<SwitchView>(R.id.switch_view).isOpened){
                    findViewById<SwitchView>(R.id.switch_view).isOpened = true
                }
            }

            override fun toggleToOff(view: View) {
                if(findViewById<SwitchView>(R.id.switch_view).isOpened){
                    findViewById<SwitchView>(R.id.switch_view).isOpened = false

                    // Switching off drops every tag choice, both the stored keys and positions and
                    // the tags shown, since setSelectedList() with no arguments selects nothing.
                    mSelectedList.clear()
                    mSelectedSet.clear()
                    findViewById<TagFlowLayout>(R.id.fl_work_type).adapter.setSelectedList()
                }
            }
        })
        //重置
        findViewById<TextView>(R.id.tv_reset).clickWithTrigger {
            // Reset returns to the default state: no tags and the switch on, the same as
            // initData(null).
            mSelectedList.clear()
            mSelectedSet.clear()

            if(!findViewById<SwitchView>(R.id.switch_view).isOpened){
                findViewById<SwitchView>(R.id.switch_view).isOpened = true
            }
            findViewById<TagFlowLayout>(R.id.fl_work_type).adapter.setSelectedList()
        }
        //确定
        findViewById<Button>(R.id.btn_sure).clickWithTrigger {
            // The keys are rebuilt from the layout's current selection, not from mSelectedList.
            // For example, positions {0, 2} give the keys of SEND_CHARGE and OIL.
            mSelectedSet.clear()
            val selectedList = findViewById<TagFlowLayout>(R.id.fl_work_type).selectedList
            for (value in selectedList) {
                mSelectedSet.add(mWorkTypeList[value].typeKey)
            }
            selectedWorkType.invoke(Pair(mSelectedSet.toTypedArray(),findViewById<SwitchView>(R.id.switch_view).isOpened))
            dismiss()
        }
    }

    /**
     * A null pair means no earlier filter: switch on and no tags. Otherwise each listed type whose
     * key is in the array is selected. For example, the keys of OIL and CLEAN give positions {2,
     * 6}. Keys that match no type stay in mSelectedSet but select no tag.
     */
    fun initData(selectedTypeAndStatus:Pair<Array<String>,Boolean>?){
        if(selectedTypeAndStatus==null){
            findViewById<SwitchView>(R.id.switch_view).isOpened = true
            findViewById<TagFlowLayout>(R.id.fl_work_type).adapter.setSelectedList()
        }else{
            findViewById<SwitchView>(R.id.switch_view).isOpened = selectedTypeAndStatus.second
            mSelectedList.clear()
            mSelectedSet.clear()
            mSelectedSet.addAll(selectedTypeAndStatus.first)
            // i counts each type's position in mWorkTypeList.
            var i=0
            mWorkTypeList.forEach {
                if (selectedTypeAndStatus.first.contains(it.typeKey)){
                    mSelectedList.add(i)
                }
                i+=1
            }
            findViewById<TagFlowLayout>(R.id.fl_work_type).adapter.setSelectedList(mSelectedList)
        }

    }

    @SuppressLint("SetTextI18n")
    private fun initWorkFilterAdapter() {
        //赋值数据
        mWorkTypeList.clear()
        // This order sets the tag positions that initData and the confirm handler use to map
        // between keys and positions.
        mWorkTypeList.add(WorkTypeEnum.SEND_CHARGE)
        mWorkTypeList.add(WorkTypeEnum.TAKE_CHARGE)
        mWorkTypeList.add(WorkTypeEnum.OIL)
        mWorkTypeList.add(WorkTypeEnum.FUN_TRANSFER)
        mWorkTypeList.add(WorkTypeEnum.ASSIGN_TRANSFER)
        mWorkTypeList.add(WorkTypeEnum.OVER_STOP_TRANSFER)
        mWorkTypeList.add(WorkTypeEnum.CLEAN)
        mWorkTypeList.add(WorkTypeEnum.BATTERY_CHARGE)
        mWorkTypeList.add(WorkTypeEnum.RESCUE)

        findViewById<TagFlowLayout>(R.id.fl_work_type).adapter =
            object : TagAdapter<WorkTypeEnum>(mWorkTypeList) {
                @SuppressLint("InflateParams")
                override fun getView(parent: FlowLayout, position: Int, tag: WorkTypeEnum): View {
                    val layout = LayoutInflater.from(parent.context)
                        .inflate(R.layout.adapter_item_work_filter, parent, false)
                    // With an empty typeValue, the item keeps the text from its layout.
                    if (tag.typeValue.isNotEmpty()) {
                        (layout as TextView).text = tag.typeValue
                    }
                    return layout
                }
            }
        // Any change in tag selection turns the switch on.
        findViewById<TagFlowLayout>(R.id.fl_work_type).setOnSelectListener { _ ->
            if(!findViewById<SwitchView>(R.id.switch_view).isOpened){
                findViewById<SwitchView>(R.id.switch_view).isOpened = true
            }
        }
    }
}

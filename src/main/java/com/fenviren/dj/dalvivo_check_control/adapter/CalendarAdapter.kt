/*
 * Renders a calendar as a mixed list of month header rows and day cells, picking each row's layout
 * from the DateBean item type registered in init. Day cells are styled from itemState: white for
 * normal, a light tint for selected, and a filled highlight with a caption for begin, end or any
 * other state. Month rows show only the month string.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.widget.calendar.DateBean

/**
 * 日历适配器
 */
class CalendarAdapter(val context: Context, dataList: List<DateBean>?) :
        BaseMultiItemQuickAdapter<DateBean, BaseViewHolder>(dataList) {

    /**
     * Maps each DateBean item type to the layout inflated for rows of that type.
     */
    init {
        addItemType(DateBean.item_type_day, R.layout.adapter_item_calendar_day)
        addItemType(DateBean.item_type_month, R.layout.adapter_item_calendar_month)
    }

    override fun convert(helper: BaseViewHolder, item: DateBean) {
        if (helper.itemViewType == DateBean.item_type_day) {
            val tvDay = helper.getView<TextView>(R.id.tv_day)
            // The caption is hidden on every day bind and shown again only in the highlight
            // branch, so a recycled cell that was a range endpoint does not keep its old caption.
            helper.setText(R.id.tv_day,item.day)
                    .setGone(R.id.tv_desc,false)

            when(item.itemState){
                DateBean.ITEM_STATE_NORMAL->{
                    helper.itemView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
                    tvDay.setTextColor(ContextCompat.getColor(context,R.color.c131415))
                }
                DateBean.ITEM_STATE_SELECTED->{
                    helper.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.c1A02D644))
                    tvDay.setTextColor(ContextCompat.getColor(context,R.color.c131415))
                }
                else->{
                    // Any state that is not normal, selected, begin or end falls through to the
                    // same-day caption.
                    val str = when {
                        item.itemState == DateBean.ITEM_STATE_BEGIN_DATE-> "开始"
                        item.itemState == DateBean.ITEM_STATE_END_DATE-> "结束"
                        else->"同一天"
                    }
                    helper.setText(R.id.tv_desc,str)
                            .setGone(R.id.tv_desc,true)
                    helper.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.c02D644))
                    tvDay.setTextColor(ContextCompat.getColor(context,android.R.color.white))
                }
            }
        } else {
            helper.setText(R.id.tv_month, item.monthStr)
        }
    }
}

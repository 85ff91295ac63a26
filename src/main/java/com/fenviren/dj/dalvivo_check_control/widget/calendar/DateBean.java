package com.fenviren.dj.dalvivo_check_control.widget.calendar;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.Date;

/**
 * 日历的一格：月份标题，或某一天。月初、月末补齐星期的空格也是"天"，只是没有日期。
 */
public class DateBean implements MultiItemEntity {
    public static final int item_type_day = 1;   // 日期
    public static final int item_type_month = 2; // 月份标题

    public static final int ITEM_STATE_NORMAL = 0;      // 未选中
    public static final int ITEM_STATE_SELECTED = 1;    // 开始与结束日期之间
    public static final int ITEM_STATE_BEGIN_DATE = 2;  // 开始日期
    public static final int ITEM_STATE_END_DATE = 3;    // 结束日期
    public static final int ITEM_STATE_COMMON_DATE = 4; // 开始与结束是同一天

    private Date date;
    private String day;
    private String monthStr; // 所在月份，如 "2023年03月"
    private int itemDateType = item_type_day;
    private int itemState = ITEM_STATE_NORMAL;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonthStr() {
        return monthStr;
    }

    public void setMonthStr(String monthStr) {
        this.monthStr = monthStr;
    }

    public int getItemDateType() {
        return itemDateType;
    }

    public void setItemDateType(int itemDateType) {
        this.itemDateType = itemDateType;
    }

    public int getItemState() {
        return itemState;
    }

    public void setItemState(int itemState) {
        this.itemState = itemState;
    }

    @Override
    public int getItemType() {
        return itemDateType;
    }
}

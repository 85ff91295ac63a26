/*
 * Builds a flat list of DateBean items for a twelve-month calendar running from the month after
 * the current one a year ago through the current month. Each month adds a header item with its
 * date, a yyyy年MM月 label and the month item type. Blank placeholders follow so day 1 sits under
 * its weekday column in a Sunday-first week. Then comes one item per day, and trailing blanks
 * complete the last seven-column row.
 */
package com.fenviren.dj.dalvivo_check_control.widget.calendar

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 描述：日期相关的辅助类
 */
class CalendarHelper {

    companion object {
        /**
         * 获取展示日历的数据信息
         */
        fun getCalendarData(): MutableList<DateBean> {
            val dateList = mutableListOf<DateBean>()
            try {
                val cur = Calendar.getInstance()
                // sdf only round-trips dates through text, which drops the time of day so the loop
                // bounds fall on midnight.
                val sdf = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
                val sdf2 = SimpleDateFormat("yyyy年MM月", Locale.CHINA)

                cur.time = Date()
                // Back a year and forward a month, then 11 more months, lands end back in the
                // current month: for a clock in June, months run from last July through this June.
                cur.add(Calendar.YEAR, -1)
                cur.add(Calendar.MONTH, 1)
                val start = cur.time
                cur.time = cur.time
                cur.add(Calendar.MONTH, 11)
                val end = sdf.parse(sdf.format(Date(cur.timeInMillis)))

                cur.time = sdf.parse(sdf.format(start))
                // The outer loop steps through month starts; the current month's first day is
                // never after end, so that month is included.
                cur[Calendar.DAY_OF_MONTH] = 1

                val cal = Calendar.getInstance()
                while (cur.timeInMillis <= end.time) {
                    val bean = DateBean()
                    bean.date = cur.time
                    bean.monthStr = sdf2.format(bean.date)
                    bean.itemDateType = DateBean.item_type_month
                    dateList.add(bean)
                    cal.time = cur.time
                    // Day 1 plus a month minus a day gives the month's last day, e.g. February 1
                    // to March 1 to February 28 or 29.
                    cal[Calendar.DAY_OF_MONTH] = 1
                    cal.add(Calendar.MONTH, 1)
                    cal.add(Calendar.DATE, -1)
                    val currentMonthEnd = cal.time
                    cal[Calendar.DAY_OF_MONTH] = 1
                    while (cal.timeInMillis <= currentMonthEnd.time) {
                        if (cal[Calendar.DAY_OF_MONTH] == 1) {
                            // 如果是月初，在月初添加空数据，让日期与星期能够对应的上
                            when (cal[Calendar.DAY_OF_WEEK]) {
                                Calendar.MONDAY -> {
                                    addDatePlaceholder(dateList, 1, bean.monthStr)
                                }
                                Calendar.TUESDAY -> {
                                    addDatePlaceholder(dateList, 2, bean.monthStr)
                                }
                                Calendar.WEDNESDAY -> {
                                    addDatePlaceholder(dateList, 3, bean.monthStr)
                                }
                                Calendar.THURSDAY -> {
                                    addDatePlaceholder(dateList, 4, bean.monthStr)
                                }
                                Calendar.FRIDAY -> {
                                    addDatePlaceholder(dateList, 5, bean.monthStr)
                                }
                                Calendar.SATURDAY -> {
                                    addDatePlaceholder(dateList, 6, bean.monthStr)
                                }
                                else -> {
                                }
                            }
                        }
                        // Day items carry date, day number and monthStr; itemDateType is left
                        // unset, unlike the header.
                        val dataBean = DateBean()
                        dataBean.date = cal.time
                        dataBean.day = (cal[Calendar.DAY_OF_MONTH]).toString()
                        dataBean.monthStr = bean.monthStr
                        dateList.add(dataBean)
                        // Both times come from the same midnight-based calendar, so exact equality
                        // marks the month's last day.
                        if (cal.timeInMillis == currentMonthEnd.time) {
                            // 如果是月末，在月末添加空数据，让日期与星期能够对应的上
                            when (cal[Calendar.DAY_OF_WEEK]) {
                                Calendar.SUNDAY -> {
                                    addDatePlaceholder(dateList, 6, bean.monthStr)
                                }
                                Calendar.MONDAY -> {
                                    addDatePlaceholder(dateList, 5, bean.monthStr)
                                }
                                Calendar.TUESDAY -> {
                                    addDatePlaceholder(dateList, 4, bean.monthStr)
                                }
                                Calendar.WEDNESDAY -> {
                                    addDatePlaceholder(dateList, 3, bean.monthStr)
                                }
                                Calendar.THURSDAY -> {
                                    addDatePlaceholder(dateList, 2, bean.monthStr)
                                }
                                Calendar.FRIDAY -> {
                                    addDatePlaceholder(dateList, 1, bean.monthStr)
                                }
                                else -> {
                                }
                            }
                        }
                        cal.add(Calendar.DATE, 1)
                    }
                    cur.add(Calendar.MONTH, 1)
                }
            } catch (e: Exception) {
                // A parse failure stops the build, and the items added before it are still
                // returned.
                e.printStackTrace()
            }
            return dateList
        }

        /**
         * Placeholders hold only monthStr, with no date or day, so they group under their month.
         */
        private fun addDatePlaceholder(dateList: MutableList<DateBean>, count: Int, monthStr: String?) {
            for (i in 0 until count) {
                val placeholderBean = DateBean()
                placeholderBean.monthStr = monthStr
                dateList.add(placeholderBean)
            }
        }
    }
}

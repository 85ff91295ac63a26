/*
 * Formats millisecond timestamps and spans for display, and checks dates against the current
 * clock. Spans are measured from System.currentTimeMillis() at call time. Dates use
 * SimpleDateFormat with Locale.CHINA in the default time zone. getTransferWorkTime formats through
 * getStrTime and then the string overload of isToday, so those two patterns must stay compatible.
 */
package com.fenviren.dj.dalvivo_check_control.common.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 描述：时间工具类
 */
object TimeUtils {

    /**
     * 计算从 startTime 到当前时间经过的时长，格式为 HH:mm:ss
     *
     * @param startTime 开始时间戳（毫秒）
     * @return
     */
    fun getTimeStr(startTime: Long): String {
        val spanTime = System.currentTimeMillis() - startTime
        // Each unit subtracts the larger units already taken, so 3,725,000 ms gives 1 h, 2 min and
        // 5 s, returned as "01:02:05". Hours are not wrapped at 24.
        val hour: Long = spanTime / (60 * 60 * 1000)
        val minute: Long = spanTime / (60 * 1000) - hour * 60
        val second: Long = spanTime / 1000 - hour * 60 * 60 - minute * 60
        return parseStrTime(hour, minute, second).toString()
    }

    fun getMinuteTimeStr(startTime: Long?): String {
        // A null start counts from epoch 0, and minutes are truncated downward.
        val spanTime = System.currentTimeMillis() - (startTime ?: 0)
        return "${spanTime / (60 * 1000)}分钟前"
    }

    fun getMinuteTime(endTime: Long?): String {
        val spanTime = (endTime ?: 0) - System.currentTimeMillis()
        val minute = spanTime / (60 * 1000)
        // An empty string results when less than one whole minute is left, when the end time has
        // passed, or when the end is null.
        if (minute <= 0) return ""
        return "${minute}分钟"
    }

    private fun parseStrTime(hour: Long, minute: Long, second: Long): StringBuffer {
        val str = StringBuffer()
        str.setLength(0)

        // Each field is padded to two digits, and values of 10 or more are appended unchanged.
        if (hour < 10) str.append("0$hour")
        else str.append(hour)
        str.append(":")
        if (minute < 10) str.append("0$minute")
        else str.append(minute)
        str.append(":")
        if (second < 10) str.append("0$second")
        else str.append(second)

        return str
    }


    fun getStrTime(time: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(time))
    }

    fun getCleanTime(time: Long): String {
        return SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(Date(time))
    }


    fun getLastRepairTime(time: Long): String {
        return SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(time))
    }

    fun getTransferWorkTime(time: Long): String {
        // Timestamps from today show only the time, while other days also show month and day.
        val simpleDateFormat = if (isToday(getStrTime(time))) {
            SimpleDateFormat("HH:mm", Locale.CHINA)
        } else {
            SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
        }
        return simpleDateFormat.format(Date(time))
    }


    fun isToday(day: String): Boolean {
        val pre = Calendar.getInstance()
        val predate = Date(System.currentTimeMillis())
        pre.time = predate
        val cal = Calendar.getInstance()
        // The pattern stops at minutes, so the seconds that getStrTime appends are ignored. Text
        // that does not match the pattern throws ParseException.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(day)
        cal.time = date

        // Same day means the same year and the same day of year in the default calendar.
        if (cal.get(Calendar.YEAR) == pre.get(Calendar.YEAR)) {
            val diffDay = cal.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR)
            if (diffDay == 0) {
                return true
            }
        }
        return false
    }

    fun isToday(date: Date?): Boolean {
        // A null date is never treated as today.
        if (date == null) return false
        val pre = Calendar.getInstance()
        val predate = Date(System.currentTimeMillis())
        pre.time = predate
        val cal = Calendar.getInstance()
        cal.time = date

        if (cal.get(Calendar.YEAR) == pre.get(Calendar.YEAR)) {
            val diffDay = cal.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR)
            if (diffDay == 0) {
                return true
            }
        }
        return false
    }


    fun getYMDTime(time: Long): String {
        return SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(Date(time))
    }

    val currentYear: Int get() {
        return Calendar.getInstance().get(Calendar.YEAR)
    }

    val currentYM: String get() = SimpleDateFormat("yyyy.MM", Locale.CHINA).format(Date(System.currentTimeMillis()))

    fun getLastWeekTime(): String {
        val sdf = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        // Going back one week and then forward one day lands six days before today, so the 15th
        // gives the 9th.
        calendar.add(Calendar.WEEK_OF_MONTH, -1)
        calendar.add(Calendar.DAY_OF_WEEK, 1)
        return sdf.format(calendar.time)
    }

    fun getMonthStartEndTime(startDate: String): Pair<String, String> {
        val sdf = SimpleDateFormat("yyyy.MM", Locale.CHINA)
        val opdf = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
        val calendar: Calendar = Calendar.getInstance()
        // The input must be "yyyy.MM". The date is set to the first of the month, then moved to
        // the month's actual last day, so February in a non-leap year gives 01 and 28.
        calendar.time = sdf.parse(startDate)
        calendar[Calendar.DAY_OF_MONTH] = 1
        val startTime = opdf.format(calendar.time)
        calendar[Calendar.DAY_OF_MONTH] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val endTime = opdf.format(calendar.time)
        return Pair(startTime, endTime)
    }

}

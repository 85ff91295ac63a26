/*
 * Maps integer work status codes to localized labels read through getXMLString. The labels are
 * resolved once, when the enum class is first initialized. Codes 1 and 11 share the finished
 * label.
 */
package com.fenviren.dj.dalvivo_check_control.bean

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString

enum class WorkTypeStatusEnum( val typeKey: Int, val typeValue: String) {
    UNFINISH(0, getXMLString(R.string.work_status_unfinished)),
    FINISH(1, getXMLString(R.string.work_status_finished)),
    RESERVE_FINISH(11, getXMLString(R.string.work_status_finished));

    companion object {
        fun getTypeValue(key: Int?): String {
            // Unlike the other lookups, this one falls back to the unfinished label, so null or an
            // unknown code such as 5 reads as unfinished.
            var value = getXMLString(R.string.work_status_unfinished)
            for (it in values()) {
                if (key != null && it.typeKey == key) {
                    value = it.typeValue
                    break
                }
            }
            return value
        }
    }
}

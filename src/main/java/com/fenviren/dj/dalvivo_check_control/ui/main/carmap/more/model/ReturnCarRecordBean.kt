/*
 * Holds one page of entries as a Boolean flag plus a nullable list of nested records, with no
 * logic of its own.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.model

/**
 * The list may be null as well as empty, so readers must handle both.
 */
data class ReturnCarRecordBean(
    var lastPage: Boolean,
    var list: List<ReturnRecordInfo>?
) {
    /**
     * Every field is nullable except result, so each one needs a null check before use.
     */
    data class ReturnRecordInfo(
        var handleMethod: String?,
        var handleUserName: String?,
        var handleTime: Long?,
        var handleTimeDesc: String?,
        var takeParkingName: String?,
        var returnParkingName: String?,
        var createTime: String?,
        var changeMethodDesc: String?,

        var createUser: String?,
        var beforeChangeDesc: String?,
        var afterChangeDesc: String?,
        var startTimeDesc: String?,

        var fromDesc: String?,
        var userName: String?,
        var actionDesc: String?,
        var result: Boolean
    )
}

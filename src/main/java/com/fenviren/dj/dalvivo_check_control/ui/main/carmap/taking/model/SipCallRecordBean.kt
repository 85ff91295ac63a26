/*
 * Holds one call record to a receiving user, with optional action id and start/end times that
 * default when omitted, and required recipient and source fields.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model

data class SipCallRecordBean (
    var actionId: String? = "",
    var startTime: Long? = 0,
    var endTime: Long? = 0,
    var receivingUserId: String,
    var receivingUserName: String,
    var receivingUserPhone: String,
    var receivingUserRole: String,
    var phoneCallSource: String
)

/*
 * Holds a check task number with its list of check messages, each recording sender, send time,
 * type, content and source.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.check.model

data class CheckCarBean(
    var taskNo: String,
    var checkTaskInfoList: List<CheckCarInfo>?
) {
    /**
     * Only taskNo is non-null here; every other field may be absent.
     */
    data class CheckCarInfo(
        var taskNo: String,
        var sendUserName: String?,//发送消息人
        var sendUserSim: String?,//发送人电话
        var sendUserId: String?,//发送人id
        var sendTime: String?,//发送时间
        var sendTimeDesc: String?,
        var msgType: String?,
        var msgContent: String?,//消息内容
        var msgSource: String?
    )
}

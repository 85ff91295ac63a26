/*
 * Models a push message with a title, text, a start time and a nested ParamsInfo whose fields are
 * all nullable; only content has a default.
 */
package com.fenviren.dj.dalvivo_check_control.bean

data class PushMsgBean(
        var title: String?,
        var text: String?,
        var startTime: Long,
        var params: ParamsInfo
) {
    data class ParamsInfo(
            var content: String? = "",
            var plateNum: String?,
            var carId: String?,
            var serviceCancel: Boolean? ,
            var pushType: Int?,
            var jump: String?)
}

/*
 * Holds one rescue task's fields (user, vehicle, position, status and timing) plus an optional
 * list of nested messages, each of which can render itself as a single sender-and-content line.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.map.model

data class RescueMsgInfo(
    var taskNo: String,
    var userName: String,
    var userSim: String,
    var carId: String,
    var plateNum: String,
    var carTypeName: String,
    var power: String,
    var lat: Double,
    var lon: Double,
    var createTime: Long,
    var waitingSeconds: Int,
    var taskStatus: String,
    var taskStatusDes: String,
    var parkingId: String,
    var parkingName:String,
    var taskType: String,
    var taskTypeDesc: String,
    var voltageDesc: String?,
    var onLineName: String?,
    var stopReason: String?,
    var remainMileage: String?,
    var parkingTimeDesc:String?,
    var statusTime: Long?,
    var locationTime: Long?,
    var msg: List<MsgInfo>?
){
    data class MsgInfo(
        var taskNo: String,
        var msgContent: String,
        var msgChannel: String,
        var sendTime: String,
        var sendTimeDesc: String,
        var sendUserName: String?
    ) {
        /**
         * Joins sender and content with a full-width colon; because Kotlin's nullable string plus
         * yields "null", a missing sender shows as "null：" followed by the content.
         */
        fun getMsgDesc():String {
            return sendUserName+"："+msgContent
        }
    }
}

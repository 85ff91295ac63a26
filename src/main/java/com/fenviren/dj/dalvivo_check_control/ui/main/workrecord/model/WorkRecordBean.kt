/*
 * Holds one page of work records: lastPage marks the final page, and each record carries its
 * vehicle, route and per-task results.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.workrecord.model

data class WorkRecordBean(
    var lastPage : Boolean,
    var list : List<RecordInfo>?,
) {
    data class RecordInfo(
        var plateNum: String,               //车牌号
        var carTypeName: String,            //车型
        //兑换时间
        var finishTime: String?,
        //出发地
        var fromParkingName: String?,
        //目的地
        var toParkingName: String?,
        var list: List<WorkInfo>?,
    )

    /**
     * One task row; name and status are nullable, so either may be missing.
     */
    data class WorkInfo(
        //作业名称
        var childTaskType: String?,
        //结果
        var taskStatus: String?,
    )
}

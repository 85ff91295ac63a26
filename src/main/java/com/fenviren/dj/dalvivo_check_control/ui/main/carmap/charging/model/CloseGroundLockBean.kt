package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model

/**
 * 描述：返回结束地锁相应信息
SUCCESS_STATUS = "2"	结束成功
FINISH_ERROR_STATUS = "3"  车辆有故障或无法识别,需人工处理
ERROR_STATUS = "4"  结束失败

 * billStatus	String	结束地锁状态	INIT_STATUS = "1" 结束中	SUCCESS_STATUS = "2" 结束成功	FINISH_ERROR_STATUS = "3" 车辆有故障或无法识别,需人工处理	ERROR_STATUS = "4" 结束失败
 */
data class CloseGroundLockBean(val startChargeSeq : String?,       //充电流水号
                               val connectorID : String?,              //电桩枪编号
                               val startTime : String?,                    //充电开始时间/结束时间
                               val billStatus : String,              //结束地锁状态
                               val failReason : String?            //结束地锁失败原因
                              ){

    /**
     * Only INIT_STATUS means the lock is still closing; the other three values are final outcomes.
     */
    companion object{
        const val INIT_STATUS = "1"
        const val SUCCESS_STATUS = "2"
        const val FINISH_ERROR_STATUS = "3"
        /**
         * failReason is expected to carry the cause alongside FINISH_ERROR_STATUS or ERROR_STATUS.
         */
        const val ERROR_STATUS = "4"
    }
}

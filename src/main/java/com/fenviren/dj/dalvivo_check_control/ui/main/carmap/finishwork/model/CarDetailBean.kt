package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model

/**
 * Plain data holder for one car's detail, so equality and copy() compare every field. Nullable
 * fields (useSuperStopTop, onLineName, changeCarButtonTip, showNoScore, tasks) may be absent and
 * need null checks; the non-null ones must always be present.
 */
data class CarDetailBean(var carId: String,//汽车id
                         var plateNum: String,//车牌号
                         var power: String,//电量
                         var carState: String,//车辆状态
                         var carDistance: String,//续航
                         var statusTime: Long,//状态时间 毫秒
                         var locationTime: Long,//停车时间 毫秒
                         var carTypeName: String,//车型名称

                         var parkingId: String,//网点    id
                         var parkingName: String,//网点   名称

                         var parkPlaceCount: Int,//车位总数 参考值
                         var useParkPlaceCount: Int,//车位总数  参考值
                         var superStopTop: Int,//超级车位   上限
                         var useSuperStopTop: Int?,//超级车位  已使用
                         var parkingKind: Int,//车位性质  1专属车位，0公共车位
                         var parkingUseType: Int,//车位使用情况 0.车位空闲, 1.车位被占用
                         var parkingTag: String,//车位编号
                         var onLineName: String?,//异常返回状态显示

                         var changeCarButtonTip: String?,//更换车辆按钮提示语
                         var changeCarButton: Boolean,//更换车辆按钮是否隐藏
                         val showNoScore: Boolean?, //是否需要展示为0.0分
                         var tasks:List<CarList>?//任务列表
) {


    /**
     * One task entry under the car. taskFinishFlag, childTaskStatus and score are nullable, so
     * callers must handle null before comparing or showing them.
     */
    data class CarList(//固定签到流程
                       var taskNo: String,//订单id
                       var childTaskType: String?,//检车类型
                       var childTaskTypeName: String,//检车类型名称
                       var taskFinishDesc: String,//检车描述
                       var taskFinishFlag: Int?,//检查项完成状态
                       var childTaskStatus: Int?,//任务条目状态 0 待抢单 1 待完成 2 已完成
                       var score: Double?//任务得分
    )

}

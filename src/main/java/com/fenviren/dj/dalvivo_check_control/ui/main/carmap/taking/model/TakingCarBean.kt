/*
 * Data holders for one vehicle as shown on a map screen: its identity, status, power level,
 * position, fence outlines, linked tasks and nearby parking sites. The outer class carries all of
 * these, and the nested classes describe a parking spot, one task record and one parking site.
 * Being data classes, each gets equals, hashCode, toString, copy and componentN built from its
 * constructor properties. Non-null properties must be supplied at construction, while the nullable
 * ones may be absent.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model

import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.AssignTransferWorkInfo
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.TrafficRestrictionBean
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.model.WorkDescInfo

import java.io.Serializable

/**
 * Implements java.io.Serializable so an instance can go through Java object serialization.
 * Equality compares every constructor property, nested lists included, so two beans are equal only
 * when all of these match. Most fields are var and can be changed in place. trafficRestriction is
 * val, so changing it takes copy(trafficRestriction = ...).
 */
data class TakingCarBean(
    var carId: String,                              //车辆主键
    var carTypeName: String,                        //车型名称
    var plateNum: String,                           //车牌
    var state: String,                              //车辆状态
    var stateName: String,                          //车辆状态名称
    var substateName: String,                       //车辆细状态名称
    var energy: Int,                                //能源类型
    var power: Int,                                 //电量或者油量
    var powerName: String,                          //电量名称(电量%或油量L)
    var remainMileage: String?,                     //续航里程
    var workStatus: Int,                            //work状态
    var workNo: String,                             //接车任务

    /***车控(Car)状态 */
    var openDoorAndPowerOn: Boolean,                //一键开门上电UI
    var closeDoorAndPowerOff: Boolean,              //一键关门下电UI

    /***车控轨迹Map */
    var statuslastReceiveDateTime: Long?,           //最新状态上报时间
    var tracklastReceiveDateTime: Long?,            //最新轨迹上报时间
    var countdown: Int?,                            //倒计时
    var parkingId: String?,                         //网点信息
    var parkingName: String?,                       //网点名称
    var parkingTypeName: String?,                   //网点类型
    var parkingKindName: String?,                   //网点种类
    var lat: Double?,                               //纬度
    var lon: Double?,                               //经度
    var finishTaskTip: String?,                     //结束任务提示语
    var taskSimpleInfoList: List<WorkDescInfo>?,    //任务列表
    var radius: Double?,                            //半径
    var outPoints: List<Points>?,                   //经纬度
    var points: List<Points>?,                      //经纬度
    var carLastTaskInfoResponseList: List<CarWorkList>?,
    var parkingDetailResponseList: List<ParkingWorkList>?,
    var listParkings: List<AssignTransferWorkInfo>?,//缩放框里面的经纬度
    var carPositionInfo: CarParkingFloorInfo?,      //车辆停放区域和码
    var parkingTimeDesc: String?,                   //车辆停放在车位上的时间
    var voltageDesc: String?,                       //车辆电压
    var rescueTaskNo: String?,                      //关联救援工单
    var onLineName: String?,                        //运营方名称
    var workUserPhone: String?,                     //工单创建人电话
    var workUserName: String?,                      //工单创建人姓名
    var stopReason: String?,                        //原因
    var dalvivoUserPhone: String?,                    //电话
    var parkingOrderNo: String?,                    //车辆平台流水
    val trafficRestriction: TrafficRestrictionBean?,//尾号限行
) : Serializable {

    // Floor, zone and spot number are each nullable, but none has a default, so every caller must
    // pass all three, even if only as null.
    data class CarParkingFloorInfo(
        var parkingFloor: String?,                  //楼层
        var parkingZone: String?,                   //区域
        var parkingNo: String?                      //车位
    )

    // childTaskType, taskFinishDesc and childTaskTypeName are non-null and must always be given.
    // refuelFlag and operatorId are val, so after construction they change only through copy.
    data class CarWorkList(
        var taskNo: String?,                        //工单号
        var lastCleanTime: Long?,                   //最后洗车时间
        var cleanTimes: Int?,                       //清洗次数
        var childTaskType: String,                  //清洗类型--补电，清洗，补油
        var taskFinishDesc: String,                 //完成任务提示
        var childTaskTypeName: String,              //任务名称
        var taskFinishFlag: Int?,                   //任务是否完成
        val refuelFlag: Int?,                       //取送车代客加注完成标识
        val operatorId: String?,                    //运营商
        var childTaskStatus: Int?,                  //任务状态
        var parkingId: String?,                     //网点信息
        var listParkings: List<AssignTransferWorkInfo>?,//缩放框里面的经纬度
        var score: Double?,                         //补电定制评分
        var orderCancel: Boolean?,                  //按钮是否隐藏
    )

    // The site centre lat/lon and useParkPlaceCount are non-null, whereas the entrance
    // coordinates, radius and outlines may be null. So a site always has a centre point, but may
    // lack a fence.
    data class ParkingWorkList(
        var lat: Double,                            //纬度
        var lon: Double,                            //经度
        val entranceLatitude: Double?,              // 补里围栏定位中心点纬度
        val entranceLongitude: Double?,             //补里围栏定位中心点经度
        var radius: Double?,                        //半径
        var outPoints: List<Points>?,               //包围圈经纬度
        var points: List<Points>?,                  //经纬度
        var useParkPlaceCount: Int,                 //车位数
        var parkingId: String,                      //网点id
        var parkingName: String,                    //网点名字
        var bonusFlag: Boolean?,                    //是否有补电红包
        var score: Double?,                         //充电网点定制评分
    )

    // Compile-time constants for the codes stored in the energy field.
    companion object {
        // Value 1 in energy marks an electric vehicle, for which powerName is expressed in percent
        // per the field comment.
        const val ENERGY_CAR = 1 //电车
        // Value 2 marks a fuel vehicle; any other energy value matches neither constant.
        const val OIL_CAR = 2    //油车
    }
}

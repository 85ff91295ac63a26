package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model

/**
 * 车辆充电状态
 */
data class CarChargingStatusBean(
    //充电认证编号
    var startChargeSeq: String,
    /*充电认证状态	00   认证中
                    10  已认证
                    20  授权成功
                    30  授权失败（停车位无车辆）
                    40  授权失败（连接失败）
                    50  授权失败（已在充电）
                    60  授权失败（认证失败）*/
    var startChargeSeqStat: String,
    //充电状态说明
    var startChargeSeqStatDesc: String,
    //充电接口ID
    var connectorID: String,
    //充电接口状态
    /*00   空闲
      01   占用（未充电）
      02   占用（充电中）
      03   离线
      04   故障*/
    var connectorStatus: String
)

/*
 * Holds one page of charging station results: a lastPage flag plus the stations, each with its
 * distance and its usable and total counts of fast and slow connectors.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model

data class ChargingStationBean(var lastPage : Boolean, var list : List<ChargingStationInfo>){

    /**
     * Usable counts sit beside totals; for example, fastUsableChargeNum 2 with fastAllChargeNum 5
     * leaves 3 fast connectors not usable. Brand is the only nullable field.
     */
    data class ChargingStationInfo(var stationId : String,               //              充电站ID
                      var stationName : String,             //              充电站名称
                      var pictureUrl : String,             //               充电站图片URL
                      var brand : String?,                   //              充电品牌：光华、特来电
                      var distance : Double,              //              直线距离
                      var fastUsableChargeNum : Int,     //               快充可用数量
                      var fastAllChargeNum : Int,            //          快充数量
                      var slowUsableChargeNum : Int,  //                 慢充、光华可用数量
                      var slowAllChargeNum : Int)     //          慢充、光华数量

}

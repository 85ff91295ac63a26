package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model

import java.io.Serializable

/**
 * Serializable so the whole bean can be passed in an Intent or Bundle; every field type must stay
 * serializable.
 */
data class OilPayBean(
    var gasId: String,//	油站id
    var gasName: String,//	字符串	油站名称
    var photoUrl: String,//	字符串	油枪照片
    var gunNo: Int,
    //	string	油枪号
    var gunNoName: String,

    var oilNoName: String,
    var oilNo: Int,
    var operatorId: String,//	员工ID
    var priceGun: Int,//		整型	当前启动的加油枪的油价
    var priceUnit: Int,//		整型	当前启动的加油枪的油价单位
    var taskNo: String//	String	任务号
) : Serializable

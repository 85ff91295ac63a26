/*
 * Holds app-wide string keys and fixed values used by other classes. Keys suffixed _KEY_SP and
 * keys suffixed _KEY_EXTRA form two groups, and some strings appear in both: "carId",
 * "plateNumber", "taskNo" and "cityName". Paging defaults, a request base address and device
 * details read from Build sit alongside them. Everything is a compile-time constant except the
 * @JvmField vars, which are set once when the object first loads and can then be reassigned by any
 * caller.
 */
package com.fenviren.dj.dalvivo_check_control.common

import android.os.Build
import android.widget.Toast

object Constant {

    const val ACACHE_TOKEN_INVALID = "tokenInvalid"

    /**
     *  经度
     */
    const val LNG_KEY_SP = "lng"
    /**
     *  纬度
     */
    const val LAT_KEY_SP = "lat"
    /**
     *  省市区地址
     */
    const val ADDRESS_KEY_SP = "address"

    /**
     *  行政编码
     */
    const val AD_CODE_KEY_SP = "adCode"
    /**
     *  工单城市名称
     */
    const val WORK_CITY_NAME_KEY_SP = "workCityName"
    /**
     *  定位城市名称
     */
    const val CITY_NAME_KEY_SP = "cityName"
    /**
     *  定位城市编码
     */
    const val CITY_CODE_KEY_SP = "cityCode"
    /**
     *  定位经度（只存定位经纬度）
     */
    const val LOC_LNG_KEY_SP = "locLng"
    /**
     *  定位纬度（只存定位经纬度）
     */
    const val LOC_LAT_KEY_SP = "locLat"
    /**
     *  定位城市编码
     */
    const val LOC_CITY_CODE_KEY_SP = "locCityCode"

    /**
     *  经度
     */
    const val AMAP_LOC_LNG_KEY_SP = "aMapLocLng"
    /**
     *  纬度
     */
    const val AMAP_LOC_LAT_KEY_SP = "aMapLocLat"
    /**
     *  定位城市编码
     */
    const val AMAP_LOC_CITY_CODE_KEY_SP = "aMapLocCityCode"
    const val MORE = "more"
    /**
     * 当前正在工作的车牌号
     */
    const val PLATE_NUMBER_KEY_SP = "plateNumber"
    /**
     * 当前车牌号对应的车行车辆ID
     */
    const val CAR_ID_KEY_SP = "carId"
    /**
     * 上次登录时间戳
     */
    const val LOGIN_TIME_KEY_SP = "loginTime"
    /**
     * 后台切换服务器
     */
    const val SERVER_URL_KEY_SP = "serverUrl"
    /**
     * 打标任务的任务编号
     */
    const val TASK_NO_KEY_SP = "taskNo"
    /**
     * This value carries a file extension, unlike the key strings around it.
     */
    const val AMAP_STYLE_DATA = "style.data"
    const val AMAP_STYLE = "map_style"
    /**
     * This status is the string "10", so it only matches string values, never a number.
     */
    const val CLEAN_STATUS_ING = "10"

    // 手机品牌
    @JvmField
    var PHONE_BRAND: String = Build.BRAND
    // 手机型号
    @JvmField
    var PHONE_MODEL: String = Build.MODEL
    // Android系统版本号
    @JvmField
    var PHONE_VERSION_RELEASE: String = Build.VERSION.RELEASE

    @JvmField
    var mToast: Toast? = null

    /**
     * These are the names of two separate preference stores. A key only has to be unique within
     * its own store, so the same key string used in both would not clash.
     */
    const val SHARED_NAME = "_preferences"
    const val TOKEN_CITY_CODE_SHARED_NAME = "_tokenCityCodePreferences"
    /**
     * token
     */
    const val TOKEN_KEY_SP = "token"
    /**
     * 是否显示菜单坐标提示
     */
    const val SHOW_MENU_POP_TIPS_KEY_SP = "showMenuPopTips"
    /**
     * 车行人员员工名称
     */
    const val USER_NAME_KEY_SP = "userName"
    /**
     * 车行人员登录手机号
     */
    const val USER_PHONE_KEY_SP = "userPhone"
    /**
     * 车行人员角色名称
     */
    const val USER_ROLE_NAME_KEY_SP = "roleName"
    /**
     * 是否取车（取车前、取车后都会用到）
     */
    const val CONFIG_TAKE_CLEAN_KEY_SP = "configTakeClean"
    /**
     * 是否网点人员
     */
    const val CONFIG_CLEAN_SUPPLIER_USER_KEY_SP = "configCleanSupplierUser"
    /**
     * 是否蓝牙排号
     */
    const val CONFIG_ROWING_NUM_KEY_SP = "configRowingNum"
    /**
     * 是否网格化工单
     */
    const val CONFIG_GRID_WORK_KEY_SP = "configGridWork"
    /**
     * 是否存在清洗工单
     */
    const val CONFIG_EXIST_CLEAN_WORK_KEY_SP = "configExistCleanWork"
    /**
     * 用车详情页在地图页面停留指令传递
     */
    const val CAR_DETAIL_SOURCE_KEY_EXTRA = "carDetailSource"
    /**
     * 车辆详情页传值
     */
    const val CAR_INFO_KEY_EXTRA = "carInfo"
    /**
     * 车辆详情页传值
     */
    const val CAR_ID_KEY_EXTRA = "carId"
    /**
     * 车辆车牌号
     */
    const val PLATE_NUMBER_KEY_EXTRA = "plateNumber"
    /**
     * 品牌ID
     */
    const val BRAND_ID_KEY_EXTRA = "brandId"
    /**
     * 所属运营商ID
     */
    const val OPERATOR_ID_KEY_EXTRA = "operatorId"
    /**
     * 从车辆详情页回传是否开启充电提醒
     */
    const val OPEN_CHARGING_REMIND_KEY_EXTRA = "openChargingRemind"
    /**
     * 从车辆详情页回传开启充电提醒电量
     */
    const val CHARGING_INFO_KEY_EXTRA = "chargingInfo"
    /**
     * 从首页进入油站值守页时使用原值守内容
     */
    const val OIL_STATION_INFO_KEY_EXTRA = "oilStationInfo"
    /**
     * 从油站值守页进入充值缴费页时使用原金额
     */
    const val OIL_PAY_INFO_KEY_EXTRA = "oilPayInfo"
    /**
     * 首页跳转到问题反馈页的电话号码是否为空
     */
    const val PHONE_NUM_KEY_EXTRA = "phoneNum"
    /**
     * Push接口所需参数pointType
     */
    const val POINT_TYPE_KEY_EXTRA = "pointType"

    /**
     * 是否是从首页点击蓝牙状态进入用车详情页
     */
    const val FROM_CAR_DETAIL_KEY_EXTRA = "fromCarDetail"

    //----------------------------------- 蓝牙信息 -----------------------------------
    /**
     * 蓝牙信息
     */
    const val PARKING_ID_KEY_EXTRA = "parkingId"
    /**
     * This uses the same string as CITY_NAME_KEY_SP. The two do not collide only because they
     * belong to different key groups.
     */
    const val CITY_NAME_KEY_EXTRA = "cityName"
    const val QRCODE_INFO_KEY_EXTRA = "qrCodeInfo"
    /**
     * A new _KEY_EXTRA key needs a string not already used in this group; otherwise two values
     * would share one key and one would overwrite the other.
     */
    const val RECORD_KEY_EXTRA = "record"
    const val BRAND_NAME_KEY_EXTRA = "brandName"
    const val BRAND_CODE_KEY_EXTRA = "brandCode"
    const val PARKING_NAME_KEY_EXTRA = "parkingName"
    const val MACHINE_CODE_KEY_EXTRA = "machineCode"
    const val PARKING_ORDER_NO_KEY_EXTRA = "parkingOrderNo"
    const val ORDER_NO_KEY_EXTRA = "orderNo"
    const val DEFAULT_REASON_KEY_EXTRA = "defaultReason"
    /**
     * This key names a call record, which is kept apart from RECORD_KEY_EXTRA by its distinct
     * string "sipCallRecord".
     */
    const val SIP_CALL_RECORD_KEY_EXTRA = "sipCallRecord"
    /**
     * 蓝牙连接状态
     */
    const val BLE_CONNECT_STATUS_KEY_EXTRA = "bleConnectStatus"
    //----------------------------------- 蓝牙信息 -----------------------------------

    //----------------------------------- 网格化 -----------------------------------
    const val GRID_ID_KEY_EXTRA = "gridId"
    /**
     * "gridTaskNo" differs from "taskNo", so a grid task number and a plain task number can be
     * carried at once under distinct keys.
     */
    const val GRID_TASK_NO_KEY_EXTRA = "gridTaskNo"
    const val TASK_TYPE_KEY_EXTRA =      "taskType"
    const val GRID_LIST_TYPE_KEY_EXTRA = "gridListType"
    /** 维修工单 */
    const val RESCUE_DETAIL_SOURCE_KEY_EXTRA = "rescueDetailSource"
    /** 维修工单 */
    const val RESCUE_NO_KEY_EXTRA = "rescueNo"
    //----------------------------------- 网格化 -----------------------------------

    //----------------------------------- 图片相关 -----------------------------------
    const val PHOTO_INFO = "photoInfo"
    /**
     * "photoMap" and "photoInfo" differ only after the shared prefix, so mixing up the two
     * constants reads the wrong entry without any error.
     */
    const val PHOTO_MAP = "photoMap"
    const val PHOTO_SOURCE = "photoSource"
    const val PHOTO_INDEX = "photoIndex"
    const val PHOTO_URL_KEY_EXTRA = "photoUrl"
    //----------------------------------- 图片相关 -----------------------------------
    /**
     * h5链接来源
     */
    const val H5_SOURCE_KEY_EXTRA = "h5Source"
    /**
     * 最近一次清洗时间
     */
    const val LAST_CLEAN_TIME_KEY_EXTRA = "lastCleanTime"
    /**
     * 车辆清洗工作照数
     */
    const val CLEAN_TIMES_KEY_EXTRA = "cleanTimes"
    /**
     * 车辆品牌信息
     */
    const val BRAND_INFO_KEY_EXTRA = "brandInfo"
    /**
     * 车辆公司名称
     */
    const val COMPANY_CODE_KEY_EXTRA = "companyCode"
    /**
     * 更换车辆清洗公司名称
     */
    const val WORKER_NAME_KEY_EXTRA = "workerName"
    /**
     * 车辆位置信息
     */
    const val CITY_INFO_KEY_EXTRA = "cityInfo"
    /**
     * 任务编号（取消还车、清洗完工、更换车辆）
     */
    const val TASK_NO_KEY_EXTRA = "taskNo"
    //----------------------------------- 任务完工方式 -----------------------------------
    const val FINISH_WORK_TYPE_KEY_EXTRA = "finishWorkType"

    //----------------------------------- 蓝牙排号持有车辆 -----------------------------------
    const val FROM_IDLE_PARKING_LIST_KEY_EXTRA = "fromIdleParkingList"
    /**
     * "workNo" is distinct from "taskNo" and "orderNo", so each of these numbers keeps its own
     * key.
     */
    const val WORK_NO_KEY_EXTRA = "workNo"
    /**
     * This is an Int, unlike the string CLEAN_STATUS_ING, so the two cannot stand in for each
     * other even though both hold 10.
     */
    const val RESCUE_WORK_PARKING_KIND = 10
    //----------------------------------- 蓝牙排号持有车辆 -----------------------------------

    // 在地图页面登录 需要登录成功后自动打开一个主页面内的H5页面
    const val EXTERNAL_H5_URL = "externalH5Url"
    // 登录协议相关
    const val LOGIN_PROTOCOL = "loginProtocol"

    const val REFRESH = "refresh"
    /**
     * Paging counts from 1. With PAGE_SIZE 20, page 1 covers items 1–20, and a list of 45 items
     * needs pages 1, 2 and 3, the last holding 5.
     */
    const val PAGE_NUM = 1
    const val PAGE_SIZE = 20
    /**
     * This fixed base address ends in a slash. Because it is const, pointing requests elsewhere
     * means rebuilding, unlike the PHONE_* vars that can be reassigned at runtime.
     */
    const val REQUEST_BASE_URL = "http://api-host.example/"
}

package com.fenviren.dj.dalvivo_check_control.common.util

import android.content.Context

import com.umeng.analytics.MobclickAgent

import java.util.HashMap

/**
 * 友盟统计 帮助类
 */
object UMStatisticsUtils {

    /**
     * 手动自定义的 事件Id
     */
    enum class UMEventId(private val mName: String, val eventId: String) {

        //----------------------------------首页 -> 搜索----------------------------
        EVENT_01_01("查看附近车辆", "01"),         //首页-搜索
        EVENT_01_02("查看附近网点", "02"),         //首页-搜索
        EVENT_01_03("输入框", "03"),              //首页-搜索
        /**
         * The id is a string, not derived from the constant name. EVENT_01_61 reports as "61", and
         * ids are not in declaration order.
         */
        EVENT_01_61("查看限行车辆", "61"),         //首页-搜索
        //----------------------------------首页 -> 首页地图----------------------------
        EVENT_02_04("定位（未选中网点）", "04"),   //首页-首页地图
        EVENT_02_05("刷新（选中网点之后）", "05"),   //首页-首页地图
        EVENT_02_06("地图筛选器", "06"),           //首页-首页地图
        EVENT_02_07("运维中的车辆", "07"),          //首页-首页地图
        EVENT_02_08("已抢单未取车", "08"),          //首页-首页地图
        EVENT_02_09("网点气泡", "09"),             //首页-首页地图
        EVENT_02_10("地图抢单", "10"),             //首页-首页地图
        EVENT_02_11("首页地图", "11"),             //首页-首页地图
        EVENT_02_64("地图切换", "64"),             //首页-首页地图
        EVENT_02_65("调度工单", "65"),             //首页-首页地图
        /**
         * Entries from here on have no trailing section comment. The section grouping is only
         * informative, because lookup uses the label and the eventId alone.
         */
        EVENT_02_70("排车表地图进入排车表", "70"),
        /**
         * Label "工具箱" equals both PAGE_HOME_MAP_TOOLS and PAGE_TOOLS, so both report as id "72".
         */
        EVENT_02_72("工具箱", "72"),
        //----------------------------------网点 -> 网点----------------------------
        EVENT_03_13("车辆列表", "13"),             //网点
        EVENT_03_14("车辆列表导航", "14"),          //网点
        EVENT_03_15("车辆列表抢单", "15"),          //网点
        EVENT_03_16("车辆列表呼叫", "16"),          //网点
        //----------------------------------车辆详情 -> 车辆详情----------------------------
        EVENT_05_18("车辆详情导航", "18"),          //车辆详情
        EVENT_05_19("车辆详情更多操作", "19"),       //车辆详情
        EVENT_05_20("车辆详情上报", "20"),          //车辆详情
        EVENT_05_21("车辆详情抢单", "21"),          //车辆详情
        EVENT_05_23("车辆详情地图", "23"),          //车辆详情
        EVENT_05_63("车辆详情限行提示", "63"),      //车辆详情
        //----------------------------------取车中的车辆详情 -> 取车中的车辆详情----------------------------
        EVENT_06_24("取车中取消预约", "24"),       //取车中的车辆详情
        EVENT_06_25("取车中导航", "25"),          //取车中的车辆详情
        EVENT_06_26("取车中寻车", "26"),          //取车中的车辆详情
        EVENT_06_27("取车中地图", "27"),          //取车中的车辆详情
        //----------------------------------运维中心 -> 运维中的车辆详情----------------------------
        EVENT_07_28("运维中地图", "28"),          //运单动态-运维中的车辆详情
        EVENT_07_29("运维中更多操作", "29"),       //运单动态-运维中的车辆详情
        EVENT_07_30("运维中上报", "30"),          //运单动态-运维中的车辆详情
        EVENT_07_31("运维中寻车", "31"),          //运单动态-运维中的车辆详情
        EVENT_07_49("运维中充电", "49"),          //运单动态-运维中的车辆详情
        EVENT_07_57("一键报险入口", "57"),
        EVENT_07_58("一键报险上报", "58"),
        EVENT_07_80("加油", "80"),
        //----------------------------------首页 -> 网点 -> 附近网点详情----------------------------
        EVENT_08_33("附近网点详情车辆列表", "33"),   //首页-附近网点-网点详情
        EVENT_08_47("附近网点详情收藏", "47"),      //首页-附近网点-网点详情
        EVENT_08_59("网点数据", "59"),      //首页-附近网点-网点详情
        //----------------------------------天关卡 -> 天关卡----------------------------
        EVENT_09_34("今日巅峰列表", "34"),           //天关卡
        EVENT_09_35("本月巅峰列表", "35"),          //天关卡
        //----------------------------------网点 -> 附近网点----------------------------
        EVENT_10_36("附近网点按工单筛选", "36"),    //网点-附近网点
        EVENT_10_37("附近网点收藏", "37"),         //网点-附近网点
        //----------------------------------救援工单 -> 救援工单----------------------------
        EVENT_11_38("救援到场拍照", "38"),          //救援工单
        EVENT_11_39("救援远程救援，无需拍照", "39"),    //救援工单
        EVENT_11_40("救援详情", "40"),             //救援工单
        //----------------------------------救援工单 -> 救援详情----------------------------
        EVENT_12_41("救援详情抢单", "41"),           //救援详情
        EVENT_12_42("救援详情发消息", "42"),        //救援详情

        /**
         * Label "我的收藏" is also the value of both PAGE_MINE_COLLECT and PAGE_USER_CENTER_COLLECT.
         * Either constant passed as widgetName resolves to id "43".
         */
        EVENT_13_43("我的收藏", "43"),             //我的
        EVENT_13_53("今日工单", "53"),
        EVENT_13_54("今日工分", "54"),
        EVENT_13_55("本月工单", "55"),
        EVENT_13_56("本月工分", "56"),
        //----------------------------------调度广场 -> 网店----------------------------
        EVENT_14_44("我的收藏按工单筛选", "44"),     //网店-收藏
        EVENT_14_45("我的收藏取消收藏", "45"),      //网店-收藏
        EVENT_14_46("我的收藏导航", "46"),         //网店-收藏
        //----------------------------------调度广场 -> 调度广场----------------------------
        EVENT_02_48("车牌识别", "48"),             //调度广场
        EVENT_15_50("待抢单", "50"),             //调度广场
        EVENT_15_51("已抢单", "51"),             //调度广场
        EVENT_15_52("需求统计", "52"),             //调度广场
        EVENT_15_60("网格搜索", "60"),             //调度广场
        EVENT_15_66("预约调度", "66"),             //调度广场
        EVENT_15_67("跨网格调度", "67"),             //调度广场
        EVENT_15_68("筛选网格", "68"),             //调度广场
        EVENT_15_71("调度列表进入排车表", "71"),             //调度广场
        //----------------------------------筛选 -> 筛选----------------------------
        EVENT_16_62("限行筛选", "62"),             //筛选
        /**
         * Labels must stay unique across all entries. A duplicate would make getEventId return the
         * later entry's id for both.
         */
        EVENT_16_75("工具箱-多次取消", "75"),         //工具箱
        EVENT_16_76("工具箱-无订单车辆", "76"),       //工具箱
        EVENT_16_79("无订单车辆-时间筛选", "79"),
        EVENT_16_81("加油记录", "81"),
        /**
         * Semicolon ends the entry list. New entries go before it, each with an unused eventId,
         * since the id is the key the analytics backend groups on.
         */
        EVENT_16_82("加油站详情-拍摄照片", "82");

        companion object {
            /**
             * Matches name against each entry's first constructor argument (the label), not the
             * enum constant name, and returns that entry's eventId. When no label matches, the
             * result is an empty string, which onUMEvent treats as "do not report".
             */
            fun getEventId(name: String): String {
                var id = ""
                values().forEach {
                    if (it.mName == name) {
                        id = it.eventId
                        // return@forEach only ends the current lambda call, not the loop, so
                        // iteration continues over every entry. When two labels were equal the
                        // last match would win; the labels here are distinct, so the first match
                        // is also the only one.
                        return@forEach
                    }
                }
                return id
            }
        }
    }

    /**
     * 操作事件
     * 点击
     */
    const val ACTION_CLICK: String = "点击"
    /**
     * 操作事件
     * 拖动地图
     */
    const val ACTION_DRAG_MAP: String = "拖动地图"

    /**
     * 页面Title
     * 首页-搜索
     */
    const val PAGE_HOME_SEARCH = "首页-搜索"

    /**
     * 页面Title
     * 首页-附近车辆
     */
    const val PAGE_HOME_SEARCH_NEAR_CARS = "查看附近车辆"

    /**
     * 页面Title
     * 首页-附近网点
     */
    const val PAGE_HOME_SEARCH_NEAR_PARKINGS = "查看附近网点"

    /**
     * 页面Title
     * 首页-搜索框
     */
    const val PAGE_HOME_SEARCH_INPUT = "输入框"

    /**
     * 页面Title
     * 首页-限行车辆
     */
    const val PAGE_HOME_SEARCH_LIMIT_CAR = "查看限行车辆"

    /**
     * 页面Title
     * 首页地图
     */
    const val PAGE_HOME_MAP = "首页-地图"


    /**
     * 页面Title
     * 首页-网点
     */
    const val PAGE_HOME_PARKING = "首页-网点"

    /**
     * 页面Title
     * 首页-调度工单
     */
    const val PAGE_TRANSFER_WORK = "首页-调度工单"

    /**
     * 页面Title
     * 地图筛选器
     */
    const val PAGE_HOME_MAP_FILTER = "地图筛选器"

    /**
     * 页面Title
     * 刷新（选中网点之后）
     */
    const val PAGE_HOME_MAP_REFRESH = "刷新（选中网点之后）"

    /**
     * 页面Title
     * 定位（未选中网点）
     */
    const val PAGE_HOME_MAP_LOCATION = "定位（未选中网点）"

    /**
     * 页面Title
     * 地图拖动
     */
    const val PAGE_HOME_MAP_DRAG = "首页地图"

    /**
     * 页面Title
     * 运维中的车辆
     */
    const val PAGE_HOME_MAP_OPERATING = "运维中的车辆"

    /**
     * 页面Title
     * 地图抢单
     */
    const val PAGE_HOME_MAP_GRAB = "地图抢单"

    /**
     * 页面Title
     * 网点气泡
     */
    const val PAGE_HOME_MAP_POP = "网点气泡"

    /**
     * 页面Title
     * 已抢单未取车
     */
    const val PAGE_HOME_MAP_TAKING = "已抢单未取车"

    /**
     * 页面Title
     * 地图切换
     */
    const val PAGE_HOME_MAP_EXCHANGE = "地图切换"

    /**
     * 页面Title
     * 调度工单
     */
    const val PAGE_HOME_MAP_TRANSFER_WORK = "调度工单"

    /**
     * 页面Title
     * 工单中心
     */
    const val PAGE_HOME_WORK_CENTER = "首页右侧-工单中心"

    /**
     * 页面Title
     * 排车表
     */
    const val PAGE_HOME_MAP_ROUTING_TABLE = "排车表地图进入排车表"

    /**
     * 页面Title
     * 工具箱
     */
    const val PAGE_HOME_MAP_TOOLS = "工具箱"

    /**
     * 页面Title
     * 车辆详情
     */
    const val PAGE_CAR_DETAIL = "车辆详情"

    /**
     * 页面Title
     * 车辆详情上报
     */
    const val PAGE_CAR_DETAIL_REPORT = "车辆详情上报"

    /**
     * 页面Title
     * 车辆详情更多操作
     */
    const val PAGE_CAR_DETAIL_MORE = "车辆详情更多操作"

    /**
     * 页面Title
     * 车辆详情导航
     */
    const val PAGE_CAR_DETAIL_NAVI = "车辆详情导航"

    /**
     * 页面Title
     * 车辆详情抢单
     */
    const val PAGE_CAR_DETAIL_GRAB = "车辆详情抢单"

    /**
     * 页面Title
     * 车辆详情地图
     */
    const val PAGE_CAR_DETAIL_DRAG = "车辆详情地图"

    /**
     * 页面Title
     * 车辆详情限行提示
     */
    const val PAGE_CAR_DETAIL_LIMIT = "车辆详情限行提示"

    /**
     * 页面Title
     * 限行筛选
     */
    const val PAGE_GRID_LIMIT_CAR_FILTER = "限行筛选"

    /**
     * 页面Title
     * 网格车辆列表
     */
    const val PAGE_GRID_LIMIT_CAR = "网格车辆列表"

    /**
     * 页面Title
     * 排行榜
     */
    const val PAGE_RANK = "排行榜"

    /**
     * 页面Title
     * 今日巅峰列表
     */
    const val PAGE_RANK_TODAY = "今日巅峰列表"

    /**
     * 页面Title
     * 本月巅峰列表
     */
    const val PAGE_RANK_MONTH = "本月巅峰列表"

    /**
     * 页面Title
     * 车辆列表
     */
    const val PAGE_HOME_PARKING_CARS = "车辆列表"

    /**
     * 页面Title
     * 车辆列表导航
     */
    const val PAGE_HOME_PARKING_NAVI = "车辆列表导航"

    /**
     * 页面Title
     * 车辆列表抢单
     */
    const val PAGE_HOME_PARKING_GRAB = "车辆列表抢单"

    /**
     * 页面Title
     * 车辆列表呼叫
     */
    const val PAGE_HOME_PARKING_CALL = "车辆列表呼叫"

    /**
     * 页面Title
     * 运维中的车辆详情
     */
    const val PAGE_OPERATING_CAR = "运维中的车辆详情"

    /**
     * 页面Title
     * 运维中地图
     */
    const val PAGE_OPERATING_CAR_DRAG = "运维中地图"

    /**
     * 页面Title
     * 运维中寻车
     */
    const val PAGE_OPERATING_CAR_FIND = "运维中寻车"

    /**
     * 页面Title
     * 运维中上报
     */
    const val PAGE_OPERATING_CAR_REPORT = "运维中上报"

    /**
     * 页面Title
     * 运维中充电
     */
    const val PAGE_OPERATING_CAR_CHARGING = "运维中充电"

    /**
     * 页面Title
     * 一键报险入口
     */
    const val PAGE_OPERATING_CAR_INSURANCE = "一键报险入口"


    /**
     * 页面Title
     * 运维中加油
     */
    const val PAGE_OPERATING_CAR_OIL = "加油"

    /**
     * 页面Title
     * 一键报险上报
     */
    const val PAGE_OPERATING_CAR_INSURANCE_REPORT = "一键报险上报"

    /**
     * 页面Title
     * 运维中更多操作
     */
    const val PAGE_OPERATING_CAR_MORE = "运维中更多操作"

    /**
     * 页面Title
     * 取车中的车辆详情
     */
    const val PAGE_TAKING_CAR = "取车中的车辆详情"

    /**
     * 页面Title
     * 取车中取消预约
     */
    const val PAGE_TAKING_CAR_CANCEL = "取车中取消预约"

    /**
     * 页面Title
     * 取车中导航
     */
    const val PAGE_TAKING_CAR_NAVI = "取车中导航"

    /**
     * 页面Title
     * 取车中寻车
     */
    const val PAGE_TAKING_CAR_FIND = "取车中寻车"

    /**
     * 页面Title
     * 取车中地图
     */
    const val PAGE_TAKING_CAR_DRAG = "取车中地图"

    /**
     * 页面Title
     * 救援工单
     */
    const val PAGE_RESCUING_CAR = "救援工单"

    /**
     * 页面Title
     * 车牌识别
     */
    const val PAGE_HOME_SCAN_PLATE = "车牌识别"

    /**
     * 页面Title
     * 救援详情
     */
    const val PAGE_RESCUING_CAR_INFO = "救援详情"

    /**
     * 页面Title
     * 救援远程救援，无需拍照
     */
    const val PAGE_RESCUING_CAR_NO_PHOTO = "救援远程救援，无需拍照"

    /**
     * 页面Title
     * 救援到场拍照
     */
    const val PAGE_RESCUING_CAR_TAKE_PHOTO = "救援到场拍照"

    /**
     * 页面Title
     * 救援详情
     */
    const val PAGE_RESCUING_DETAIL = "救援详情"

    /**
     * 页面Title
     * 救援详情抢单
     */
    const val PAGE_RESCUING_DETAIL_GRAB = "救援详情抢单"

    /**
     * 页面Title
     * 救援详情发消息
     */
    const val PAGE_RESCUING_DETAIL_MSG = "救援详情发消息"

    /**
     * 页面Title
     * 附近网点
     */
    const val PAGE_NEAR_PARKING = "附近网点"

    /**
     * 页面Title
     * 附近网点详情
     */
    const val PAGE_NEAR_PARKING_DETAIL = "网点详情"

    /**
     * 页面Title
     * 网点数据
     */
    const val PAGE_NEAR_PARKING_DETAIL_PARKING_ORDER = "网点数据"

    /**
     * 页面Title
     * 附近网点详情收藏
     */
    const val PAGE_NEAR_PARKING_DETAIL_COLLECT = "附近网点详情收藏"

    /**
     * 页面Title
     * 附近网点详情车辆列表
     */
    const val PAGE_NEAR_PARKING_DETAIL_CARS = "附近网点详情车辆列表"

    /**
     * 页面Title
     * 我的收藏
     */
    const val PAGE_MINE_COLLECT = "我的收藏"

    /**
     * 页面Title
     * 我的收藏导航
     */
    const val PAGE_MINE_COLLECT_NAVI = "我的收藏导航"

    /**
     * 页面Title
     * 我的收藏取消收藏
     */
    const val PAGE_MINE_COLLECT_CANCEL = "我的收藏取消收藏"

    /**
     * 页面Title
     * 我的收藏按工单筛选
     */
    const val PAGE_MINE_COLLECT_FILTER = "我的收藏按工单筛选"

    /**
     * 页面Title
     * 附近网点按工单筛选
     */
    const val PAGE_NEAR_PARKING_FILTER = "附近网点按工单筛选"

    /**
     * 页面Title
     * 附近网点收藏
     */
    const val PAGE_NEAR_PARKING_COLLECT = "附近网点收藏"


    /**
     * 页面Title
     *  个人中心
     */
    const val PAGE_USER_CENTER = "个人中心"

    /**
     * 页面Title
     * 我的收藏
     */
    const val PAGE_USER_CENTER_COLLECT = "我的收藏"

    /**
     * 页面Title
     * 今日工单
     */
    const val PAGE_USER_CENTER_TODAY_WORK = "今日工单"

    /**
     * 页面Title
     * 今日工分
     */
    const val PAGE_USER_CENTER_TODAY_POINTS = "今日工分"

    /**
     * 页面Title
     * 本月工单
     */
    const val PAGE_USER_CENTER_MONTH_WORK = "本月工单"

    /**
     * 页面Title
     * 本月工分
     */
    const val PAGE_USER_CENTER_MONTH_POINTS = "本月工分"

    /**
     * 页面Title
     * 待抢单
     */
    const val PAGE_TRANSFER_WORK_GRAB = "待抢单"

    /**
     * 页面Title
     * 已抢单
     */
    const val PAGE_TRANSFER_WORK_GRABBED = "已抢单"

    /**
     * 页面Title
     * 需求统计
     */
    const val PAGE_TRANSFER_WORK_DEMAND_STATISTICS = "需求统计"

    /**
     * 页面Title
     * 网格搜索
     */
    const val PAGE_TRANSFER_WORK_GRID_SEARCH = "网格搜索"

    /**
     * 页面Title
     * 预约调度
     */
    const val PAGE_TRANSFER_WORK_RESERVE = "预约调度"

    /**
     * 页面Title
     * 跨网格调度
     */
    const val PAGE_TRANSFER_WORK_GRID = "跨网格调度"

    /**
     * 页面Title
     * 筛选网格
     */
    const val PAGE_TRANSFER_WORK_GRID_FILTER = "筛选网格"

    /**
     * 页面Title
     * 调度列表进入排车表
     */
    const val PAGE_TRANSFER_WORK_ROUTING_TABLE = "调度列表进入排车表"

    /**
     * 页面Title
     * 车牌识别
     */
    const val PAGE_SCAN_PLATE = "车牌识别"

    /**
     * 页面Title
     * 工具箱
     */
    const val PAGE_TOOLS = "工具箱"

    /**
     * 页面Title
     * 工具箱-多次取消
     */
    const val PAGE_TOOLS_CANCEL_TIMES = "工具箱-多次取消"

    /**
     * 页面Title
     * 工具箱-无订单车辆
     */
    const val PAGE_TOOLS_NO_ORDER = "工具箱-无订单车辆"

    /**
     * 页面Title
     * 无订单车辆-时间筛选
     */
    const val PAGE_NO_ORDER_TIME_FILTER = "无订单车辆-时间筛选"

    /**
     * 页面Title
     * 无订单车辆
     */
    const val PAGE_NO_ORDER = "无订单车辆"

    /**
     * 页面Title
     * 加油站详情
     */
    const val PAGE_OIL_STATION_DETAIL = "加油站详情"

    /**
     * 页面Title
     * 加油站列表
     */
    const val PAGE_OIL_STATIONS = "加油站列表"

    /**
     * 页面Title
     * 加油记录
     */
    const val PAGE_OIL_STATIONS_OIL_RECORDS = "加油记录"

    /**
     * 页面Title
     * 加油站详情-拍摄照片
     */
    const val PAGE_OIL_STATIONS_PHOTO = "加油站详情-拍摄照片"

    /**
     * 页面开始调用
     */
    fun onPageStart(context: Context, name: String) {
        // Page names are passed straight to MobclickAgent. A start with a given name should be
        // paired with an onPageEnd with the identical string, or the page duration cannot be
        // matched. context is unused here and in onPageEnd.
        MobclickAgent.onPageStart(name)
    }

    /**
     * 页面结束调用
     */
    fun onPageEnd(context: Context, name: String) {
        // name must equal the string passed to the matching onPageStart.
        MobclickAgent.onPageEnd(name)
    }

    /**
     * 页面暂停调用
     */
    fun onPagePause(context: Context) {
        // Session pause is tracked per Context, independent of the named page calls above.
        MobclickAgent.onPause(context)
    }

    /**
     * 页面恢复调用
     */
    fun onPageResume(context: Context) {
        // Pairs with onPagePause for the same Context to delimit a session segment.
        MobclickAgent.onResume(context)
    }

    /**
     * 自定义统计事件
     * @pageName
     * @widgetName
     * @actionType
     */
    fun onUMEvent(context: Context, pageName: String, widgetName: String, actionType: String) {
        // The user phone stored in preferences is sent under the key "userId". The role name is
        // sent under "roleId". Both are read at call time, so events fired before login carry
        // whatever PreferencesUtils holds then.
        val userId = PreferencesUtils.mUserPhone
        val roleId = PreferencesUtils.mUserRoleName

        // Every custom event carries the same six attributes, so events with different ids can be
        // filtered by user, role, city and page in the analytics console. All values are Strings,
        // as the map type requires.
        val params = HashMap<String, String>()
        params["userId"] = userId
        params["roleId"] = roleId
        params["pageName"] = pageName
        params["widgetName"] = widgetName
        params["actionType"] = actionType
        // The work city is read from preferences on every call, so a city switch takes effect from
        // the next event on.
        params["cityName"] = PreferencesUtils.mWorkCityName

        /// 调用数据统计类接口
        val eventId = UMEventId.getEventId(widgetName)
        // An empty id means widgetName is not the label of any UMEventId entry. Such clicks are
        // silently dropped rather than sent with a blank event id, so a new widget label must be
        // added to UMEventId before it produces any event.
        if (eventId.isNotEmpty()) {
            MobclickAgent.onEvent(context, eventId, params)
        }
    }

}

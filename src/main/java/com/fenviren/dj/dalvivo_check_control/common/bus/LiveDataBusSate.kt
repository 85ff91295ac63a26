/*
 * Defines top-level string constants that serve as keys for bus messages; each is a compile-time
 * constant, so its text is inlined wherever it is referenced.
 */
package com.fenviren.dj.dalvivo_check_control.common.bus

/**
 * Every value in this list is distinct, so a new key must use a string no other constant here
 * already holds.
 */
const val BUS_MAIN_KEY = "busKey"

const val BUS_LATLNG = "latLng"

const val BUS_MSG_STATUS = "msgStatus"

const val BUS_REFRESH_TRANSFER_WORK = "refreshTransferWork"

/**
 * Differs from BUS_LATLNG only by its suffix, so the two keys never match each other.
 */
const val BUS_LATLNG_KEY = "latLngKey"

const val BUS_PUSH_MSG = "pushMsg"

const val BUS_GO_RESERVE_PAGE = "goReservePage"

const val BUS_GO_RESERVE_GRABBED = "goReserveGrabbed"

const val BUS_CAR_COMMAND = "carCommand"

const val BUS_CAR_RESERVE = "carReserve"

const val BUS_REFRESH_GRAB_LIST = "refreshGrabList"

const val BUS_WORK_SORT = "workSort"

const val BUS_WORK_NO = "workNo"

const val BUS_WORK_START = "workStart"

const val BUS_WORK_END = "workEnd"

const val BUS_WORK_CANCEL = "workCancel"

const val BUS_LOGIN_TO_MAP = "loginToMap"

const val BUS_FINISH_OIL_STATIONS_PAGE = "finishOilStationsPage"

const val BUS_BLE_RESULT = "bleResult"

const val BUS_BLE_RETRY = "bleRetry"

const val BUS_BLE_INFO = "bleInfo"

const val BUS_BLE_CONNECTING = "bleConnecting"

/**
 * BUS_TIME, BUS_WORK_TIME and BUS_TIME_ACTIVITY hold three different strings, so they are separate
 * keys.
 */
const val BUS_TIME = "time"

const val BUS_COLLECT = "collect"

const val BUS_COLLECT_LOADING = "collectLoading"

const val BUS_NEAR_RESCUE_CAR = "nearRescueCar"

const val BUS_WORK_TIME = "workTime"

const val BUS_INIT_TOKEN = "initToken"

const val BUS_CHANGE_CITY = "changeCity"

const val BUS_CAR_PARKING_SEARCH_KEY = "carParkingSearchKey"

const val BUS_COLLECT_PARKING = "collectParking"

const val BUS_CANCEL_COLLECT_PARKING = "cancelCollectParking"

const val BUS_PARKING_SORT = "parkingSort"

const val BUS_REFRESH_CONFIG_DATA = "refreshConfigData"

const val BUS_TIME_ACTIVITY  = "timeActivity"

const val BUS_REFRESH_CITY_CODE = "refreshCityCode"

/**
 * Unlike the other values, this one starts with an uppercase letter; copying it elsewhere must
 * keep that casing.
 */
const val BUS_CLEAN_SUPPLIER_USER = "CleanSupplierUser"

const val BUS_REFRESH_MAP_RESCUE = "refreshMapRescue"

const val BUS_SHOW_GRID_FILTER_DIALOG = "showGridFilterDialog"

const val BUS_SHOW_RESERVE_FILTER_DIALOG = "showReserveFilterDialog"

const val BUS_WORK_SERVICE_CANCEL = "workServiceCancel"

const val BUS_SHOW_ROWING_MAP = "showRowingMap"

const val BUS_CLOSE_REWARD = "closeReward"

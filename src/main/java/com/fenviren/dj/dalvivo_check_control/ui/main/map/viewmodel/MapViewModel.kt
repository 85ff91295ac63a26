/*
 * Drives the map screen by sending each request through mMapAPiService inside launchOnUITryCatch
 * and posting the outcome to one State LiveData. A reply whose code equals ErrorStatus.SUCCESS
 * becomes a request-specific State subclass holding its result. Any other code becomes ErrorState
 * with the server message and code, and a thrown exception becomes ErrorState with the text from
 * ExceptionHandle. Every call except the pop-work and parking-list requests first posts a
 * LoadingState with a string resource and passes a fourth block that posts LoadedState. Only the
 * parking-list request keeps its Deferred, so a newer list request can cancel an older one.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.map.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.v4.util.ArrayMap

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.PopWorkBean
import com.fenviren.dj.dalvivo_check_control.ui.main.map.api.mMapAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.GrabCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.ParkingInfo
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.RescueInfo
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.SearchCarInfo

import java.util.ArrayList

import kotlinx.coroutines.Deferred

class MapViewModel : BaseViewModel() {
    /**
     * Holds the Deferred of the most recent parking-list request. It is reassigned inside the
     * request block on every call, so only the latest one can be cancelled.
     */
    private var mParkingListDeferred: Deferred<BaseBean<List<MapParkingBean>>>? = null

    /**
     * Single backing stream for every result of this view model. Observers must tell results apart
     * by State subtype, because all methods write here and each new value replaces the last.
     */
    private val _mMapSate = MutableLiveData<State>()
    val mMapSate: LiveData<State>
        get() = _mMapSate

    /**
     * Fetches the work countdown list. A non-success reply is only logged and posts nothing, and
     * the handled exception text is dropped, so observers never get an ErrorState from this call.
     */
    fun getPopWorkData() {
        launchOnUITryCatch({ mMapAPiService.getWorkCountdown() }, {
            if (it.code == ErrorStatus.SUCCESS) {
                val resultList = it.result
                _mMapSate.value = PopWorkListState(resultList)
            } else {
                val message = it.message
                loge("地图popwork获取失败==$message")

            }
        }, {
            ExceptionHandle.handleException(it)
        }, {}, true)

    }

    fun getParkingList(
        lat: Double,
        lon: Double,
        taskTypes: Array<String>? = null,
        hasTaskOnly: Boolean = false,
        queryType: String
    ) {
        // Parameters are built before the old request is cancelled; building them has no effect on
        // the running request.
        val map = initParams(lat, lon, taskTypes, hasTaskOnly, queryType)
        // drop the previous request that is still running
        if (mParkingListDeferred != null && mParkingListDeferred!!.isActive) {
            mParkingListDeferred?.cancel()
        }

        launchOnUITryCatch(
            {
                // The Deferred is stored before it is returned, so a later getParkingList can
                // check isActive and cancel it.
                mParkingListDeferred = mMapAPiService.getMapParkingList(map)
                mParkingListDeferred!!
            }, {
                if (it.code == ErrorStatus.SUCCESS) {
                    val resultList = it.result

                    _mMapSate.value = MapParkingState(resultList)
                } else {
                    _mMapSate.value = ErrorState(it.message, it.code)
                }
            },
            {
                val errMsg = ExceptionHandle.handleException(it)
                // Tags the error with the name of the request that failed.
                _mMapSate.value = ErrorState(errMsg, source = "getParkingList")

            },
            {},
            true
        )

    }

    fun getParkingDetail(parkingId: String) {
        launchOnUITryCatch({
            // LoadingState is posted inside the request block, just before the service call.
            _mMapSate.value = LoadingState(R.string.dialog_loading_parking_detail)
            mMapAPiService.getParkingDetail(parkingId)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                val result = it.result
                _mMapSate.value = ParkingInfoState(result)
            } else {
                _mMapSate.value = ErrorState(it.message, it.code)

            }
        }, {
            val errMsg = ExceptionHandle.handleException(it)
            _mMapSate.value = ErrorState(errMsg, source = "getParkingDetail")

        }, { _mMapSate.value = LoadedState }, true)
    }

    /**
     * Mirrors getParkingDetail but calls the rescue endpoint and wraps the result in
     * RescueInfoState.
     */
    fun getRescueDetail(parkingId: String) {
        launchOnUITryCatch({
            _mMapSate.value = LoadingState(R.string.dialog_loading_work_detail)
            mMapAPiService.getRescueDetail(parkingId)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                val result = it.result
                _mMapSate.value = RescueInfoState(result)
            } else {
                _mMapSate.value = ErrorState(it.message, it.code)

            }
        }, {
            val errMsg = ExceptionHandle.handleException(it)
            _mMapSate.value = ErrorState(errMsg, source = "getParkingList")

        }, { _mMapSate.value = LoadedState }, true)
    }

    /**
     * Uses the same endpoint as getParkingDetail, but wraps the result in SearchParkingInfoState
     * so the search flow can be told apart from the map flow on the shared LiveData.
     */
    fun getSearchParkingDetail(parkingId: String) {
        launchOnUITryCatch({
            _mMapSate.value = LoadingState(R.string.dialog_loading_parking_detail)
            mMapAPiService.getParkingDetail(parkingId)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                val result = it.result
                _mMapSate.value = SearchParkingInfoState(result)
            } else {
                _mMapSate.value = ErrorState(it.message, it.code)
            }
        }, {
            val errMsg = ExceptionHandle.handleException(it)
            _mMapSate.value = ErrorState(errMsg)
        }, { _mMapSate.value = LoadedState }, true)
    }


    /**
     * Looks up one car by id and posts SearchCarInfoState; a non-success reply or an exception
     * posts ErrorState.
     */
    fun getSearchCarInfo(carId: String) {
        launchOnUITryCatch({
            _mMapSate.value = LoadingState(R.string.dialog_loading)
            mMapAPiService.getSearchCarInfo(carId)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                val result = it.result
                _mMapSate.value = SearchCarInfoState(result)
            } else {
                _mMapSate.value = ErrorState(it.message, it.code)

            }
        }, {
            val errMsg = ExceptionHandle.handleException(it)
            _mMapSate.value = ErrorState(errMsg)

        }, { _mMapSate.value = LoadedState }, true)
    }

    /**
     * parkingId defaults to null and is passed through unchanged. GrabCarState pairs the requested
     * carId with the possibly null GrabCarBean, so the observer knows which car the reply is for.
     */
    fun grabCar(carId: String, parkingId: String? = null) {
        launchOnUITryCatch({
            _mMapSate.value = LoadingState(R.string.dialog_loading_grab)
            mMapAPiService.grabCar(carId, parkingId)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                val result = it.result
                _mMapSate.value = GrabCarState(carId, result)
            } else {
                _mMapSate.value = ErrorState(it.message, it.code)
            }
        }, {
            val errMsg = ExceptionHandle.handleException(it)
            _mMapSate.value = ErrorState(errMsg)
        }, { _mMapSate.value = LoadedState }, true)
    }

    fun startRescue(carId: String) {
        val map = initRescueParams(carId)
        launchOnUITryCatch({
            _mMapSate.value = LoadingState(R.string.dialog_loading_grab)
            mMapAPiService.startRescue(map)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                val result = it.result
                // StartRescueState carries only the car id that was sent, not the reply's result.
                _mMapSate.value = StartRescueState(carId)
            } else {

                _mMapSate.value = ErrorState(it.message, it.code)

            }
        }, {
            val errMsg = ExceptionHandle.handleException(it)
            _mMapSate.value = ErrorState(errMsg)
        }, { _mMapSate.value = LoadedState }, true)
    }

    /**
     * Builds the getMapParkingList query from the coordinates as strings and hasTaskOnly and
     * queryType as given. taskTypes is included only when the array is non-null and holds no empty
     * string. For example, ["a","b"] is sent, ["a",""] counts one empty entry and is left out, an
     * empty array counts zero and is sent, and null is left out.
     */
    private fun initParams(
        lat: Double,
        lon: Double,
        taskTypes: Array<String>?,
        hasTaskOnly: Boolean,
        queryType: String
    ): ArrayMap<String, Any> {
        val map = ArrayMap<String, Any>()
        map["lat"] = lat.toString()
        map["lon"] = lon.toString()
        var taskTypesSize: Int? = null
        if (taskTypes != null) {
            // Collects the empty entries only so they can be counted below.
            val emptyTaskTypes = ArrayList<String>()
            for (taskType in taskTypes) {
                if (taskType.isEmpty()) emptyTaskTypes.add(taskType)
            }
            taskTypesSize = emptyTaskTypes.size
        }
        // task types are only sent when none of them is empty
        if (taskTypesSize != null && taskTypesSize == 0) {
            map["taskTypes"] = taskTypes
        }
        map["hasTaskOnly"] = hasTaskOnly
        map["queryType"] = queryType
        return map
    }

    /**
     * The rescue request body holds the car id under the key carId and nothing else.
     */
    private fun initRescueParams(carId: String): ArrayMap<String, Any> {
        val map = ArrayMap<String, Any>()
        map["carId"] = carId
        return map
    }


    /**
     * Each successful reply type gets its own State so observers can dispatch on the subclass.
     */
    data class RescueInfoState(val rescueInfo: RescueInfo) : State()

    data class ParkingInfoState(val parkingInfo: ParkingInfo) : State()

    /**
     * Holds the same type as ParkingInfoState and exists only to keep search results distinct.
     */
    data class SearchParkingInfoState(val parkingInfo: ParkingInfo) : State()

    data class SearchCarInfoState(val searchCarInfo: SearchCarInfo) : State()

    data class MapParkingState(val parkingList: List<MapParkingBean>) : State()

    /**
     * grabCarBean is nullable because the reply's result is passed through without a null check.
     */
    data class GrabCarState(
        val carId: String,
        val grabCarBean: GrabCarBean?
    ) : State()

    data class PopWorkListState(val popWorkList: List<PopWorkBean>) : State()
    data class StartRescueState(val carId: String) : State()

}

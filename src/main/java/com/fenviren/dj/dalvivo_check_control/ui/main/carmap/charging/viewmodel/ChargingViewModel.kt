/*
 * Runs the charging-related server calls (start charging, brand list, paged station list, ground
 * lock info and closing a ground lock) and reports every outcome through one shared LiveData of
 * State. Each public method passes launchOnUITryCatch a request block, a response handler, an
 * exception handler and a final block. The handler treats only ErrorStatus.SUCCESS as success and
 * turns any other code into an ErrorState carrying the server message and code. All calls write to
 * the same stream, so observers tell results apart by the State subclass they receive, and a later
 * state replaces an earlier one.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.v4.util.ArrayMap

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api.mCarMapApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.ChargingBrandBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.ChargingGroundLockBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.ChargingStationBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.CloseGroundLockBean

class ChargingViewModel : BaseViewModel() {

    /**
     * Current page of the station list; it starts at 1, is moved before each station request and
     * is moved back when a non-refresh load fails.
     */
    private var mPageNum = 1

    /**
     * Single backing stream for every call in this class; the view only sees it read-only through
     * mChargingSate.
     */
    private val _mChargingSate = MutableLiveData<State>()
    val mChargingSate: LiveData<State>
        get() = _mChargingSate

    /**
     * Result states, one per successful call type, so an observer can branch on the subclass and
     * read that call's result.
     */
    data class StartChargingState(var result: Any?) : State()
    data class ChargingBrandState(var chargingBrandList: List<ChargingBrandBean>?) : State()
    /**
     * Also carries the method string given to getChargingStationList, so the observer can tell a
     * refresh result from a next-page result.
     */
    data class ChargingStationState(var chargingStationBean: ChargingStationBean, var method: String) : State()
    data class GroundLockInfoState(val chargingGroundLockBean: ChargingGroundLockBean?) : State()
    data class CloseGroundLockState(val closeGroundLockBean: CloseGroundLockBean?) : State()


    /**
     * The request map is built before launching, so the coroutine only sends it; on completion the
     * state goes Loading, then a result or an ErrorState, then LoadedState.
     */
    fun startCharging(
        carId: String,
        qrCode: String? = "",
        operatorId: String,
        connectorId: String,
        thresholdType: Int?,
        threshold: Int?,
        workNo: String
    ) {
        val paramStartChargingMap =
            initStartChargingMap(carId, qrCode, operatorId, connectorId, thresholdType, threshold, workNo)
        launchOnUITryCatch(
            {
                // Loading is set inside the request block, just before the call, so it is
                // published only once the request actually starts.
                _mChargingSate.value = LoadingState(R.string.dialog_loading)
                mCarMapApiService.startCharging(paramStartChargingMap)
            },
            { responseData ->
                when (responseData.code) {
                    // Success is decided by the response code, not by the request completing; a
                    // response with any other code still ends as an ErrorState.
                    ErrorStatus.SUCCESS -> {
                        _mChargingSate.value = StartChargingState(responseData.result)
                    }

                    else -> {
                        _mChargingSate.value = ErrorState(responseData.message, responseData.code)
                    }
                }
            },
            {
                _mChargingSate.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mChargingSate.value = LoadedState
            },
            true
        )
    }

    /**
     * Same sequence as startCharging; the posted brand list may be null if the response carries no
     * result.
     */
    fun getBrandList() {
        launchOnUITryCatch(
            {
                _mChargingSate.value = LoadingState(R.string.dialog_loading)
                mCarMapApiService.getBrandList()
            },
            { responseData ->
                when (responseData.code) {
                    ErrorStatus.SUCCESS -> {
                        _mChargingSate.value = ChargingBrandState(responseData.result)
                    }

                    else -> {
                        _mChargingSate.value = ErrorState(responseData.message, responseData.code)
                    }
                }
            },
            {
                _mChargingSate.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mChargingSate.value = LoadedState
            },
            true
        )
    }

    /**
     * Paging example: a "refresh" sets mPageNum to 1; a following "loadMore" raises it to 2 and
     * requests page 2; if that fails, it drops back to 1, so a retry asks for page 2 again.
     */
    fun getChargingStationList(operatorId: String, method: String) {
        // "refresh" restarts from the first page; anything else loads the next page
        if (method == "refresh") {
            mPageNum = 1
        } else {
            mPageNum++
        }

        // Unlike the other calls, this one posts no LoadingState and its final block is empty, so
        // observers get only a station state or an ErrorState.
        launchOnUITryCatch(
            {
                mCarMapApiService.getChargingStationList(operatorId, mPageNum)
            },
            { responseData ->
                when (responseData.code) {
                    ErrorStatus.SUCCESS -> {
                        _mChargingSate.value = ChargingStationState(responseData.result, method)
                    }

                    else -> {
                        // A failed refresh keeps page 1, so only next-page loads are rolled back.
                        if (method != "refresh") mPageNum--
                        _mChargingSate.value = ErrorState(responseData.message, responseData.code)
                    }
                }
            },
            {
                if (method != "refresh") mPageNum--
                _mChargingSate.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
            },
            true
        )
    }

    /**
     * Fetches the lock state for one connector of one operator; the posted result may be null.
     */
    fun getGroundLockInfo(operatorId: String, connectorId: String) {
        launchOnUITryCatch(
            {
                _mChargingSate.value = LoadingState(R.string.dialog_loading)
                mCarMapApiService.getGroundLockInfo(operatorId, connectorId)
            },
            { responseData ->
                when (responseData.code) {
                    ErrorStatus.SUCCESS -> {
                        _mChargingSate.value = GroundLockInfoState(responseData.result)
                    }

                    else -> {
                        _mChargingSate.value = ErrorState(responseData.message, responseData.code)
                    }
                }
            },
            {
                _mChargingSate.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mChargingSate.value = LoadedState
            },
            true
        )
    }

    /**
     * The parameters are built before launching, and the call then goes through the same loading,
     * result and LoadedState order as startCharging.
     */
    fun closeGroundLock(operatorId: String, connectorId: String, plateNum: String) {
        val paramCloseGroundLockMap = initCloseGroundLockMap(operatorId, connectorId, plateNum)
        launchOnUITryCatch(
            {
                _mChargingSate.value = LoadingState(R.string.dialog_loading)
                mCarMapApiService.closeGroundLock(paramCloseGroundLockMap)
            },
            { responseData ->
                when (responseData.code) {
                    ErrorStatus.SUCCESS -> {
                        _mChargingSate.value = CloseGroundLockState(responseData.result)
                    }

                    else -> {
                        _mChargingSate.value = ErrorState(responseData.message, responseData.code)
                    }
                }
            },
            {
                _mChargingSate.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mChargingSate.value = LoadedState
            },
            true
        )
    }


    /**
     * Builds the start-charging request body; nullable arguments are replaced by an empty string
     * because the map holds non-null values only.
     */
    private fun initStartChargingMap(
        carId: String,
        qrCode: String?,
        operatorId: String,
        connectorId: String,
        thresholdType: Int?,
        threshold: Int?,
        workNo: String
    ): ArrayMap<String, Any> {
        var startChargingMap = ArrayMap<String, Any>()
        startChargingMap.put("carId", carId)
        startChargingMap.put("qrCode", qrCode ?: "")
        startChargingMap.put("operatorId", operatorId)
        startChargingMap.put("connectorId", connectorId)
        // Example: thresholdType null and threshold 80 give "thresholdType" = "" and "threshold" =
        // 80, so the key is always present.
        startChargingMap.put("thresholdType", thresholdType ?: "")
        startChargingMap.put("threshold", threshold ?: "")
        startChargingMap.put("workNo", workNo)
        return startChargingMap
    }

    /**
     * All three arguments are non-null Strings, so they are stored exactly as given, with no
     * empty-string substitution.
     */
    private fun initCloseGroundLockMap(operatorId: String, connectorId: String, plateNum: String): ArrayMap<String, Any> {
        val closeGroundLockMap = ArrayMap<String, Any>()
        closeGroundLockMap.put("operatorId", operatorId)
        closeGroundLockMap.put("connectorId", connectorId)
        closeGroundLockMap.put("plateNum", plateNum)
        return closeGroundLockMap
    }


}

/*
 * Runs the main screen's remote calls and local message queries and reports each outcome as a
 * State subclass on one LiveData. Each remote call goes through launchOnUITryCatch with a request
 * lambda and three handler lambdas: one checks the response code against ErrorStatus.SUCCESS, one
 * turns a throwable into an ErrorState through ExceptionHandle, and one can reset loading. Message
 * inserts and unread checks run as GlobalScope coroutines on Dispatchers.IO and are tracked in
 * mJobList so that onCleared can cancel them. Parking favourite results go out as StringBusState
 * bus messages instead of through the LiveData.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.v4.util.ArrayMap

import com.amap.api.maps.model.LatLng
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.db.AppDatabase
import com.fenviren.dj.dalvivo_check_control.db.Msg
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.api.mMainAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.model.ConfigInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.model.UserInfoBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

class MainViewModel : BaseViewModel() {
    //协程任务集合
    internal val mJobList: MutableList<Job> = CopyOnWriteArrayList()

    /**
     * A single stream carries every result type, so observers must branch on the concrete State
     * subclass, and a newer value replaces an older one that has not yet been observed.
     */
    private val _mMainState = MutableLiveData<State>()
    val mMainState: LiveData<State>
        get() = _mMainState

    data class ConfigInfoState(val configInfoBean: ConfigInfoBean?) : State()

    /**
     * 获取配置信息
     */
    fun getConfigInfo() {
        launchOnUITryCatch({
            mMainAPiService.getConfigInfo()
        }, {
            // Only a successful response emits state here, and failures and exceptions leave
            // mMainState unchanged.
            if (it.code == ErrorStatus.SUCCESS) {
                _mMainState.value = ConfigInfoState(it.result)
            } else {
            }
        }, {
        }, {
        }, true)
    }


    data class UserInfoState(val userInfoBean: UserInfoBean?) : State()

    /**
     * 获取用户信息
     */
    fun getUserInfo() {
        launchOnUITryCatch({
            mMainAPiService.getUserInfo()
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                _mMainState.value = UserInfoState(it.result)
            } else {
                // The server's own code is kept in the ErrorState, so observers can react to
                // specific failure codes.
                _mMainState.value = ErrorState(it.message, it.code)
            }
        }, {
            _mMainState.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
        }, true)
    }

    data class WorkUpOrDownState(val selected: Boolean) : State()

    fun startWorkUpOrDown(selected: Boolean) {
        launchOnUITryCatch({
            // Loading is announced inside the request lambda, before the service call, and is
            // cleared to LoadedState by the last handler.
            _mMainState.value = LoadingState(R.string.dialog_loading_work_upload)
            // The flag picks the opposite action: selected true calls startWorkDown and false
            // calls startWorkUp.
            if (selected) mMainAPiService.startWorkDown() else mMainAPiService.startWorkUp()
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                // The same flag is echoed back, so the observer can set its toggle to the state
                // the server accepted.
                _mMainState.value = WorkUpOrDownState(selected)
            } else {
                _mMainState.value = ErrorState(it.message, it.code)
            }
        }, {
            _mMainState.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            _mMainState.value = LoadedState
        }, true)
    }

    data class MsgReadedState(val readedStatus: Boolean) : State()

    /**
     * 添加消息
     */
    fun insertMsg(msg: Msg) {
        try {
            // GlobalScope is not tied to this ViewModel, so the job must be kept in mJobList to be
            // cancelled in onCleared.
            val job = GlobalScope.launch(Dispatchers.IO) {
                try {
                    AppDatabase.getInstance().msgDao().insertMsg(msg)
                    // A newly inserted message counts as unread, so observers are told not all
                    // mail is read without querying the count again.
                    _mMainState.postValue(MsgReadedState(false))
                } catch (e: Exception) {
                }
            }
            mJobList.add(job)
            // Removing the finished job stops the list from growing with each insert or unread
            // check.
            job.invokeOnCompletion {
                if (mJobList.contains(job)) mJobList.remove(job)
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * 获取未读状态
     */
    fun getReadedStatus() {
        try {
            val job = GlobalScope.launch(Dispatchers.IO) {
                // postValue is used rather than setting value because this code runs on an IO
                // thread, not the main thread.
                AppDatabase.getInstance().msgDao().run {
                    try {
                        // True when no message is unread, as the "msgStatus" receivers read it.
                        _mMainState.postValue(MsgReadedState(getUnReadedMsgsCount() == 0))
                    } catch (e: Exception) {
                    }
                }
            }
            mJobList.add(job)
            job.invokeOnCompletion {
                if (mJobList.contains(job)) mJobList.remove(job)
            }
        } catch (e: Throwable) {
        }
    }

    data class LogState(val result: Any?) : State()

    //上传退出log
    fun reportLogoutLog(log: String) {
        /**
         * The log text is sent as a one-entry map under the key "log".
         */
        val map = initMap(log)
        launchOnUITryCatch({
            mMainAPiService.reportLogoutLog(map)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                _mMainState.value = LogState(it.result)
            } else {
            }
        }, {
        }, {
        }, true)
    }

    //刷新token
    fun refreshToken() {
        // The response is ignored, and every handler here is empty.
        launchOnUITryCatch({
            mMainAPiService.refreshToken()
        }, {
        }, {
        }, {
        }, true)
    }

    data class CityCodeState(val result: Any?) : State()

    //获取城市编码
    fun getCityCode() {
        launchOnUITryCatch({
            // The request uses the adcode stored in PreferencesUtils, so it must be set before
            // this call.
            mMainAPiService.getCityCode(PreferencesUtils.mAdCode)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                _mMainState.value = CityCodeState(it.result)
            } else {
                // Server failures and exceptions both carry CITY_CODE_ERROR instead of the
                // response code, so observers can tell that this lookup failed.
                _mMainState.value = ErrorState(it.message, ErrorStatus.CITY_CODE_ERROR)
            }
        }, {
            _mMainState.value = ErrorState(ExceptionHandle.handleException(it), ErrorStatus.CITY_CODE_ERROR)
        }, {
        }, true)
    }

    //收藏停车点
    fun collectParking(parkingId: String) {
        initCollectParkingParams(parkingId)
        launchOnUITryCatch({
            mMainAPiService.collectParking(parkingId)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                // The first bus field "collect" names the channel, and the pair names the action
                // and the text to show, so success and failure reach the same receiver.
                StringBusState("collect", Pair("collectParking", getXMLString(R.string.collect_success))).sendBusMsg()
            } else {
                StringBusState("collect", Pair("collectParking", it.message)).sendBusMsg()
            }
        }, {
        }, {
        }, true)
    }

    //取消收藏停车点
    fun cancelCollectParking(parkingId: String) {
        initCollectParkingParams(parkingId)
        launchOnUITryCatch({
            mMainAPiService.cancelCollectParking(parkingId)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                // Mirrors collectParking with the "cancelCollectParking" tag, so a receiver can
                // tell cancelling apart from collecting.
                StringBusState("collect", Pair("cancelCollectParking", getXMLString(R.string.cancel_collected_success))).sendBusMsg()
            } else {
                StringBusState("collect", Pair("cancelCollectParking", it.message)).sendBusMsg()
            }
        }, {
        }, {
        }, true)
    }

    data class CarAndParkingState(val carId: String?) : State()

    //搜索车辆信息
    fun searchCarInfo(searchKey: String) {
        launchOnUITryCatch({
            // The search loading text is shown before getCarInfo runs, and the last handler sets
            // LoadedState whatever the outcome.
            _mMainState.value = LoadingState(R.string.dialog_loading_search)
            mMainAPiService.getCarInfo(searchKey)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                // The response result fills CarAndParkingState's carId field.
                _mMainState.value = CarAndParkingState(it.result)
            } else {
                _mMainState.value = ErrorState(it.message, it.code)
            }
        }, {
            _mMainState.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            _mMainState.value = LoadedState
        }, true)
    }

    //上报位置
    fun reportPositionInfo(latLng: LatLng) {
        launchOnUITryCatch({
            // Latitude is passed first and longitude second.
            mMainAPiService.reportPositionInfo(latLng.latitude, latLng.longitude)
        }, {
        }, {
        }, {
        }, true)
    }

    //初始化map
    private fun initMap(log: String): ArrayMap<String, Any> {
        val mParams = ArrayMap<String, Any>()
        mParams["log"] = log
        return mParams
    }

    //初始化收藏停车点的参数
    private fun initCollectParkingParams(parkingId: String): ArrayMap<String, Any> {
        val mParams = ArrayMap<String, Any>()
        mParams["parkingId"] = parkingId
        return mParams
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels coroutines that may still be running so that they stop after the ViewModel is
        // gone, and clearing afterwards drops any jobs that have not yet removed themselves.
        mJobList.forEach {
            it.cancel()
        }
        mJobList.clear()
    }
}

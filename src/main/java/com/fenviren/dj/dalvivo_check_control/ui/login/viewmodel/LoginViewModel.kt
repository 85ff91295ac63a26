/*
 * Drives the phone-number login screen: getAuthCode and login each send a request through the base
 * class's launchOnUITryCatch and publish each step as a State on one LiveData. In both, one lambda
 * sets LoadingState before the call, others map the reply or a thrown error to MsgState,
 * LoginState or ErrorState, and the last sets LoadedState. deleteMsgs clears stored messages on
 * background jobs kept in a shared list that onCleared cancels.
 */
package com.fenviren.dj.dalvivo_check_control.ui.login.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.v4.util.ArrayMap

import com.igexin.sdk.PushManager
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.common.Constant
import com.fenviren.dj.dalvivo_check_control.common.extra.applicationContext
import com.fenviren.dj.dalvivo_check_control.common.extra.getDeviceId as getTelephonyDeviceId // Context.getDeviceId() (API 34) would hide the extension
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.db.AppDatabase
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.login.api.mLoginApiService
import com.fenviren.dj.dalvivo_check_control.ui.login.model.LoginBean

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 登录ViewModel
 * 1、发送验证码
 * 2、登录
 * 3、清除消息
 */
class LoginViewModel : BaseViewModel() {

    /**
     * Only this class writes the state; observers get the read-only mLoginSate view of it.
     */
    private val _mLoginSate = MutableLiveData<State>()
    val mLoginSate: LiveData<State>
        get() = _mLoginSate

    /**
     * A copy-on-write list lets completion handlers remove jobs from other threads while onCleared
     * iterates it, without a ConcurrentModificationException.
     */
    private val mJobList: MutableList<Job> = CopyOnWriteArrayList()

    /**
     * Expects the phone number first and the verification code second; fewer than two arguments
     * throws an index error.
     */
    private fun initMap(vararg arg: String): ArrayMap<String, Any> {
        val jsonMap = ArrayMap<String, Any>()
        jsonMap["phoneNo"] = arg[0]
        jsonMap["verifyCode"] = arg[1]
        // A null device id is sent as an empty string, so the key is always present.
        jsonMap["deviceId"] = applicationContext.getTelephonyDeviceId() ?: ""
        jsonMap["phoneModel"] = Constant.PHONE_MODEL
        jsonMap["phoneBrand"] = Constant.PHONE_BRAND
        jsonMap["phoneSysNo"] = Constant.PHONE_VERSION_RELEASE
        jsonMap["pushToken"] = PushManager.getInstance().getClientid(applicationContext)
        jsonMap["adCode"] = PreferencesUtils.mAdCode
        return jsonMap
    }

    /**
     * 获取验证码
     */
    fun getAuthCode(phoneNo: String) {
        launchOnUITryCatch({
            _mLoginSate.value = LoadingState(R.string.dialog_loading_send_msg)
            mLoginApiService.getAuthCode(phoneNo)
        }, { bean ->
            if (bean.code == ErrorStatus.SUCCESS) {
                _mLoginSate.value = MsgState(bean.result)
            } else {
                _mLoginSate.value = ErrorState(bean.message, bean.code)
            }
        }, { error ->
            val errorMsg = ExceptionHandle.handleException(error)
            _mLoginSate.value = ErrorState(errorMsg)
        }, {
            _mLoginSate.value = LoadedState
        }, true)
    }

    /**
     * 登录
     */
    fun login(phoneNo: String, msgCode: String) {
        // The request body is built here, at call time, before the coroutine is launched.
        val map = initMap(phoneNo, msgCode)
        launchOnUITryCatch({
            _mLoginSate.value = LoadingState(R.string.dialog_loading_login)
            mLoginApiService.login(map)
        }, { bean ->
            if (bean.code == ErrorStatus.SUCCESS) {
                _mLoginSate.value = LoginState(bean.result)
            } else {
                _mLoginSate.value = ErrorState(bean.message, bean.code)
            }
        }, { error ->
            val errorMsg = ExceptionHandle.handleException(error)
            _mLoginSate.value = ErrorState(errorMsg)
        }, {
            _mLoginSate.value = LoadedState
        }, true)
    }

    /**
     * 删除消息
     */
    fun deleteMsgs() {
        try {
            // The empty exception handler discards delete failures so they do not reach the
            // default uncaught handler; GlobalScope jobs are not tied to this ViewModel, hence the
            // tracking list.
            val job = GlobalScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) { AppDatabase.getInstance().msgDao().deleteMsgs() }
            mJobList.add(job)
            // Removing the finished job keeps the list to jobs still running.
            job.invokeOnCompletion { mJobList.remove(job) }
        } catch (e: Throwable) {
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels deletes still pending when the ViewModel is cleared.
        mJobList.forEach { job -> job.cancel() }
        mJobList.clear()
    }

    data class MsgState(val result: Any?) : State()

    data class LoginState(val loginInfo: LoginBean) : State()
}

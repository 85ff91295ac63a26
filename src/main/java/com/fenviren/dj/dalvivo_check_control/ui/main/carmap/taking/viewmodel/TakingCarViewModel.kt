/*
 * Drives the car-taking screen by turning car-map, charging and bonus-dispatch API calls into
 * State objects on a single LiveData. Each public method passes launchOnUITryCatch a block that
 * posts a LoadingState and calls a service, a handler that checks the response code against
 * ErrorStatus.SUCCESS, an exception handler that posts an ErrorState, and a block that posts
 * LoadedState. All results share _mCarState, so observers tell them apart by the State subclass.
 * Private helpers build the ArrayMap bodies and multipart parts before each call starts.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.v4.util.ArrayMap

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.api.mBonusDispatchApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api.mCarMapApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.CarChargingStatusBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.CarChargingSwitchStatusBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.NearParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.SipCallRecordBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.TakingCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.viewmodel.CarMapViewModel

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Overrides four fetches from CarMapViewModel so that their results land on this class's own
 * LiveData and state types rather than on the parent's.
 */
class TakingCarViewModel : CarMapViewModel() {

    /**
     * The single mutable source for every result in this class; it stays internal and is exposed
     * read-only through mCarState. Because every call writes here, a later post replaces an
     * earlier one, and an inactive observer receives only the latest value.
     */
    internal val _mCarState = MutableLiveData<State>()
    val mCarState: LiveData<State>
        get() = _mCarState

    /**
     * The raw integer result from getCarStatus, passed on without being read here.
     */
    data class CarStatusState(val result: Int) : State()

    /**
     * The one result type declared with var, so an observer can swap its bean after receiving it.
     */
    data class NearParkingInfoState(var nearParkingBean: NearParkingBean) : State()

    data class TakingCarInfoState(val takingCarBean: TakingCarBean) : State()

    data class CarInfoState(val takingCarBean: TakingCarBean) : State()

    /**
     * Holds the same bean type as CarInfoState, but as a separate class, so observers can tell a
     * refresh that sent a parkingId from the first load.
     */
    data class RefreshCarInfoState(val takingCarBean: TakingCarBean) : State()

    data class StartWorkState(val carId: String) : State()

    data class CancelGrabState(val carId: String) : State()

    /**
     * Carries showLoading so an observer can tell whether this result came from a call that showed
     * the loading dialog.
     */
    data class ChargingStatusState(val chargingStatus: CarChargingStatusBean?, val showLoading: Boolean) : State()

    data class ChargingSwitchStatusState(val carChargingSwitchStatusBean: CarChargingSwitchStatusBean?) : State()

    data class StopChargingState(val result: Any?) : State()

    data class ShowIdleParkingMapState(val show: Boolean?) : State()

    data class BonusCountdownState(val time: Int?) : State()

    data class FinishReserveCleanPhotoState(val result: Boolean?) : State()

    data class SipCallActionIdState(val actionId: String?) : State()

    data class ReportInsuranceState(val result: Boolean?) : State()

    data class CheckInsuranceStatusState(val result: Boolean?) : State()

    override fun getCarStatus(carId: String?) {
        launchOnUITryCatch(
            {
                // Posting LoadingState before the request makes the observer show a dialog; the
                // block at the end posts LoadedState to close it.
                _mCarState.value = LoadingState(R.string.dialog_loading_card_detail)
                mCarMapApiService.getCarStatus(carId)
            },
            {
                // A non-success code is shown through the server's message and code, while a
                // thrown exception goes through ExceptionHandle instead, so the two error paths
                // produce differently built ErrorStates.
                if (it.code == ErrorStatus.SUCCESS) {
                    _mCarState.value = CarStatusState(it.result)
                } else {
                    _mCarState.value = ErrorState(it.message, it.code)
                }
            },
            {
                _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mCarState.value = LoadedState
            },
            true
        )
    }

    override fun getTakingCarInfo(carId: String?) {
        launchOnUITryCatch(
            {
                _mCarState.value = LoadingState(R.string.dialog_loading_card_detail)
                mCarMapApiService.getTakingCarInfo(carId)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    _mCarState.value = TakingCarInfoState(it.result)
                } else {
                    _mCarState.value = ErrorState(it.message, it.code)
                }
            },
            {
                _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mCarState.value = LoadedState
            },
            true
        )
    }

    override fun getCarInfo(carId: String?) {
        launchOnUITryCatch(
            {
                _mCarState.value = LoadingState(R.string.dialog_loading_card_detail)
                mCarMapApiService.getCarInfo(carId)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    _mCarState.value = CarInfoState(it.result)
                } else {
                    _mCarState.value = ErrorState(it.message, it.code)
                }
            },
            {
                _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mCarState.value = LoadedState
            },
            true
        )
    }

    override fun refreshCarInfo(carId: String?, parkingId: String?) {
        launchOnUITryCatch(
            {
                _mCarState.value = LoadingState(R.string.dialog_loading_card_detail)
                // Uses the two-argument getCarInfo, so the parking id travels with the car id. On
                // success it posts RefreshCarInfoState rather than CarInfoState.
                mCarMapApiService.getCarInfo(carId, parkingId)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    _mCarState.value = RefreshCarInfoState(it.result)
                } else {
                    _mCarState.value = ErrorState(it.message, it.code)
                }
            },
            {
                _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mCarState.value = LoadedState
            },
            true
        )
    }

    fun cancelGrab(carId: String?, reason: String? = null) {
        launchOnUITryCatch(
            {
                _mCarState.value = LoadingState(R.string.dialog_loading_grab)
                mCarMapApiService.cancelGrab(carId, reason)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    it.result
                    // carId is asserted non-null here, so a successful response to a call made
                    // with a null id throws at this point instead of posting CancelGrabState.
                    _mCarState.value = CancelGrabState(carId!!)
                } else {
                    _mCarState.value = ErrorState(it.message, it.code)
                }
            },
            {
                _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mCarState.value = LoadedState
            },
            true
        )
    }

    fun startWork(carId: String?, connectBle: Boolean = false) {
        launchOnUITryCatch(
            {
                _mCarState.value = LoadingState(R.string.dialog_loading_grab)
                // connectBle defaults to false, so callers that omit it send false to the server.
                mCarMapApiService.startWork(carId, connectBle)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    it.result
                    // Echoes back the requested carId, not anything from the response, so the
                    // observer learns which car started work. A null carId throws here.
                    _mCarState.value = StartWorkState(carId!!)
                } else {
                    _mCarState.value = ErrorState(it.message, it.code)
                }
            },
            {
                _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mCarState.value = LoadedState
            },
            true
        )
    }

    /**
     * Unlike the other fetches, parkingId is non-null, so a null parking id cannot reach this
     * request.
     */
    fun getNearParkingInfo(carId: String?, parkingId: String) {
        launchOnUITryCatch(
            {
                _mCarState.value = LoadingState(R.string.dialog_loading)
                mCarMapApiService.getNearParkingInfo(carId, parkingId)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    _mCarState.value = NearParkingInfoState(it.result)
                } else {
                    _mCarState.value = ErrorState(it.message, it.code)
                }
            },
            {
                _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mCarState.value = LoadedState
            },
            true
        )
    }

    fun getChargingSwitchStatus(carId: String?) {
        launchOnUITryCatch(
            {
                _mCarState.value = LoadingState(R.string.dialog_loading)
                mCarMapApiService.getChargingSwitchStatus(carId)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    _mCarState.value = ChargingSwitchStatusState(it.result)
                } else {
                    _mCarState.value = ErrorState(it.message, it.code)
                }
            },
            {
                _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mCarState.value = LoadedState
            },
            true
        )
    }

    override fun getChargingStatus(operatorId: String, showLoading: Boolean, carId: String?) {
        // Builds the request body before launching, so the map holds the arguments as they were
        // when the method was called.
        val map = initChargingStatusMap(operatorId, carId)
        launchOnUITryCatch(
            {
                // When showLoading is false, no dialog opens. Success and error states are still
                // posted, so a background poll can still surface an ErrorState.
                if (showLoading)
                    _mCarState.value = LoadingState(R.string.dialog_loading_query_charging)
                mCarMapApiService.getChargingStatus(map)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    _mCarState.value = ChargingStatusState(it.result, showLoading)
                } else {
                    _mCarState.value = ErrorState(it.message, it.code)
                }
            },
            {
                _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                // Matches the condition at the start of the call; a silent query must not post
                // LoadedState, or it would close a dialog that another call opened.
                if (showLoading) _mCarState.value = LoadedState
            },
            true
        )
    }

    fun stopCharging(operatorId: String?, connectorId: String?, carId: String?) {
        // The map carries operatorId, connectorId and carId; any of them may be null and is stored
        // as a null entry.
        val map = initStopChargingMap(operatorId, connectorId, carId)
        launchOnUITryCatch(
            {
                _mCarState.value = LoadingState(R.string.dialog_loading_stop_charging)
                mCarMapApiService.stopCharging(map)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    _mCarState.value = StopChargingState(it.result)
                } else {
                    _mCarState.value = ErrorState(it.message, it.code)
                }
            },
            {
                _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mCarState.value = LoadedState
            },
            true
        )
    }

    fun checkShowIdleParkingMap(carId: String?, parkingId: String?) {
        launchOnUITryCatch(
            {
                // Goes to the bonus-dispatch service and posts no LoadingState. With empty
                // exception and final blocks, a thrown error posts nothing, and neither does
                // LoadedState.
                mBonusDispatchApiService.checkShowIdleParkingMap(carId, parkingId)
            },
            {
                // Failures are ignored silently here
                if (it.code == ErrorStatus.SUCCESS) {
                    _mCarState.value = ShowIdleParkingMapState(it.result)
                }
            },
            {},
            {},
            true
        )
    }

    fun getBonusCountdown(carId: String?) {
        launchOnUITryCatch(
            {
                // Same silent pattern as checkShowIdleParkingMap: only a success posts, with the
                // nullable countdown from the response.
                mBonusDispatchApiService.getBonusCountdown(carId)
            },
            {
                // Failures are ignored silently here
                if (it.code == ErrorStatus.SUCCESS) {
                    _mCarState.value = BonusCountdownState(it.result)
                }
            },
            {},
            {},
            true
        )
    }

    fun finishReserveCleanPhoto(taskNo: String, pathList: List<String>?) {
        // The parts are built here, outside the launched block, before LoadingState is posted.
        val list = initReserveCleanPhotoFileList(taskNo, pathList)
        launchOnUITryCatch(
            {
                _mCarState.value = LoadingState(R.string.dialog_loading_upload)
                mCarMapApiService.uploadReserveWorkCleanPhoto(list)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    _mCarState.value = FinishReserveCleanPhotoState(it.result)
                } else {
                    _mCarState.value = ErrorState(it.message, it.code)
                }
            },
            {
                _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mCarState.value = LoadedState
            },
            true
        )
    }

    // Expects five paths in a fixed order; the string "null" marks a missing photo
    private fun initReserveCleanPhotoFileList(taskNo: String, pathList: List<String>?): List<MultipartBody.Part> {
        // FORM type produces multipart/form-data, and taskNo is added first, so it is always the
        // first part.
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("taskNo", taskNo)
        // A null pathList skips every photo and sends only taskNo.
        pathList?.let {
            if (pathList[0] != "null") {
                initFileBody(builder, "leftfront", pathList[0])
            }

            if (pathList[1] != "null") {
                initFileBody(builder, "rightBehind", pathList[1])
            }

            if (pathList[2] != "null") {
                initFileBody(builder, "driverSeat", pathList[2])
            }

            if (pathList[3] != "null") {
                initFileBody(builder, "rearSeat", pathList[3])
            }

            if (pathList[4] != "null") {
                initFileBody(builder, "dashBoard", pathList[4])
            }
        }
        // Only the parts are returned; the service receives them as a list. For example, the paths
        // a.jpg, "null", b.jpg, "null", "null" give three parts: taskNo, leftfront with a.jpg, and
        // driverSeat with b.jpg.
        return builder.build().parts()
    }

    /**
     * Adds one file part under the given field name. The filename sent is file.name, the last path
     * segment, so two photos with the same file name in different folders are sent under the same
     * filename.
     */
    private fun initFileBody(builder: MultipartBody.Builder, name: String, filePath: String): MultipartBody.Builder {
        val file = File(filePath)
        // Every photo is labelled multipart/form-data rather than an image type, whatever the
        // file's extension.
        val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // addFormDataPart mutates and returns the same builder, so callers can ignore the returned
        // value.
        return builder.addFormDataPart(name, file.name, fileBody)
    }

    /**
     * operatorId is nullable here, although getChargingStatus passes a non-null String; a null
     * carId is kept as a null entry under its key.
     */
    private fun initChargingStatusMap(operatorId: String?, carId: String?): ArrayMap<String, Any?> {
        val map = ArrayMap<String, Any?>()
        map["operatorId"] = operatorId
        map["carId"] = carId
        return map
    }

    private fun initStopChargingMap(operatorId: String?, connectorId: String?, carId: String?): ArrayMap<String, Any?> {
        val map = ArrayMap<String, Any?>()
        map["operatorId"] = operatorId
        map["connectorId"] = connectorId
        map["carId"] = carId
        return map
    }

    /**
     * Only actionId is replaced with an empty string when null; the times and every receiving-user
     * field keep their values, nulls included. The map has eight keys, one for each bean field
     * read.
     */
    internal fun initSipCallRecordMap(sipCallRecordBean: SipCallRecordBean): ArrayMap<String, Any?> {
        val map = ArrayMap<String, Any?>()
        map["actionId"] = sipCallRecordBean.actionId ?: ""
        map["startTime"] = sipCallRecordBean.startTime
        map["endTime"] = sipCallRecordBean.endTime
        map["receivingUserId"] = sipCallRecordBean.receivingUserId
        map["receivingUserName"] = sipCallRecordBean.receivingUserName
        map["receivingUserPhone"] = sipCallRecordBean.receivingUserPhone
        map["receivingUserRole"] = sipCallRecordBean.receivingUserRole
        map["phoneCallSource"] = sipCallRecordBean.phoneCallSource
        return map
    }


}

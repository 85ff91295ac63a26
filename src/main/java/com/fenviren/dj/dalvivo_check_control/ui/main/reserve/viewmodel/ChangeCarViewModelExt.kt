/*
 * Extension functions give ChangeCarViewModel three network actions: a paged list of cars for a
 * parking order, reserving a car, and cancelling a reservation work order. Each runs through
 * launchOnUITryCatch with a request block, a result handler, an error handler and a final handler.
 * Every outcome is written to the shared _mCarState, so the screen observes one state stream. The
 * list request also reads and updates the shared mPageNum counter, and a private helper builds its
 * parameter map from that counter.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.reserve.viewmodel

import android.support.v4.util.ArrayMap

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.changecar.viewmodel.ChangeCarViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.api.mReserveCarApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.model.ReserveCarBean

//请求查询车辆列表
fun ChangeCarViewModel.getReserveCarList(parkingOrderNo:String,method: String = "refresh") {
    // A "refresh" resets paging to 1; any other method string asks for the next page, so page 3
    // becomes 4.
    mPageNum = if (method == "refresh") {
        1
    } else {
        mPageNum + 1
    }

    // Built after mPageNum changes so currentPage carries the new page number.
    val reserveCarListMap = initReserveCarListMap(parkingOrderNo)
    // Unlike the other two calls, this one sets no loading state, has an empty final handler, and
    // passes -1 with its errors.
    launchOnUITryCatch(
        { mReserveCarApiService.getReserveCarList(reserveCarListMap)},
        { bean: BaseBean<ReserveCarBean> -> if (bean.code == ErrorStatus.SUCCESS) {
              // Passing method keeps a refresh result apart from a next-page result.
              _mCarState.value = ChangeCarViewModel.ReserveCarListState(method,bean.result)
          }else{
              // Undoes the page increment after a failed next-page load so a retry asks for the
              // same page; a refresh stays at 1.
              if (method != "refresh") mPageNum -= 1
              _mCarState.value = ErrorState(bean.message,-1)
          }
        },
        { if (method != "refresh") mPageNum -= 1; _mCarState.value = ErrorState(ExceptionHandle.handleException(it),-1) },
        {},
        true
    )
}

//请求预约车辆
fun ChangeCarViewModel.reserveCar(carId:String,orderNo:String) {
    launchOnUITryCatch({
        // Loading is set inside the request block just before the call, and the final handler
        // later sets LoadedState.
        _mCarState.value = LoadingState(R.string.dialog_loading)
        mReserveCarApiService.reserveCar(carId,orderNo) },
        {bean -> if (bean.code == ErrorStatus.SUCCESS) {
            bean.result
            // The state carries the reserved carId, not the response result.
            _mCarState.value = ChangeCarViewModel.ReserveCarState(carId)
        }else{
            _mCarState.value = ErrorState(bean.message)
        }
        },
        { _mCarState.value = ErrorState(ExceptionHandle.handleException(it)) },
        {  _mCarState.value = LoadedState},
        true
    )
}
//取消预约工单
fun ChangeCarViewModel.cancelReserveWork(orderNo: String,parkingOrderNo:String,reason:String) {
    launchOnUITryCatch({
        _mCarState.value = LoadingState(R.string.dialog_loading)
        // The service takes parkingOrderNo first, the reverse of this function's parameter order.
        mReserveCarApiService.cancelReserveWork(parkingOrderNo,orderNo,reason) },
        {bean -> if (bean.code == ErrorStatus.SUCCESS) {
            val result = bean.result
             _mCarState.value = ChangeCarViewModel.CancelReserveWorkState(result)
        }else{
            _mCarState.value = ErrorState(bean.message)
        }
        },
        { _mCarState.value = ErrorState(ExceptionHandle.handleException(it)) },
        {  _mCarState.value = LoadedState},
        true
    )
}
//请求参数配置数据
private fun ChangeCarViewModel.initReserveCarListMap(parkingOrderNo:String): ArrayMap<String, Any> {
    val params = ArrayMap<String, Any>()
    // Pages start at 1 and each request asks for 20 cars.
    params["currentPage"] = mPageNum
    params["size"] = 20
    params["parkingOrderNo"] = parkingOrderNo
    return params
}
//请求参数配置数据
private fun ChangeCarViewModel.initCancelReserveWork(orderNo: String,parkingOrderNo:String,reason:String): ArrayMap<String, Any> {
    val params = ArrayMap<String, Any>()
    params["parkingOrderNo"] = parkingOrderNo
    params["orderNo"] = orderNo
    params["reason"] = reason
    return params
}
//请求参数配置数据
private fun ChangeCarViewModel.initReserveCarMap(carId:String,orderNo:String): ArrayMap<String, Any> {
    val params = ArrayMap<String, Any>()
    params["carId"] = carId
    params["orderNo"] = orderNo
    return params
}

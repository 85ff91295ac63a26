package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.viewmodel

import com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.api.mBonusDispatchApiService

/**
 * Returns the service call for this car and parking pair directly; nothing is awaited or
 * transformed here.
 */
fun checkShowIdleParkingMapRequest(carId:String,parkingId:String)= mBonusDispatchApiService.checkShowIdleParkingMap(
	carId,
	parkingId
)

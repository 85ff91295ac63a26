package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.viewmodel

import com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.api.mBonusDispatchApiService

/**
 * Returns the countdown call for one car directly, without transforming its result.
 */
fun getBonusCountdownRequest(carId:String)= mBonusDispatchApiService.getBonusCountdown(carId)

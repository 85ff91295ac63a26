@file:JvmName("BonusDispatchApiServiceKt")

package com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.api

import com.fenviren.dj.dalvivo_check_control.api.RetrofitHelper

/**
 * Created on first access, so RetrofitHelper.getRetrofit() must be configured before then.
 */
val mBonusDispatchApiService:BonusDispatchApiService by lazy {
    RetrofitHelper.getRetrofit().create(BonusDispatchApiService::class.java)
}

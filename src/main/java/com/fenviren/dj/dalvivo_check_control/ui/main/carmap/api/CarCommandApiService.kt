/*
 * Declares Retrofit endpoints for car terminal control. They cover sending a command, and the
 * Bluetooth calls that fetch a car's device info, fetch an encrypted string for a location and
 * length, and report a result. Each returns a Deferred that the caller awaits.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api

import android.support.v4.util.ArrayMap
import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.DevBleEncryptBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.DevBleInfoBean
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface CarCommandApiService {
    @GET("carAction/terminalCtrl")
    fun sendCarCommand(@QueryMap params: ArrayMap<String, Any?>): Deferred<BaseBean<Any>>

    @GET("car/getBluetoothMac")
    fun getBleMac(@Query("carId") carId: String?): Deferred<BaseBean<DevBleInfoBean>>

    @GET("car/bluetoothStrEncryption")
    fun getBleStrEncryption(@Query("bluetoothLoc") bleLoc: String?,@Query("bluetoothLength") bleLen: Int?): Deferred<BaseBean<DevBleEncryptBean>>

    @POST("car/bluetoothDataReport")
    fun reportBleResult(@Body params: ArrayMap<String, Any?>): Deferred<BaseBean<Any>>
}

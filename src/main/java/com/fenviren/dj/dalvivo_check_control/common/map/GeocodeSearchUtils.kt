/*
 * Turns a latitude/longitude pair into a formatted address through the AMap reverse-geocoding
 * service and hands the result to a caller-supplied lambda. One GeocodeSearch is kept in the
 * companion and reused by every call. Each call sends an asynchronous query and then installs a
 * listener that reports back through the given callback.
 */
package com.fenviren.dj.dalvivo_check_control.common.map

import android.content.Context

import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult

class GeocodeSearchUtils {
    companion object {
        private var mGeocodeSearch: GeocodeSearch? = null

        fun queryLocation(context: Context, lat: Double, lon: Double, backAddress: (String?) -> Unit) {
            // The search object is built once, from the context of the first call; contexts passed
            // to later calls are not used.
            if (mGeocodeSearch == null) {
                mGeocodeSearch = GeocodeSearch(context)
            }
            val latLonPoint = LatLonPoint(lat, lon)

            val query =
                    RegeocodeQuery(latLonPoint, 200f, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
            mGeocodeSearch?.getFromLocationAsyn(query)

            // Each call installs a new listener on the shared search object, replacing the one set
            // by the previous call.
            mGeocodeSearch?.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                    // On any non-success code the callback is never invoked. On success with no
                    // address data it is invoked with null.
                    if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                        val regeocodeAddress = result?.getRegeocodeAddress()
                        val address = if (result != null && regeocodeAddress != null) {
                            regeocodeAddress.getFormatAddress()
                        } else {
                            null
                        }
                        backAddress.invoke(address)
                    }
                }

                override fun onGeocodeSearched(p0: GeocodeResult?, p1: Int) {

                }
            })
        }
    }
}

/*
 * Exposes native actions to the page in the bridged web view, each annotated method being callable
 * from JavaScript with one argument. The getters read the token and city code from
 * PreferencesUtils and ignore their argument, while the other methods act on the held activity by
 * finishing it, starting another activity or placing a call.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.h5

import android.content.Intent
import android.webkit.JavascriptInterface
import com.fenviren.dj.dalvivo_check_control.common.extra.callPhone
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.common.extra.startActivity
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity
import org.json.JSONObject

class JsApi(val activity: BaseActivity) {

    /**
     * Stores an empty token and then finishes the activity, so a page that reports an invalid
     * token also closes its screen.
     */
    @JavascriptInterface
    fun tokenInvalid(str: Any?) {
        PreferencesUtils.setToken("")
        activity.finish()
    }

    @JavascriptInterface
    fun getToken(str : Any?): String {
        return PreferencesUtils.getToken()
    }

    @JavascriptInterface
    fun getCityCode(str : Any?): String {
        return PreferencesUtils.cityCode
    }

    @JavascriptInterface
    fun goToCarDetail(content: Any?) {

        loge("js调用本地方法输出结果=${content}")

        content?.let {
            // Expects JSON object text such as {"carId":"42"}: a missing carId gives an empty
            // string and nothing starts, while text that is not a JSON object makes the JSONObject
            // constructor throw.
            val carId = (JSONObject(it.toString()).optString("carId")) ?: ""
            if (carId.isNotEmpty()) {
                activity.startActivity<TakingCarActivity>("carId" to carId)
            }
        }
    }

    @JavascriptInterface
    fun openURL(url: Any?) {

        url?.let {
            // A null argument does nothing, and any other value is passed on through toString as
            // the external page address.
            activity.startActivity<ExternalH5Activity>("externalH5Url" to it.toString())
        }
    }

    @JavascriptInterface
    fun callPhone(phoneNumber: Any?) {

        phoneNumber?.let {
            // As with openURL, only non-null values are used, converted with toString.
            activity.callPhone(it.toString())
        }
    }
}

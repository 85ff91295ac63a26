/*
 * Stores login, location, user and configuration values as key-value pairs in Android
 * SharedPreferences behind one singleton object. Most properties read and write a file opened by
 * init, so init must run with a Context before any of them are used. The token and cityCode values
 * instead open their own files through getApplicationContext on every call, so they work without
 * init. Reads of unwritten keys fall back to an empty string or a fixed default. Every write is
 * queued with apply rather than committed synchronously.
 */
package com.fenviren.dj.dalvivo_check_control.common.util

import android.content.Context
import android.content.SharedPreferences

import com.fenviren.dj.dalvivo_check_control.common.extra.getApplicationContext

object PreferencesUtils {

    /**
     * Derives file names from the package name, so each app build has its own files; calling init
     * again just replaces both handles with fresh lookups.
     */
    fun init(context: Context){
        preferences =
            context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
        tokenPreferences = context.getSharedPreferences(
            "${context.packageName}_tokenCityCodePreferences",
            Context.MODE_PRIVATE
        )
    }
    /**
     * Touching any m-prefixed property before init throws UninitializedPropertyAccessException,
     * because this field is only assigned in init.
     */
    private lateinit var preferences: SharedPreferences
    private lateinit var tokenPreferences: SharedPreferences

    /**
     * The m-prefixed setters' `preferences.edit { }` calls resolve to this helper, which runs the
     * block on one editor and then calls apply. Each setter therefore persists its single key
     * asynchronously, while later reads in the same process already see the new value.
     */
    private fun SharedPreferences.edit(operation: SharedPreferences.Editor.() -> Unit) {
        val editor = edit()
        operation(editor)
        editor.apply()
    }


    /**
     * Writes to a dedicated file named "token" instead of the init-opened files, so the token
     * survives independently of the main preferences file.
     */
    fun setToken(token: String) {
        getApplicationContext().getSharedPreferences(
            "token",
            Context.MODE_PRIVATE
        )
            .edit()
            .putString("token", token)
            .apply()
    }

    /**
     * Returns "" when no token was ever stored; the elvis covers the nullable platform return from
     * getString.
     */
    fun getToken(): String {
        return getApplicationContext().getSharedPreferences(
            "token",
            Context.MODE_PRIVATE
        ).getString("token", "") ?: ""
    }

    /**
     * Kept in its own "cityCode" file and is a different value from mLocCityCode and
     * mAMapLocCityCode, which use other keys in the main file.
     */
    var cityCode: String
    set(cityCode) {
        getApplicationContext().getSharedPreferences(
            "cityCode",
            Context.MODE_PRIVATE
        )
            .edit()
            .putString("cityCode", cityCode)
            .apply()
    }

    get() {
        return getApplicationContext().getSharedPreferences(
            "cityCode",
            Context.MODE_PRIVATE
        ).getString("cityCode", "") ?: ""
    }


    /**
     * Like every string property below, this maps to one key in the main file and reads back ""
     * until a value has been set.
     */
    var mLoginTime: String
        get() = preferences.getString("loginTime", "") ?: ""
        set(value) {
            preferences.edit { putString("loginTime", value) }
        }

    var mAdCode: String
        get() = preferences.getString("adCode", "") ?: ""
        set(value) {
            preferences.edit { putString("adCode", value) }
        }
    var mLocCityCode: String
        get() = preferences.getString("locCityCode", "") ?: ""
        set(value) {
            preferences.edit { putString("locCityCode", value) }
        }
    var mAMapLocCityCode: String
        get() = preferences.getString("aMapLocCityCode", "") ?: ""
        set(value) {
            preferences.edit { putString("aMapLocCityCode", value) }
        }
    var mCityName: String
        get() = preferences.getString("cityName", "") ?: ""
        set(value) {
            preferences.edit { putString("cityName", value) }
        }
    var mLat: String
        get() = preferences.getString("lat", "") ?: ""
        set(value) {
            preferences.edit { putString("lat", value) }
        }
    var mLng: String
        get() = preferences.getString("lng", "") ?: ""
        set(value) {
            preferences.edit { putString("lng", value) }
        }
    var mLocLat: String
        get() = preferences.getString("locLat", "") ?: ""
        set(value) {
            preferences.edit { putString("locLat", value) }
        }
    var mLocLng: String
        get() = preferences.getString("locLng", "") ?: ""
        set(value) {
            preferences.edit { putString("locLng", value) }
        }
    var mAMapLocLat: String
        get() = preferences.getString("aMapLocLat", "") ?: ""
        set(value) {
            preferences.edit { putString("aMapLocLat", value) }
        }
    var mAMapLocLng: String
        get() = preferences.getString("aMapLocLng", "") ?: ""
        set(value) {
            preferences.edit { putString("aMapLocLng", value) }
        }
    var mAddress: String
        get() = preferences.getString("address", "") ?: ""
        set(value) {
            preferences.edit { putString("address", value) }
        }
    var mUserName: String
        get() = preferences.getString("userName", "") ?: ""
        set(value) {
            preferences.edit { putString("userName", value) }
        }
    var mServerUrl: String
        get() = preferences.getString("serverUrl", "") ?: ""
        set(value) {
            preferences.edit { putString("serverUrl", value) }
        }
    var mUserPhone: String
        get() = preferences.getString("userPhone", "") ?: ""
        set(value) {
            preferences.edit { putString("userPhone", value) }
        }

    var mUserRoleName: String
        get() = preferences.getString("roleName", "") ?: ""
        set(value) {
            preferences.edit { putString("roleName", value) }
        }

    /**
     * Defaults to true, so the tips count as enabled until false is stored explicitly.
     */
    var mShowMenuPopTips: Boolean
        get() = preferences.getBoolean("showMenuPopTips", true)
        set(value) {
            preferences.edit { putBoolean("showMenuPopTips", value) }
        }

    /**
     * Like the other config flags, this reads false until it is set.
     */
    var mConfigTakeClean: Boolean
        get() = preferences.getBoolean("configTakeClean", false)
        set(value) {
            preferences.edit { putBoolean("configTakeClean", value) }
        }

    var mConfigGridWork: Boolean
        get() = preferences.getBoolean("configGridWork", false)
        set(value) {
            preferences.edit { putBoolean("configGridWork", value) }
        }
    /**
     * Returns 2 when the key is absent; a stored value, including 0, overrides that default.
     */
    var mConfigRowingNum: Int
        get() = preferences.getInt("configRowingNum", 2)
        set(value) {
            preferences.edit { putInt("configRowingNum", value) }
        }
    var mConfigExistCleanWork: Boolean
        get() = preferences.getBoolean("configExistCleanWork", false)
        set(value) {
            preferences.edit { putBoolean("configExistCleanWork", value) }
        }
    var mConfigCleanSupplierUser: Boolean
        get() = preferences.getBoolean("configCleanSupplierUser", false)
        set(value) {
            preferences.edit { putBoolean("configCleanSupplierUser", value) }
        }




    /**
     * 当前工作城市名
     * */
    var mWorkCityName: String
    get() = preferences.getString("workCityName", "") ?: ""
    set(value) {
        // Stored in the main file under its own key, so it is separate from mCityName and from
        // cityCode.
        preferences.edit { putString("workCityName", value) }
    }

}

/*
 * Wraps Gson serialization and parsing and checks whether a string is a JSON object or array. Each
 * call builds a new Gson instance. The Class-based functions fromJson, getBean, convertToObject
 * and gsonTo behave identically, as do the reified ones. The reified forms pass T::class.java, so
 * type arguments are erased, and a List<Foo> comes back holding Gson's own map objects instead of
 * Foo.
 */
package com.fenviren.dj.dalvivo_check_control.common.util

import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/** Gson数据解析工具类
 */
object GsonUtils {

    /** 将对象转为JSON格式  */
    fun toJson(any: Any) = Gson().toJson(any)

    /** 将JSON字符串转为对象  */
    inline fun <reified T> fromJson(json: String): T {
        val gson = Gson()
        val result: T = gson.fromJson(json, T::class.java)
        return result
    }

    fun <T> fromJson(json: String?, clazz: Class<T>): T = Gson().fromJson(json, clazz)

    fun <T> getBean(json: String?, clazz: Class<T>): T = Gson().fromJson(json, clazz)

    fun <T> convertToObject(json: String?, clazz: Class<T>): T = Gson().fromJson(json, clazz)

    fun <T> gsonTo(json: String?, clazz: Class<T>): T = Gson().fromJson(json, clazz)

    inline fun <reified T> GsonBean(json: String?): T = Gson().fromJson(json, T::class.java)

    inline fun <reified T> parseJson(json: String?): T = Gson().fromJson(json, T::class.java)

    inline fun <reified T> decodeJson(json: String?): T = Gson().fromJson(json, T::class.java)

    inline fun <reified T> toBean(json: String?): T = Gson().fromJson(json, T::class.java)

    /**
     * 判断是否是JSON
     *
     * @param json
     * @return
     */
    fun isJson(json: String): Boolean {
        // Returns true when the text is a top-level object or array. For "{}", the array check is
        // skipped and isJsonArray keeps its initial true. For "[1]", the object check fails and
        // the array check succeeds. For "42" or "abc", both fail and the result is false.
        var isJsonObject = true
        var isJsonArray = true
        // 验证是否为JsonObject
        try {
            val jsonElement = JSONTokener(json).nextValue()
            if (jsonElement is JSONObject) {
                JSONObject(json)
            } else {
                isJsonObject = false
            }
        } catch (e: JSONException) {
            isJsonObject = false
        }

        if (!isJsonObject) { // 不是jsonobject再验证是不是jsonarray
            try {
                val jsonElement = JSONTokener(json).nextValue()
                if (jsonElement is JSONArray) {
                    JSONArray(json)
                } else {

                    isJsonArray = false
                }

            } catch (e: JSONException) {
                isJsonArray = false
            }

        }
        // isJsonArray also stays true when the object check succeeded, so this one flag answers
        // for both cases.
        return isJsonArray
    }
}

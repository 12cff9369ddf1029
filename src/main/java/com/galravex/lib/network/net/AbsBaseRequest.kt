/*
 * Base of signed SDK calls: a subclass gives the URL, and the caller sets a CallBack and passes a
 * map. sendPostJsonRequest adds the common fields and the sign, then posts through
 * HttpRequestHelper. It reads the reply's JSON code to choose between success and defeat.
 */
package com.galravex.lib.network.net

import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.google.gson.Gson
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import java.security.MessageDigest

/** An SDK request: signed JSON posted to [getUrl]; the reply goes to the callback on the main looper. */
abstract class AbsBaseRequest {

    /**
     * A subclass must extend CallBack<Concrete> directly, as an anonymous object does; otherwise
     * the cast of genericSuperclass in success fails.
     */
    abstract class CallBack<T> {
        abstract fun onRequestDefeat(data: ResponseBean<*>)
        abstract fun onRequestSuccess(response: T?)

        /** Parses [body] into the T that the subclass names. */
        internal fun success(body: String) = onRequestSuccess(
            Gson().fromJson<T>(body, (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0])
        )
    }

    private var callBack: CallBack<*>? = null

    abstract fun getUrl(): String

    fun setCallBack(callBack: CallBack<*>) {
        this.callBack = callBack
    }

    /** HTTP 200 with JSON code 200 is a success; any other code is a defeat with it, -1 when no answer came. */
    fun sendPostJsonRequest(map: MutableMap<String, Any>) {
        // The caller's map is changed in place. timestamp is in Unix seconds, and the sign covers
        // every field added before it.
        map["app_id"] = SDKConstant.SDK_APP_ID
        map["channel"] = SDKConstant.SDK_CHANNEL
        map["device_id"] = DeviceInfoConstant.deviceId
        map["timestamp"] = (System.currentTimeMillis() / 1000).toString()
        map["sign"] = sign(map, SDKConstant.SDK_APP_KEY)
        HttpRequestHelper.postJson(getUrl(), Gson().toJson(map)) { status, body ->
            val json = try { JSONObject(body!!) } catch (e: Exception) { null }
            // For example, HTTP 200 with {"code":401,"msg":"x"} is a defeat with 401 and "x".
            // optString gives "" for a missing msg, so the fixed text appears only when json is
            // null.
            val code = json?.optInt("code", status) ?: status
            if (status == 200 && code == 200) {
                callBack?.success(body!!)
            } else {
                callBack?.onRequestDefeat(ResponseBean<Any>(code, json?.optString("msg") ?: "请求失败"))
            }
        }
    }

    /** sign = MD5 hex (lower case) of the `k=v` pairs sorted by key and joined with `&`, then [key] appended. */
    private fun sign(map: Map<String, Any>, key: String): String {
        // For example, fields {b=2, a=1} with key K hash the text "a=1&b=2K".
        val source = map.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" } + key
        return MessageDigest.getInstance("MD5").digest(source.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}

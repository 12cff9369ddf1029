/*
 * Every public call goes to record, which builds one JSON event, stores it and, while
 * GMSDKUtil.inited is true, posts flush to the main looper. flush reads all stored rows and sends
 * them in one request. On a 2xx reply it deletes up to the last id sent and runs again to drain
 * events that arrived in the meantime. Events recorded before authentication wait in the database
 * until init.
 */
package com.galravex.statistics.constant

import android.os.Handler
import android.os.Looper
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.GmDatabaseHelper
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.statistics.bean.ExpandInfoBean
import com.galravex.statistics.bean.PayStatisBean
import com.galravex.statistics.bean.RoleStatisBean
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns each statistics call into one event, stores it in GmDatabaseHelper and, once init() has
 * run, sends the stored events to the log server; what the server took is deleted, the rest waits
 * for the next send.
 */
object StatisConstant {
    private val gson = Gson()
    /**
     * Added to every event recorded after setBoxID; it stays empty until then.
     */
    private var boxId = ""
    /**
     * True while a send is in flight, so a second flush returns at once instead of sending the
     * same rows twice.
     */
    private var sending = false

    /** Called once authentication passed (GMSDKUtil.inited): sends what was stored before. */
    fun init() {
        // Clears sending before posting, so a flush can start even if an earlier reply never came.
        sending = false
        post()
    }

    fun setLogin(user_id: String, map: Map<String, Any?>?) = record("login", null, map, user_id)

    fun setRegister(user_id: String, map: Map<String, Any?>?) = record("register", null, map, user_id)

    fun setOnEvent(event_name: String, map: Map<String, Any?>?) = record(event_name, null, map)

    fun setAccessPage(map: Map<String, Any?>) = record("access_page", null, map)

    fun setBoxID(box_id: String) {
        boxId = box_id
    }

    fun setExpandInfo(bean: ExpandInfoBean) = record("expand_info", bean)

    fun setPrePay(bean: PayStatisBean, map: Map<String, Any?>?) = record("pre_pay", bean, map)

    fun setPayFinish(bean: PayStatisBean, map: Map<String, Any?>?) = record("pay_finish", bean, map)

    fun setCreateRole(bean: RoleStatisBean, map: Map<String, Any?>?) = record("create_role", bean, map)

    fun enterGame(bean: RoleStatisBean, map: Map<String, Any?>?) = record("enter_game", bean, map)

    fun setRoleTask(bean: RoleStatisBean, map: Map<String, Any?>?) = record("role_task", bean, map)

    /** The SDK's own device start, once the OAID arrived. */
    fun onDeviceStart() = record("device_start")

    /** The game's device start (StatisManager.deviceLogin). */
    fun onDeviceStartReception() = record("device_login")

    /** Records that the OAID came from the fallback. */
    fun oaidError() {
        // Only the fallback OAID gets recorded; a restored OAID sets selfOaid to false, so nothing
        // is recorded.
        if (DeviceInfoConstant.selfOaid) record("oaid_error")
    }

    fun getOAID(): String = DeviceInfoConstant.oaid

    /**
     * This is a copy, so callers can change it without touching deviceInfo.
     */
    fun printDeviceInfo(): Map<String, Any?> = HashMap(DeviceInfoConstant.deviceInfo).apply {
        put("device_id", DeviceInfoConstant.deviceId)
        put("oaid", DeviceInfoConstant.oaid)
    }

    fun exitGame() = record("exit_game")

    /** Bean fields, then the custom map, then the SDK's own fields, which nothing overrides. */
    private fun record(name: String, bean: Any? = null, map: Map<String, Any?>? = null, userId: String? = null) {
        // For example, a PayStatisBean with amount 600 and every other field null starts as
        // {"amount":600}; a map key "amount" would then replace that value.
        val event = if (bean == null) JSONObject() else JSONObject(gson.toJson(bean))
        map?.forEach { (k, v) -> event.put(k, JSONObject.wrap(v)) }
        event.put("event", name)
            .put("time", System.currentTimeMillis())
            .put("app_id", SDKConstant.SDK_APP_ID)
            .put("channel_id", SDKConstant.SDK_CHANNEL)
            .put("device_id", DeviceInfoConstant.deviceId)
            .put("oaid", DeviceInfoConstant.oaid)
            .put("is_box", SDKConstant.IS_BOX)
            .put("box_id", boxId)
        if (userId != null) event.put("user_id", userId)
        GmDatabaseHelper.insert(event.toString())
        GMLogUtils.sdkLog("statis event: $event")
        // Before authentication the event just waits in the database, and init sends it later.
        if (GMSDKUtil.inited) post()
    }

    private fun post() {
        // A new Handler each time, but always on the main looper, so flush and its reply callback
        // run on one thread.
        Handler(Looper.getMainLooper()).post { flush() }
    }

    /** Sends all stored events in one request; one send at a time, the URL read as it runs. */
    private fun flush() {
        if (sending) return
        val rows = GmDatabaseHelper.query()
        if (rows.isEmpty()) return
        sending = true
        val logs = JSONArray()
        rows.forEach { logs.put(JSONObject(it.second)) }
        val url = "${HttpConstant.statisticsUrl}/logstores/${SDKConstant.ALIYUN_LOGSTORE}/track"
        // Stored rows are parsed back into objects, so the body is a single object with a __logs__
        // array, e.g. {"__logs__":[{…},{…}]}.
        HttpRequestHelper.postJson(url, JSONObject().put("__logs__", logs).toString()) { code, _ ->
            sending = false
            if (code in 200..299) {
                // Only ids up to the last row sent are deleted, so events inserted during the send
                // remain, and the next flush picks them up.
                GmDatabaseHelper.deleteUpTo(rows.last().first)
                flush()
            } else {
                // Rows that failed to send stay stored and go out with the next record or init.
                GMLogUtils.sdkLog("statis send fail: $code")
            }
        }
    }
}

/*
 * Holds device facts shared across the process. deviceId and oaid are read whenever requests and
 * events are built, so they stay empty until getDeviceId and the OAID handoff fill them in. prefs
 * is the SharedPreferences file that OaidHelper and SystemInfoUtils also use for the stored OAID.
 */
package com.galravex.lib.constant

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import java.util.UUID

object DeviceInfoConstant {
    var deviceId: String = ""
    var oaid: String = ""
    /** True when the OAID came from the fallback (OaidHelper.getSelfOaid). */
    var selfOaid: Boolean = false
    val deviceInfo: MutableMap<String, Any?> = mutableMapOf()

    internal fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("gm_sdk", Context.MODE_PRIVATE)

    fun initDeviceInfo(context: Context) {
        val metrics = context.resources.displayMetrics
        // The package info is for the app's own package; versionName can be null, which is why the
        // map values are nullable.
        val pkg = context.packageManager.getPackageInfo(context.packageName, 0)
        deviceInfo["brand"] = Build.BRAND
        deviceInfo["model"] = Build.MODEL
        deviceInfo["os_version"] = Build.VERSION.RELEASE
        deviceInfo["sdk_int"] = Build.VERSION.SDK_INT
        deviceInfo["screen"] = "${metrics.widthPixels}x${metrics.heightPixels}"
        deviceInfo["package"] = context.packageName
        deviceInfo["version_name"] = pkg.versionName
    }

    /** A random id made on the first launch and kept in SharedPreferences. */
    fun getDeviceId(context: Context): String {
        val prefs = prefs(context)
        // apply writes in the background; the id survives restarts but not cleared app data.
        deviceId = prefs.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }
        return deviceId
    }
}

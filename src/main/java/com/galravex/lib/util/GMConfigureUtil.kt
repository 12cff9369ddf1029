/*
 * Reads SDK settings: getAssetsString decodes an asset as UTF-8, and isSdkInfo returns any JSON
 * value as text, e.g. 5 becomes "5".
 */
package com.galravex.lib.util

import android.content.Context
import org.json.JSONObject

object GMConfigureUtil {
    /** Reads assets/[fileName] through the class loader, as packed in the APK; null when missing. */
    @JvmStatic
    fun getAssetsString(context: Context, fileName: String): String? =
        context.classLoader.getResourceAsStream("assets/$fileName")?.use { it.reader().readText() }

    /** The value of [key], or "" when missing. */
    @JvmStatic
    fun isSdkInfo(json: JSONObject, key: String): String = json.optString(key)
}

/*
 * Provides the OAID: handOn stores it in DeviceInfoConstant.oaid and then calls the registered
 * callback. The callback lives in the companion, so one registration serves every instance. It
 * must be registered before getSelfOaid or SystemInfoUtils.OAIDInit runs to be notified.
 */
package com.galravex.lib.oaid

import android.content.Context
import com.galravex.lib.constant.DeviceInfoConstant
import java.util.UUID

/** No vendor OAID service exists: the OAID is one that an earlier launch stored, or a random one. */
class OaidHelper private constructor(private val context: Context) {

    fun setOaidGotCallback(callback: (String) -> Unit) {
        oaidGot = callback
    }

    /** The fallback: makes a random OAID, stores it for later launches and hands it on. */
    fun getSelfOaid() {
        val oaid = UUID.randomUUID().toString()
        // This overwrites any stored OAID, and later launches read it back through
        // SystemInfoUtils.OAIDInit.
        DeviceInfoConstant.prefs(context).edit().putString(KEY, oaid).apply()
        DeviceInfoConstant.selfOaid = true
        handOn(oaid)
    }

    companion object {
        internal const val KEY = "oaid"
        private var oaidGot: ((String) -> Unit)? = null

        @JvmStatic
        fun getInstance(context: Context) = OaidHelper(context)

        internal fun handOn(oaid: String) {
            DeviceInfoConstant.oaid = oaid
            oaidGot?.invoke(oaid)
        }
    }
}

/*
 * Restores the OAID stored by an earlier launch.
 */
package com.galravex.lib.util.deviceutils

import android.content.Context
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.oaid.OaidHelper

object SystemInfoUtils {
    /** Hands on the OAID that an earlier launch stored; with none, SDKConfigure's 3 s fallback makes one. */
    @JvmStatic
    fun OAIDInit(context: Context) {
        // With nothing stored it returns without touching selfOaid or oaid. When a value is found,
        // selfOaid is cleared before handOn, so listeners already see it cleared.
        val oaid = DeviceInfoConstant.prefs(context).getString(OaidHelper.KEY, null) ?: return
        DeviceInfoConstant.selfOaid = false
        OaidHelper.handOn(oaid)
    }
}

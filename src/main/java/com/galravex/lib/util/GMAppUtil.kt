/*
 * Returns the app's label from its manifest, resolved through the package manager.
 */
package com.galravex.lib.util

import android.content.Context

object GMAppUtil {
    @JvmStatic
    fun getAppName(context: Context): String = context.applicationInfo.loadLabel(context.packageManager).toString()
}

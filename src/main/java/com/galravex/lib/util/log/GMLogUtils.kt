/*
 * Two outputs: sdkLog writes to logcat under SDK_TAG, and writeLog appends lines to a file in the
 * SDK context's files directory, which checkLogFile keeps small by deleting it.
 */
package com.galravex.lib.util.log

import android.util.Log
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.HttpConstant
import java.io.File

object GMLogUtils {
    private const val MAX_LOG_SIZE = 256 * 1024L

    /** Printed only when SDKConfigure.openLog(true) was called. */
    @JvmStatic
    fun sdkLog(msg: String) {
        if (SDKConstant.IS_LOG) Log.i(SDKConstant.SDK_TAG, msg)
    }

    @JvmStatic
    fun logFile() = File(SDKContextHolder.getContext().filesDir, "gmsdk_log.txt")

    /** Appended to the SDK log file only when SDKConfigure.setLaunchLogModel(true) was called. */
    @JvmStatic
    fun writeLog(msg: String) {
        if (!HttpConstant.LAUNCH_MODEL) return
        try {
            // Each line starts with epoch milliseconds, and appendText creates the file when it is
            // missing.
            logFile().appendText("${System.currentTimeMillis()} $msg\n")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Starts the log file afresh once it has grown past its size. */
    @JvmStatic
    fun checkLogFile() {
        val file = logFile()
        // The limit of 256 KiB is 262,144 bytes; a missing file has length 0 and is left alone.
        if (file.length() > MAX_LOG_SIZE) file.delete()
    }
}

/*
 * One process-wide flag; StatisConstant.record sends stored events only while it is true.
 */
package com.galravex.lib

object GMSDKUtil {
    /** True once the SDK's authentication has succeeded. */
    var inited = false
}

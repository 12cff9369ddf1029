/*
 * Checks a date against the device clock.
 */
package com.galravex.lib.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    /** True while now is before [time] ("yyyy-MM-dd HH:mm:ss"); an unparsable time is false. */
    @JvmStatic
    fun comparisonDate(time: String): Boolean = try {
        // The pattern is parsed in the device's default time zone, so a time already past returns
        // false.
        Date().before(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time))
    } catch (e: ParseException) {
        false
    }
}

/*
 * Gson writes these fields into expand_info events and leaves null ones out.
 */
package com.galravex.statistics.bean

/** A custom record: its kind and its text. */
class ExpandInfoBean {
    var type: String? = null
    var content: String? = null
}

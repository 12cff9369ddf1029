/*
 * The value that AbsBaseRequest hands to onRequestDefeat, carrying the reply's code and message.
 */
package com.galravex.lib.network.net.bean

data class ResponseBean<T>(val code: Int = 0, var msg: String = "", val data: T? = null)

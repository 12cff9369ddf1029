/*
 * Reports the result of SDK setup; initError's code and message match the pairs in InitError.
 */
package com.galravex.statistics.listener

interface IInitCallback {
    fun initSuccess()
    fun initError(code: Int, msg: String)
}

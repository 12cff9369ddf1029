/*
 * Setup failure codes 1001 to 1006, each paired with a fixed message for IInitCallback.initError.
 */
package com.galravex.statistics.listener

enum class InitError(val code: Int, val msg: String) {
    ARG_ERROR_APP_ID(1001, "app_id为空"),
    ARG_ERROR_APP_KEY(1002, "app_key为空"),
    ARG_ERROR_CHANNEL(1003, "channel为空"),
    EXCEPTION(1004, "初始化异常"),
    RULE_FAIL_RESPONSE(1005, "鉴权返回为空"),
    RULE_FAIL_RESPONSE_DATA(1006, "鉴权返回数据为空")
}

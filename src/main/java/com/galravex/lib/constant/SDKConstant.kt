/*
 * Process-wide SDK settings. App id, key and channel feed request signing and every event, IS_LOG
 * gates GMLogUtils.sdkLog, and ALIYUN_LOGSTORE names the store in StatisConstant's send URL.
 */
package com.galravex.lib.constant

object SDKConstant {
    const val SDK_TAG = "GMSDK"
    var SDK_APP_ID = ""
    var SDK_APP_KEY = ""
    var SDK_CHANNEL = ""
    var IS_LOG = false
    var IS_BOX = false
    /** URL-encoded by SDKConfigure.setUserAgent; sent as the User-Agent of SDK requests. */
    var USER_AGENT = ""
    var ALIYUN_ACCESS_KEY_ID = ""
    var ALIYUN_ACCESS_KEY_SECRET = ""
    var ALIYUN_SECURITY_TOKEN = ""
    var ALIYUN_LOGSTORE = ""
    var ALIYUN_PROJECT = ""
    var ALIYUN_ENDPOINT = ""
    var ALIYUN_EXPIRATION = ""
}

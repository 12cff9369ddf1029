/*
 * Gson fills this class through its no-argument constructor, so absent numbers keep 0. That leaves
 * every module flag off and netSampleRate at 0.0, and a missing stsToken stays null.
 */
package com.galravex.statistics.bean

/** The authentication reply's data: module flags (1 = on), APM settings and the log store's STS token. */
class SdkAppraisalBean {
    var statistical = 0
    var login = 0
    var pay = 0
    var tripartite = 0
    var tracker = 0
    var netSampleRate = 0.0
    var vip_level = 0
    var crash = 0
    var stsToken: StsToken? = null

    class StsToken {
        var accessKeyId: String? = null
        var accessKeySecret: String? = null
        var securityToken: String? = null
        var logstore: String? = null
        var project: String? = null
        var endpoint: String? = null
        var expiration: String? = null
    }
}

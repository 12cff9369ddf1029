/*
 * Fills the shared HttpConstant fields with the base URLs for user, pay, union pay, appraisal,
 * voice, statistics and security services. domainConfig is the only public entry point. It reads
 * HttpConstant.SDK_DOMAIN and runs one of two private setters. Each setter writes the reserve URLs
 * first, then a set of primary URLs chosen by an environment string. The results live only in
 * HttpConstant, so any code that builds requests from those fields must run after domainConfig,
 * and a later call overwrites every field the chosen setter writes.
 */
package com.galravex.lib.network.net

object DomainUtil {
    /**除开闲侠以外的渠道使用的域名配置*/
    private fun initialDomain() {
        // Reserve addresses are written before the environment switch, so they stay the same
        // whichever environment branch runs below.
        HttpConstant.reserveBaseURL = "https://user-sdkv2.reserve.example"
        HttpConstant.reserveBasePayURL = "https://pay-sdkv2.reserve.example"
        HttpConstant.reserveBaseAppraisalURL = "https://api.reserve.example"
        HttpConstant.reserveBaseVoiceURL = "https://voice.reserve.example"
        HttpConstant.reserveBaseUnionPayURL = "https://pay-sdkv2.reserve.example"
        HttpConstant.reserveBaseSecurityURL = "https://fzb.reserve.example"

        // The environment is fixed to "product" here, so with this value only the else branch
        // runs; changing the string to "check" or "pre" moves every primary URL to that branch's
        // hosts.
        val markRequestEnvironment = "product"
        when (markRequestEnvironment) {
            "check" -> {
                HttpConstant.statisticsUrl = "https://track-test.tracking.example"
                HttpConstant.statisticsBackUpUrl = "https://track-test.tracking.example"
                HttpConstant.appraisalUrl = "https://api-test.tracking.example"
                HttpConstant.baseURL = "https://user-sdkv2-test.test-gateway.example"
                HttpConstant.baseURL_pay = "https://pay-sdkv2-test.test-gateway.example"
                HttpConstant.baseURL_union_pay = "https://pay-sdkv2-test.union-gateway.example"
                HttpConstant.voiceUrl = "https://voice-test.tracking.example"
            }
            "pre" -> {
                HttpConstant.statisticsUrl = "https://log-pre.tracking.example"
                HttpConstant.statisticsBackUpUrl = "http://203.0.113.10:10240"
                HttpConstant.appraisalUrl = "https://api-pre.tracking.example"
                HttpConstant.baseURL = "https://user-sdkv2-pre.primary.example"
                HttpConstant.baseURL_pay = "https://pay-sdkv2-pre.primary.example"
                HttpConstant.baseURL_union_pay = "https://pay-sdkv2-pre.primary.example"
                HttpConstant.voiceUrl = ""
            }
            else -> {
                // In the product values, statisticsUrl and statisticsBackUpUrl point at the same
                // host, unlike the pre branch, which gives the backup its own address.
                HttpConstant.statisticsUrl = "https://log.tracking.example"
                HttpConstant.statisticsBackUpUrl = "https://log.tracking.example"
                HttpConstant.appraisalUrl = "https://api.tracking.example"
                HttpConstant.baseURL = "https://user-sdkv2.primary.example"
                HttpConstant.baseURL_pay = "https://pay-sdkv2.primary.example"
                HttpConstant.baseURL_union_pay = "https://pay-sdkv2.union-gateway.example"
                HttpConstant.voiceUrl = "https://voice.tracking.example"
            }
        }
    }

    /**
    闲侠渠道域名设置
     */
    private fun xianXiaDomain() {
        // Only this setter writes the four privacy page links, so under initialDomain these fields
        // keep whatever value HttpConstant already holds.
        HttpConstant.user_privacy = "https://privacy.partner.example/Privacy.html?game_id=12"
        HttpConstant.user_resign_privacy = "https://privacy.partner.example/register.html?game_id=12"
        HttpConstant.children_privacy = "https://privacy.partner.example/children.html?game_id=12"
        HttpConstant.third_list_privacy = "https://privacy.partner.example/tripartite.html?game_id=12"
        HttpConstant.reserveBaseURL = "https://user-sdkv2.partner-reserve.example"
        HttpConstant.reserveBasePayURL = "https://pay-sdkv2.partner-reserve.example"
        HttpConstant.reserveBaseAppraisalURL = "https://api.partner-reserve.example"
        HttpConstant.reserveBaseVoiceURL = "https://voice.reserve.example"
        HttpConstant.reserveBaseUnionPayURL = "https://pay-sdkv2.partner-reserve.example"
        HttpConstant.reserveBaseSecurityURL = "https://fzb.reserve.example"

        // This is the same fixed "product" value as in initialDomain, so the else branch below
        // supplies the partner hosts.
        val markRequestEnvironment = "product"
        when (markRequestEnvironment) {
            "check" -> {
                HttpConstant.statisticsUrl = "https://track-test1.tracking.example"
                HttpConstant.statisticsBackUpUrl = "https://track-test1.tracking.example"
                HttpConstant.appraisalUrl = "https://api-test1.tracking.example"
                HttpConstant.baseURL = "https://user-sdkv2-test1.test-gateway.example"
                HttpConstant.baseURL_pay = "https://pay-sdkv2-test1.test-gateway.example"
                HttpConstant.baseURL_union_pay = "https://pay-sdkv2-test1.union-gateway.example"
                HttpConstant.voiceUrl = "https://voice-test1.tracking.example"
            }
            "pre" -> {
                HttpConstant.statisticsUrl = "https://log-pre.tracking.example"
                HttpConstant.statisticsBackUpUrl = "https://log-pre.tracking.example"
                HttpConstant.appraisalUrl = "https://api-pre.tracking.example"
                HttpConstant.baseURL = "https://user-sdkv2-pre.primary.example"
                HttpConstant.baseURL_pay = "https://pay-sdkv2-pre.primary.example"
                HttpConstant.baseURL_union_pay = "https://pay-sdkv2-pre.primary.example"
                HttpConstant.voiceUrl = ""
            }
            else -> {
                HttpConstant.statisticsUrl = "https://log.partner.example"
                HttpConstant.statisticsBackUpUrl = "https://log.partner.example"
                HttpConstant.appraisalUrl = "https://api.partner.example"
                HttpConstant.baseURL = "https://user-sdkv2.partner.example"
                HttpConstant.baseURL_pay = "https://pay-sdkv2.partner.example"
                HttpConstant.baseURL_union_pay = "https://pay-sdkv2.partner.example"
                HttpConstant.voiceUrl = "https://voice.tracking.example"
            }
        }
    }

    /**
     * Must run before any request reads the HttpConstant base URLs. For example, SDK_DOMAIN "1"
     * selects xianXiaDomain, while "0", "2" or any other value runs initialDomain.
     */
    fun domainConfig() {
        when (HttpConstant.SDK_DOMAIN) {
            "0" -> initialDomain()
            "1" -> xianXiaDomain()
            else -> initialDomain()
        }
    }
}

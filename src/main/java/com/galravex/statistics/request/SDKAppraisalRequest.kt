/*
 * Authentication call: AbsBaseRequest's signed post to appraisalUrl plus /sdk/appraisal, with the
 * URL read on every call.
 */
package com.galravex.statistics.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

/** The SDK's authentication post. */
class SDKAppraisalRequest : AbsBaseRequest() {
    override fun getUrl() = HttpConstant.appraisalUrl + "/sdk/appraisal"
}

/*
 * Shared OkHttp client for SDK calls, created lazily by init with 10 s connect and read timeouts.
 * postJson returns at once. Its callback always runs on the main looper with the HTTP status and
 * body, or with -1 and null after a bad URL, a network failure or a timeout.
 */
package com.galravex.lib.network.net

import android.os.Handler
import android.os.Looper
import com.galravex.lib.constant.SDKConstant
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/** The SDK's HTTP client: OkHttp underneath, replies handed to the main looper. */
object HttpRequestHelper {
    private val JSON = "application/json; charset=utf-8".toMediaType()
    private var client: OkHttpClient? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun init() {
        if (client == null) {
            client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build()
        }
    }

    /**
     * Posts [json] to [url] with the SDK's User-Agent. [callback] gets the HTTP status and the body
     * on the main looper, or -1 and null when no answer came.
     */
    fun postJson(url: String, json: String, callback: (Int, String?) -> Unit) {
        init()
        val request = try {
            val builder = Request.Builder().url(url).post(json.toRequestBody(JSON))
            // When USER_AGENT is empty, OkHttp adds its own default agent.
            if (SDKConstant.USER_AGENT.isNotEmpty()) builder.header("User-Agent", SDKConstant.USER_AGENT)
            builder.build()
        } catch (e: IllegalArgumentException) {
            mainHandler.post { callback(-1, null) }
            return
        }
        client!!.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback(-1, null) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response after the body is read on OkHttp's thread; a non-2xx
                // status still passes its body along.
                val body = response.use { it.body?.string() }
                mainHandler.post { callback(response.code, body) }
            }
        })
    }
}

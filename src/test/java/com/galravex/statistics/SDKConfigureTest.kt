/*
 * Robolectric tests of SDKConfigure. preInit reads assets/sdk_info.txt through the context's class
 * loader and picks the appraisal URL from SDK_DOMAIN. init validates its arguments, posts an
 * MD5-signed request to /sdk/appraisal on a MockWebServer, and applies the reply's settings to the
 * modules recorded in StandInModules. It then reports through IInitCallback and, after a delay
 * with no OAID, creates and stores one itself. The SDK state lives in process-wide objects
 * (HttpConstant, GMSDKUtil, DeviceInfoConstant, StandInModules), so setUp resets them and tests
 * restore what they change.
 */
package com.galravex.statistics

import android.app.Activity
import android.content.ContextWrapper
import android.os.Looper.getMainLooper
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.statistics.listener.IInitCallback
import com.galravex.statistics.listener.InitError
import com.galravex.stub.StandInModules
import java.io.File
import java.net.URLClassLoader
import java.nio.file.Files
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.TimeUnit.SECONDS
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SDKConfigureTest {
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(getMainLooper())
    /**
     * "ok" on success, "<code> <msg>" on failure, null while init is still pending.
     */
    private var result: String? = null
    private val callback = object : IInitCallback {
        override fun initSuccess() { result = "ok" }
        override fun initError(code: Int, msg: String) { result = "$code $msg" }
    }

    @Before
    fun setUp() {
        server.start()
        // The trailing slash is trimmed; the recorded path is then exactly /sdk/appraisal.
        HttpConstant.appraisalUrl = server.url("").toString().trimEnd('/')
        SDKContextHolder.setSDKContext(app)
        // These flags persist between tests in the same process, so each run starts uninitialised
        // and without an OAID.
        GMSDKUtil.inited = false
        SDKConfigure.mOaidCallBackDone = false
        DeviceInfoConstant.selfOaid = false
        StandInModules.calls.clear()
    }

    @After
    fun tearDown() = server.shutdown()

    /** Runs init against [reply] and waits for the callback. */
    private fun init(reply: String) {
        result = null
        server.enqueue(MockResponse().setBody(reply))
        SDKConfigure.init(app, "id1", "key1", "ch1", callback)
        // First runs main-looper tasks due within 600 ms of fake time, then polls up to 5 s of
        // real time, because the HTTP reply arrives on another thread.
        looper.idleFor(Duration.ofMillis(600))
        val end = System.currentTimeMillis() + 5000
        while (result == null && System.currentTimeMillis() < end) { Thread.sleep(20); looper.idle() }
    }

    @Test
    fun preInit() {
        assertEquals("10001 twltcs-sign-key official 12", HttpConstant.run { "$SDK_APPID $SDK_SHA1Key $SDK_CHANNEL_ID $SDK_GAME_ID" })
        val dir = Files.createTempDirectory("sdk").toFile()
        val ctx = object : ContextWrapper(app) {
            // A null parent makes this loader search only dir, so preInit sees the sdk_info.txt
            // written below and nothing from the test classpath.
            override fun getClassLoader() = URLClassLoader(arrayOf(dir.toURI().toURL()), null)
        }
        File(dir, "assets").mkdir()
        // Each pair is an agreement time and the privacy value expected. A future time leaves
        // SDK_USER_PRIVACY empty. A past time copies "u". An unparsable time ("soon") also copies
        // it.
        for ((time, privacy) in listOf("2999-01-01 00:00:00" to "", "2000-01-01 00:00:00" to "u", "soon" to "u")) {
            File(dir, "assets/sdk_info.txt").writeText("""{"agreement_time":"$time","user_privacy":"u"}""")
            HttpConstant.SDK_USER_PRIVACY = ""
            SDKConfigure.preInit(ctx)
            // The time is the assertion message, so a failure names the case.
            assertEquals(time, privacy, HttpConstant.SDK_USER_PRIVACY)
        }
        // Domain "1" and "2" each select their own appraisal URL.
        for ((domain, url) in listOf("1" to "https://api.partner.example", "2" to "https://api.tracking.example")) {
            HttpConstant.SDK_DOMAIN = domain
            SDKConfigure.preInit(app)
            assertEquals(url, HttpConstant.appraisalUrl)
        }
        // Set back to "0" so later tests don't run with another domain.
        HttpConstant.SDK_DOMAIN = "0"
    }

    @Test
    fun initSuccessAndLifecycle() {
        // tripartite is 0 here, which is why no tripartite init shows up in the calls checked
        // below.
        init("""{"code":200,"msg":"ok","data":{"login":1,"pay":1,"tripartite":0,"tracker":1,"netSampleRate":0.5,"crash":1,
            "stsToken":{"accessKeyId":"ak","logstore":"ls","project":"p","endpoint":"invalid"}}}""")
        assertEquals("ok", result)
        val request = server.takeRequest(1, SECONDS)!!
        assertEquals("/sdk/appraisal", request.path)
        val body = JSONObject(request.body.readUtf8())
        // The body holds exactly five fields.
        assertEquals("id1 ch1 ${DeviceInfoConstant.deviceId} 5", body.run { "${get("app_id")} ${get("channel")} ${get("device_id")} ${length()}" })
        // Expected sign: every field but sign, sorted by key as key=value joined by &, with the
        // app key "key1" appended, then MD5 in lower-case hex.
        val source = body.keys().asSequence().filter { it != "sign" }.sorted().joinToString("&") { "$it=${body[it]}" } + "key1"
        val sign = MessageDigest.getInstance("MD5").digest(source.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(sign, body["sign"])
        assertEquals("ak ls https://p.invalid true", "${SDKConstant.ALIYUN_ACCESS_KEY_ID} ${SDKConstant.ALIYUN_LOGSTORE} ${HttpConstant.statisticsUrl} ${GMSDKUtil.inited}")
        SDKConfigure.onResume(Robolectric.buildActivity(Activity::class.java).get())
        SDKConfigure.onPause()
        // Module calls are recorded in order: inits with the values from the reply, then the
        // lifecycle calls passed through to the login module.
        assertEquals(listOf("login init 1", "pay init 1", "apm init 1 0.5 1", "login onResume", "login onPause"), StandInModules.calls)
        // No OAID came within 3 s: the fallback makes one and stores it for the next launch.
        looper.idleFor(Duration.ofSeconds(3))
        // Three more seconds of fake time pass with no OAID, so the SDK makes its own and saves it
        // under "oaid" in the gm_sdk preferences.
        assertTrue(DeviceInfoConstant.selfOaid)
        assertEquals(DeviceInfoConstant.oaid, app.getSharedPreferences("gm_sdk", 0).getString("oaid", null))
    }

    @Test
    fun initErrors() {
        // Empty id, key and channel in turn. result is read right after each call without waiting,
        // so these errors come back synchronously.
        val errors = listOf(listOf("", "k", "c"), listOf("i", "", "c"), listOf("i", "k", ""))
            .map { (i, k, c) -> SDKConfigure.init(app, i, k, c, callback); result }
        assertEquals(InitError.values().take(3).map { "${it.code} ${it.msg}" }, errors)
        // Code 20046 is reported with SYSTEM_DATE_ERROR instead of the server's message.
        init("""{"code":20046,"msg":"clock"}""")
        assertEquals("20046 ${SDKConfigure.SYSTEM_DATE_ERROR}", result)
        // A 200 without data counts as a failed response.
        init("""{"code":200,"msg":"ok"}""")
        assertEquals(InitError.RULE_FAIL_RESPONSE_DATA.run { "$code $msg" }, result)
        server.shutdown()
        // With the server gone there is no HTTP reply, and the code reported is -1.
        init("")
        assertTrue(result!!.startsWith("-1 "))
    }

    @Test
    fun settings() {
        // ShadowLog collects Logcat output, so only the line written while logging was on is
        // found.
        SDKConfigure.openLog(false)
        GMLogUtils.sdkLog("hidden")
        SDKConfigure.openLog(true)
        GMLogUtils.sdkLog("shown")
        assertEquals(listOf("shown"), ShadowLog.getLogsForTag(SDKConstant.SDK_TAG).map { it.msg })
        SDKConfigure.setLaunchLogModel(false)
        GMLogUtils.writeLog("off")
        SDKConfigure.setLaunchLogModel(true)
        GMLogUtils.writeLog("on")
        // writeLog reaches the log file only while the launch log model is on.
        assertTrue(GMLogUtils.logFile().readText().let { "on" in it && "off" !in it })
        SDKConfigure.setUserAgent("Game 1.0/测试")
        HttpRequestHelper.postJson(server.url("/").toString(), "{}") { _, _ -> }
        // The header is sent URL-encoded: the space becomes +, the slash %2F, and each UTF-8 byte
        // of the Chinese text a %XX escape.
        assertEquals("Game+1.0%2F%E6%B5%8B%E8%AF%95", server.takeRequest(5, SECONDS)!!.getHeader("User-Agent"))
        // Both settings are global, so they are turned back off for later tests.
        SDKConfigure.setLaunchLogModel(false)
        SDKConfigure.setUserAgent("")
    }
}

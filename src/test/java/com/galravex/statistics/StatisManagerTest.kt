/*
 * Checks that StatisManager calls become events posted as a __logs__ array to
 * <statisticsUrl>/logstores/<logstore>/track. setUp fills the global SDK values the events draw
 * on, and marks the SDK initialised. Each test calls StatisConstant.init() and then send(). send()
 * waits for one upload, answers it with a chosen status and returns its events in order. Events
 * are kept across uploads until a 200 comes back. Events recorded before GMSDKUtil.inited is true
 * go out once it is set and init runs.
 */
package com.galravex.statistics

import android.os.Looper.getMainLooper
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.constant.*
import com.galravex.lib.network.net.HttpConstant
import com.galravex.statistics.bean.*
import com.galravex.statistics.constant.StatisConstant
import java.util.concurrent.TimeUnit.MILLISECONDS
import okhttp3.mockwebserver.*
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatisManagerTest {
    private val server = MockWebServer()
    private val looper get() = shadowOf(getMainLooper())

    @Before
    fun setUp() {
        SDKContextHolder.setSDKContext(RuntimeEnvironment.getApplication())
        // The trailing slash is trimmed so the request path is exactly /logstores/store/track.
        HttpConstant.statisticsUrl = server.url("").toString().trimEnd('/')
        SDKConstant.ALIYUN_LOGSTORE = "store"
        SDKConstant.SDK_APP_ID = "app1"
        // Uploads go out only once the SDK counts as initialised; one test clears this first.
        GMSDKUtil.inited = true
    }

    @After
    fun tearDown() = server.shutdown()

    /** Answers the next send with [code]; its events once handled. */
    private fun send(code: Int = 200): List<JSONObject> {
        // Runs the queued main-looper work that starts the upload.
        looper.idle()
        val req = server.takeRequest(5000, MILLISECONDS)!!
        // MockWebServer holds the connection open until a reply is queued, so the reply code can
        // be chosen after the request is seen.
        server.enqueue(MockResponse().setResponseCode(code)) // the server waits for it
        // Waits up to 500 × 10 ms for the reply handling to reach the main looper; once it has,
        // the loop stops sleeping.
        for (i in 1..500) if (looper.isIdle) Thread.sleep(10)
        looper.idle()
        assertEquals("/logstores/store/track", req.path)
        val logs = JSONObject(req.body.readUtf8()).getJSONArray("__logs__")
        return List(logs.length()) { logs.getJSONObject(it) }
    }

    /**
     * opt gives null for a missing key, so a dropped field shows as null instead of throwing.
     */
    private fun List<JSONObject>.of(key: String) = map { it.opt(key) }

    @Test
    fun loginAndCustomEventArrive() {
        StatisConstant.init()
        SDKConfigure.setIsBox(true)
        StatisManager.setBoxID("box1")
        StatisManager.setLogin("u1", mapOf("vip" to 3))
        StatisManager.setOnEvent("shop", mapOf("item" to "s1"))
        // The login and the custom event come back in one upload, in the order they were made.
        val (login, shop) = send()
        // The box flag is global, so it is cleared before the assertions.
        SDKConfigure.setIsBox(false)
        // vip stays the Int 3; is_box and box_id come from the box calls above, app_id from
        // SDK_APP_ID.
        assertEquals(listOf("login", "u1", 3, true, "box1", "app1"),
            listOf("event", "user_id", "vip", "is_box", "box_id", "app_id").map(login::opt))
        assertEquals(listOf("shop", "s1"), listOf(shop["event"], shop["item"]))
    }

    @Test
    fun prePayArrives() {
        StatisConstant.init()
        StatisManager.setPrePay(pay(600), mapOf("coupon" to "c1"))
        // single() also asserts that the upload held exactly one event.
        assertEquals(listOf("pre_pay", 600, "o1", "wx", "c1"),
            listOf("event", "amount", "order_id", "channel", "coupon").map(send().single()::opt))
    }

    @Test
    fun createdRoleArrives() {
        StatisConstant.init()
        StatisManager.setCreateRole(role("j1"))
        assertEquals(listOf("create_role", "r1", "s1", "j1"),
            listOf("event", "role_id", "server_id", "job_id").map(send().single()::opt))
    }

    @Test
    fun deviceEventsAndExit() {
        DeviceInfoConstant.deviceId = "d1"
        DeviceInfoConstant.oaid = "oa1"
        DeviceInfoConstant.selfOaid = true
        DeviceInfoConstant.deviceInfo["model"] = "X"
        StatisConstant.init()
        assertEquals("oa1", StatisManager.getOAID())
        assertEquals(listOf("X", "d1", "oa1"), listOf("model", "device_id", "oaid").map(StatisManager.printDeviceInfo()::get))
        StatisConstant.onDeviceStart() // as SDKConfigure on the OAID
        StatisConstant.oaidError()
        StatisManager.deviceLogin()
        StatisManager.exitGame()
        // sent after exitGame closed the database: it reopens
        val events = send()
        assertEquals(listOf("device_start", "oaid_error", "device_login", "exit_game"), events.of("event"))
        // exit_game, the fourth event, carries the device id and OAID.
        assertEquals(listOf("d1", "oa1"), listOf("device_id", "oaid").map(events[3]::opt))
    }

    @Test
    fun invalidCallsAreDropped() {
        StatisConstant.init()
        // An empty user id, a zero amount and a null job id are each dropped. The custom event
        // with a null map still goes out and serves as the marker that lets send() return.
        StatisManager.setLogin("")
        StatisManager.setPrePay(pay(0))
        StatisManager.setCreateRole(role(null))
        StatisManager.setOnEvent("marker", null)
        assertEquals(listOf("marker"), send().of("event"))
    }

    @Test
    fun eventsBeforeInitGoAfterIt() {
        GMSDKUtil.inited = false
        StatisManager.setLogin("u1")
        looper.idle()
        // No request arrives within 300 ms while the SDK is not initialised.
        assertNull(server.takeRequest(300, MILLISECONDS))
        GMSDKUtil.inited = true
        StatisConstant.init()
        assertEquals(listOf("u1"), send().of("user_id"))
    }

    /** A 500 keeps the event for the next send; a 200 deletes it. */
    @Test
    fun failedSendIsKeptForTheNext() {
        StatisConstant.init()
        StatisManager.setLogin("u1")
        // The 500 leaves u1 stored, so it goes out again with u2 in the next upload.
        send(500)
        StatisManager.setLogin("u2")
        assertEquals(listOf("u1", "u2"), send().of("user_id"))
        StatisManager.setLogin("u3")
        assertEquals(listOf("u3"), send().of("user_id"))
    }

    /**
     * Fixed order, role and server ids; only the amount varies, so a test can pass 0.
     */
    private fun pay(amount: Int) = PayStatisBean().apply {
        this.amount = amount; order_id = "o1"; channel = "wx"; role_id = "r1"; server_id = "s1"
    }

    private fun role(job: String?) = RoleStatisBean().apply { role_id = "r1"; server_id = "s1"; job_id = job }
}

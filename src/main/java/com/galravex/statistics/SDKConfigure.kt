/*
 * Runs the SDK's start-up in two entry points: preInit loads app settings from a JSON asset into
 * HttpConstant and prepares the HTTP helper and domain config, and init checks the caller's ids,
 * stores them in SDKConstant and starts the OAID lookup. A main-looper Handler then runs two
 * delayed steps: after 600 ms it reads the device id and calls authentication, and after 3 s it
 * asks for a self-generated OAID if the OAID callback has not fired by then. authentication posts
 * a JSON request through the prepared HTTP layer. On success it stores the returned token fields,
 * marks the SDK as inited and starts each module the response enables, then reports to the
 * callback saved by init.
 */
package com.galravex.statistics

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import com.galravex.lib.GMSDKUtil
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.authentication.ApmModuleInterface
import com.galravex.lib.authentication.LoginModuleInterface
import com.galravex.lib.authentication.PayModuleInterface
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.authentication.TripartiteModuleInterface
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.DomainUtil
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.oaid.OaidHelper
import com.galravex.lib.util.GMAppUtil
import com.galravex.lib.util.GMConfigureUtil
import com.galravex.lib.util.TimeUtils
import com.galravex.lib.util.deviceutils.SystemInfoUtils
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.statistics.bean.SdkAppraisalBean
import com.galravex.statistics.constant.StatisConstant
import com.galravex.statistics.listener.IInitCallback
import com.galravex.statistics.listener.InitError
import com.galravex.statistics.request.SDKAppraisalRequest

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

import org.json.JSONObject

object SDKConfigure {

    internal val TAG = SDKConstant.SDK_TAG

    /**
     * Shown to the caller in place of the server message when authentication fails with code
     * 20046.
     */
    internal const val SYSTEM_DATE_ERROR = "您的设备系统时间异常，请更正后重新进入游戏！"

    /**
     * Set only by authentication when the response enables the module, so until then these stay
     * null and the forwarding calls below do nothing.
     */
    var loginService: LoginModuleInterface? = null
    var payService: PayModuleInterface? = null
    internal var apmService: ApmModuleInterface? = null
    internal var tripartiteService: TripartiteModuleInterface? = null

    /**
     * Saved by init only after all three arguments pass their checks, and read later by the
     * authentication callbacks to report success or failure.
     */
    internal var mInitCallback: IInitCallback? = null

    /**
     * Asset name read by initConfigureInfo; its content must be a JSON object.
     */
    private val filePath = "sdk_info.txt"

    /**
     * What codes for mHandler: one starts authentication, the other starts the OAID fallback.
     */
    private const val HANDLER_MSG_RULE = 0
    private const val HANDLER_MSG_OAID_NOT_BACK = 1

    /**
     * Prepares what init relies on: the application context, the HTTP helper, the values from the
     * assets config and the request domains, in that order.
     */
    @JvmStatic
    fun preInit(context: Context) {
        SDKContextHolder.setApplicationContext(context)
        HttpRequestHelper.init()
        initConfigureInfo(context)
        DomainUtil.domainConfig()
        applicationOnCreate()
    }

    @JvmStatic
    fun init(
        context: Context,
        app_id: String,
        app_key: String,
        channel: String,
        callback: IInitCallback
    ) {
        try {
            // inited becomes true only in authentication's success branch, so later calls return
            // silently without touching the callback, while calls made before that point run the
            // whole sequence again.
            if (GMSDKUtil.inited) {
                return
            }
            GMLogUtils.checkLogFile()
            GMLogUtils.writeLog("init")
            // Each empty argument is reported with its own InitError code, and the method returns
            // before any state is stored, so a rejected call leaves earlier SDKConstant values in
            // place.
            if (app_id.isEmpty()) {
                Log.e(TAG, "初始化失败，app_id为空")
                GMLogUtils.writeLog("init fail,${InitError.ARG_ERROR_APP_ID.code}")
                callback.initError(InitError.ARG_ERROR_APP_ID.code, InitError.ARG_ERROR_APP_ID.msg)
                return
            }

            if (app_key.isEmpty()) {
                Log.e(TAG, "初始化失败，app_key为空")
                GMLogUtils.writeLog("init fail,${InitError.ARG_ERROR_APP_KEY.code}")
                callback.initError(InitError.ARG_ERROR_APP_KEY.code, InitError.ARG_ERROR_APP_KEY.msg)
                return
            }

            if (channel.isEmpty()) {
                Log.e(TAG, "初始化失败，channel为空")
                GMLogUtils.writeLog("init fail,${InitError.ARG_ERROR_CHANNEL.code}")
                callback.initError(InitError.ARG_ERROR_CHANNEL.code, InitError.ARG_ERROR_CHANNEL.msg)
                return
            }

            // The callback is stored before the delayed messages are queued, because
            // authentication reports only through mInitCallback.
            mInitCallback = callback
            SDKConstant.SDK_APP_KEY = app_key
            SDKConstant.SDK_APP_ID = app_id
            SDKConstant.SDK_CHANNEL = channel
            SDKContextHolder.setSDKContext(context)

            DeviceInfoConstant.initDeviceInfo(context)

            // Setting mOaidCallBackDone makes the 3 s fallback do nothing, and posting
            // dealOaidBack keeps it on the main looper whatever thread delivers the OAID.
            OaidHelper.getInstance(context).setOaidGotCallback {
                mOaidCallBackDone = true
                Log.i("OaidHelper", "OaidGotCallback,oaid=$it")
                GMLogUtils.writeLog("OaidGotCallback,$it")
                DeviceInfoConstant.getDeviceId(context)
                mHandler.post {
                    dealOaidBack()
                }
            }

            SystemInfoUtils.OAIDInit(context)
            // The 600 ms delay gives the OAID lookup a head start before the device id is read and
            // authentication starts.
            mHandler.sendEmptyMessageDelayed(HANDLER_MSG_RULE, 600)
            // Fallback timer: if no OAID has arrived after 3000 ms, the handler asks OaidHelper
            // for its own OAID.
            mHandler.sendEmptyMessageDelayed(HANDLER_MSG_OAID_NOT_BACK, 3 * 1000L)
        } catch (e: Exception) {
            // Only exceptions thrown during these synchronous steps are reported as
            // InitError.EXCEPTION; failures inside the later handler messages or request callbacks
            // are not caught here.
            e.printStackTrace()
            GMLogUtils.writeLog("init fail,${InitError.EXCEPTION.code},${e.message}")
            callback.initError(InitError.EXCEPTION.code, InitError.EXCEPTION.msg)
        }
    }

    @JvmStatic
    fun onStart() {

    }

    @JvmStatic
    fun onResume(activity: Activity) {
        // Forwards only after authentication has enabled the login module; otherwise the null-safe
        // call skips it.
        loginService?.onResume(activity)
    }

    @JvmStatic
    fun onPause() {
        loginService?.onPause()
    }

    @JvmStatic
    fun onStop() {

    }

    @JvmStatic
    fun onDestroy() {

    }

    @JvmStatic
    fun onCreate() {

    }

    private fun applicationOnCreate() {

    }

    @JvmStatic
    fun openLog(isLog: Boolean) {
        SDKConstant.IS_LOG = isLog
    }

    @JvmStatic
    @Throws(UnsupportedEncodingException::class)
    fun setUserAgent(ua: String) {
        // Stored URL-encoded in UTF-8, so "Mozilla/5.0 (X)" becomes "Mozilla%2F5.0+%28X%29"; the
        // encoding exception is passed on to the caller.
        SDKConstant.USER_AGENT = URLEncoder.encode(ua, StandardCharsets.UTF_8.name())
    }

    /**
     * Returns false when the asset is missing or empty, or when app_id or sign_key is empty; text
     * that is not valid JSON makes the JSONObject constructor throw, and preInit does not catch
     * it.
     */
    private fun initConfigureInfo(context: Context): Boolean {
        // The package name is set before the early return, so it is available even when the asset
        // is missing.
        HttpConstant.SDK_PACK_NAME = GMAppUtil.getAppName(context)
        val text = GMConfigureUtil.getAssetsString(context, filePath)
        if (text.isNullOrEmpty()) {
            return false
        }
        val sdkInfo = JSONObject(text)
        //读取assets/sdk_info.txt文件
        HttpConstant.SDK_CHANNEL_ID = GMConfigureUtil.isSdkInfo(sdkInfo, "channel")
        HttpConstant.SDK_APPID = GMConfigureUtil.isSdkInfo(sdkInfo, "app_id")
        HttpConstant.SDK_SHA1Key = GMConfigureUtil.isSdkInfo(sdkInfo, "sign_key")
        HttpConstant.SDK_PROMOTE_ID = GMConfigureUtil.isSdkInfo(sdkInfo, "promote_id")
        HttpConstant.SDK_GAME_ID = GMConfigureUtil.isSdkInfo(sdkInfo, "game_id")
        HttpConstant.SDK_JL_KEY =  GMConfigureUtil.isSdkInfo(sdkInfo, "jl_appkey")
        HttpConstant.SDK_JL_CHANNEL =  GMConfigureUtil.isSdkInfo(sdkInfo, "jl_channel")
        HttpConstant.SDK_GDT_ID = GMConfigureUtil.isSdkInfo(sdkInfo, "gdt_userActionSetId")
        HttpConstant.SDK_GDT_KEY = GMConfigureUtil.isSdkInfo(sdkInfo, "gdt_appSecretKey")
        HttpConstant.SDK_KS_KEY = GMConfigureUtil.isSdkInfo(sdkInfo, "ks_appId")
        HttpConstant.SDK_KS_NAME = GMConfigureUtil.isSdkInfo(sdkInfo, "ks_appName")
        HttpConstant.SDK_KS_CHANNEL = GMConfigureUtil.isSdkInfo(sdkInfo, "ks_appChannel")
        HttpConstant.SDK_UM_KEY = GMConfigureUtil.isSdkInfo(sdkInfo, "umeng_appkey")
        HttpConstant.SDK_UM_CHANNEL = GMConfigureUtil.isSdkInfo(sdkInfo, "umeng_channel")
        HttpConstant.SDK_RY_KEY = GMConfigureUtil.isSdkInfo(sdkInfo, "ry_appkey")
        HttpConstant.SDK_RY_CHANNEL = GMConfigureUtil.isSdkInfo(sdkInfo, "ry_appname")
        HttpConstant.SDK_TRIPARTITE = GMConfigureUtil.isSdkInfo(sdkInfo, "tripartite_channel")
        HttpConstant.SDK_AGREEMENT_TIME = GMConfigureUtil.isSdkInfo(sdkInfo, "agreement_time")
        //agreement_time为空或比较结果为false时读取隐私协议配置
        if (HttpConstant.SDK_AGREEMENT_TIME.isNullOrEmpty() || !TimeUtils.comparisonDate(HttpConstant.SDK_AGREEMENT_TIME)
        ) {
            HttpConstant.SDK_USER_PRIVACY = GMConfigureUtil.isSdkInfo(sdkInfo, "user_privacy")
            HttpConstant.SDK_RESIGN_PRIVACY = GMConfigureUtil.isSdkInfo(sdkInfo, "user_resign_privacy")
            HttpConstant.SDK_CHILDREN_PRIVACY =
                    GMConfigureUtil.isSdkInfo(sdkInfo, "children_privacy")
            HttpConstant.SDK_SHARE_LIST = GMConfigureUtil.isSdkInfo(sdkInfo, "third_list_privacy")
        }
        HttpConstant.SDK_READ_IMEI = GMConfigureUtil.isSdkInfo(sdkInfo, "read_IMEI")

        HttpConstant.SDK_PARAMS_SIGN = GMConfigureUtil.isSdkInfo(sdkInfo, "sdksign")
        // Only app_id and sign_key decide the result; every other key may be empty without
        // failing.
        return if (HttpConstant.SDK_APPID.isNullOrEmpty() || HttpConstant.SDK_SHA1Key.isNullOrEmpty()) {
            Log.e(TAG, "APPID或者APPKEY为空")
            false
        } else {
            true
        }
    }

    @JvmStatic
    fun setIsBox(isBox: Boolean) {
        SDKConstant.IS_BOX = isBox
    }

    @JvmStatic
    fun getSDKVersionName() = "1.3.2.1"


    @JvmStatic
    fun setLaunchLogModel(launchLogModel: Boolean) {
        HttpConstant.LAUNCH_MODEL = launchLogModel
    }

    private fun dealOaidBack() {
        StatisConstant.onDeviceStart()
        StatisConstant.oaidError()
    }

    //OAID是否已回调
    var mOaidCallBackDone = false

    /**
     * Bound to the main looper, so both delayed steps and the posted OAID work run on the UI
     * thread.
     */
    private var mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                HANDLER_MSG_RULE -> {
                    // The device id is read again at this point, in case the OAID has arrived
                    // since init first read it.
                    DeviceInfoConstant.getDeviceId(SDKContextHolder.getContext())
                    authentication()
                }
                HANDLER_MSG_OAID_NOT_BACK -> {
                    // The OAID callback already arrived, so the self-generated fallback is
                    // skipped.
                    if (mOaidCallBackDone) {
                        return
                    }
                    Log.i("OaidHelper", "msa sdk长时间未回调或异常")
                    OaidHelper.getInstance(SDKContextHolder.getContext()).getSelfOaid()
                }
            }
        }
    }

    private fun authentication() {
        // Drops any queued authentication messages, so two init calls made before success still
        // send only one request.
        mHandler.removeMessages(HANDLER_MSG_RULE)
        // The request body holds no caller parameters; the map is sent empty.
        val map = mutableMapOf<String, Any>()
        val request = SDKAppraisalRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<SdkAppraisalBean>>() {
            override fun onRequestDefeat(data: ResponseBean<*>) {
                Log.e(TAG, "sdk鉴权失败，${data.msg}")
                GMLogUtils.writeLog("init sdkRule fail,$data")
                // Only this code gets its message replaced; every other failure passes the
                // server's code and message through unchanged.
                if (data.code == 20046) {
                    data.msg = SYSTEM_DATE_ERROR
                }
                mInitCallback?.initError(data.code, data.msg)
            }

            override fun onRequestSuccess(response: ResponseBean<SdkAppraisalBean>?) {
                // A null response and a null data payload are each reported with their own
                // InitError code and stop before any state changes.
                if (response == null) {
                    Log.e(TAG, "sdk鉴权失败,${InitError.RULE_FAIL_RESPONSE.code},${InitError.RULE_FAIL_RESPONSE.msg}")
                    GMLogUtils.writeLog("init sdkRule fail,${InitError.RULE_FAIL_RESPONSE.code}")
                    mInitCallback?.initError(InitError.RULE_FAIL_RESPONSE.code, InitError.RULE_FAIL_RESPONSE.msg)
                    return
                }

                val data = response.data
                if (data == null) {
                    Log.e(TAG, "sdk鉴权失败,${InitError.RULE_FAIL_RESPONSE_DATA.code},${InitError.RULE_FAIL_RESPONSE_DATA.msg}")
                    GMLogUtils.writeLog("init sdkRule fail,${InitError.RULE_FAIL_RESPONSE_DATA.code}")
                    mInitCallback?.initError(InitError.RULE_FAIL_RESPONSE_DATA.code, InitError.RULE_FAIL_RESPONSE_DATA.msg)
                    return
                }

                GMLogUtils.sdkLog("sdk鉴权成功")

                val statistical = data.statistical
                val login = data.login
                val pay = data.pay
                val tripartite = data.tripartite
                val tracker = data.tracker
                val netSampleRate = data.netSampleRate
                val vip_level = data.vip_level
                val crash = data.crash
                val stsToken = data.stsToken
                // A missing stsToken or field is stored as an empty value.
                SDKConstant.ALIYUN_ACCESS_KEY_ID = stsToken?.accessKeyId.orEmpty()
                SDKConstant.ALIYUN_ACCESS_KEY_SECRET = stsToken?.accessKeySecret.orEmpty()
                SDKConstant.ALIYUN_SECURITY_TOKEN = stsToken?.securityToken.orEmpty()
                SDKConstant.ALIYUN_LOGSTORE = stsToken?.logstore.orEmpty()
                SDKConstant.ALIYUN_PROJECT = stsToken?.project.orEmpty()
                SDKConstant.ALIYUN_ENDPOINT = stsToken?.endpoint.orEmpty()
                SDKConstant.ALIYUN_EXPIRATION = stsToken?.expiration.orEmpty()
                // The statistics URL changes only when both parts are present: the project becomes
                // the first host label in front of the endpoint; otherwise the previous URL stays.
                if (SDKConstant.ALIYUN_PROJECT.isNotEmpty() && SDKConstant.ALIYUN_ENDPOINT.isNotEmpty())
                    HttpConstant.statisticsUrl = "https://${SDKConstant.ALIYUN_PROJECT}.${SDKConstant.ALIYUN_ENDPOINT}"

                // Marked as inited before the modules start, so a later init call returns early
                // even if a module fails to start below.
                GMSDKUtil.inited = true

                StatisConstant.init()

                // Only the value 1 enables login; any other value, including a missing one,
                // records the "failopen_login" event instead.
                if (login == 1) {//开启登录
                    loginService = SDKServiceUtil.getLoginService()
                    loginService?.loginModuleInit(SDKContextHolder.getContext(), login)
                } else {
                    StatisManager.setOnEvent("failopen_login")
                }

                // As with login, only 1 enables payment, but a disabled payment records no event.
                if (pay == 1) {//开启支付
                    payService = SDKServiceUtil.getPayService()
                    payService?.payModuleInit(SDKContextHolder.getContext(), pay)
                }

                if (tripartite == 1) {//开启三方
                    tripartiteService = SDKServiceUtil.getTripartiteService()
                    tripartiteService?.tripartiteModuleInit(
                        SDKContextHolder.getContext(),
                        tripartite
                    )
                }

                // The APM module is always started, whatever the other flags are, and the tracker,
                // sample rate and crash values go through unchanged.
                apmService = SDKServiceUtil.getApmService()
                apmService?.apmModuleInit(
                    SDKContextHolder.getContext(),
                    tracker,
                    netSampleRate,
                    crash
                )

                // One comma-separated line in the fixed order response code, message, statistical,
                // login, pay, tripartite, tracker, sample rate, vip level, crash, so a log reader
                // can match values by position.
                GMLogUtils.writeLog("init sdkRule suc," +
                        response.code + "," +
                        response.msg + "," +
                        statistical + "," +
                        login + "," +
                        pay + "," +
                        tripartite + "," +
                        tracker + "," +
                        netSampleRate + "," +
                        vip_level + "," +
                        crash)

                // Success is reported last, after every enabled module has been started.
                mInitCallback?.initSuccess()
            }
        })
        // The callback is set before the request is sent, so the result always has a handler.
        request.sendPostJsonRequest(map)
    }

}

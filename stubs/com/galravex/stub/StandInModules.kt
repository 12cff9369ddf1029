// Stand-ins for the SDK's login, pay, tripartite and APM modules: sign-in and billing are not rebuilt, each notes its init and calls.
package com.galravex.stub

import android.app.Activity
import android.content.Context
import android.util.Log
import com.galravex.lib.authentication.ApmModuleInterface
import com.galravex.lib.authentication.LoginModuleInterface
import com.galravex.lib.authentication.PayModuleInterface
import com.galravex.lib.authentication.TripartiteModuleInterface

/** What the stand-in modules were asked, in order. */
object StandInModules {
    @JvmField
    val calls = mutableListOf<String>()

    internal fun note(call: String) {
        calls.add(call)
        Log.i("StandInModule", call)
    }
}

class StandInLoginModule : LoginModuleInterface {
    override fun loginModuleInit(context: Context, login: Int) = StandInModules.note("login init $login")
    override fun onResume(activity: Activity) = StandInModules.note("login onResume")
    override fun onPause() = StandInModules.note("login onPause")
}

/** Pays nothing. */
class StandInPayModule : PayModuleInterface {
    override fun payModuleInit(context: Context, pay: Int) = StandInModules.note("pay init $pay")
}

class StandInTripartiteModule : TripartiteModuleInterface {
    override fun tripartiteModuleInit(context: Context, tripartite: Int) = StandInModules.note("tripartite init $tripartite")
}

class StandInApmModule : ApmModuleInterface {
    override fun apmModuleInit(context: Context, tracker: Int, netSampleRate: Double, crash: Int) =
        StandInModules.note("apm init $tracker $netSampleRate $crash")
}

/*
 * Contracts for the optional login, pay, third-party and APM modules that SDKServiceUtil looks up;
 * the Int arguments share their names with SdkAppraisalBean's fields.
 */
package com.galravex.lib.authentication

import android.app.Activity
import android.content.Context

interface LoginModuleInterface {
    fun loginModuleInit(context: Context, login: Int)
    fun onResume(activity: Activity)
    fun onPause()
}

interface PayModuleInterface {
    fun payModuleInit(context: Context, pay: Int)
}

interface TripartiteModuleInterface {
    fun tripartiteModuleInit(context: Context, tripartite: Int)
}

interface ApmModuleInterface {
    fun apmModuleInit(context: Context, tracker: Int, netSampleRate: Double, crash: Int)
}

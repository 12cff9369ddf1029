/*
 * Keeps the contexts the SDK runs on, and getContext prefers the one from setSDKContext.
 * getContext throws unless one of the setters has run first.
 */
package com.galravex.lib

import android.content.Context

object SDKContextHolder {
    private var appContext: Context? = null
    private var sdkContext: Context? = null

    @JvmStatic
    fun setApplicationContext(context: Context) {
        // applicationContext can be null, so in that case the given context is kept instead.
        appContext = context.applicationContext ?: context
    }

    @JvmStatic
    fun setSDKContext(context: Context) {
        sdkContext = context
    }

    /** The context handed to init, else the application's. */
    @JvmStatic
    fun getContext(): Context = sdkContext ?: appContext!!
}

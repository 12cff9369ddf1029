/*
 * Stores the running Application in a companion field during onCreate, before
 * SDKConfigure.preInit; instance() throws if called earlier.
 */
package com.galravex.statistics

import android.app.Application

open class GmSDKApplication() : Application(){
    companion object {
        private var instance: GmSDKApplication? = null
            fun instance(): GmSDKApplication {
                return instance!!
            }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        SDKConfigure.preInit(this)
    }
}

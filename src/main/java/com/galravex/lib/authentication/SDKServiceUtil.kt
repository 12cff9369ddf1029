/*
 * Finds optional SDK modules at runtime through ServiceLoader.
 */
package com.galravex.lib.authentication

import java.util.ServiceLoader

/** Each module is the first implementation registered under META-INF/services, or null. */
object SDKServiceUtil {
    /**
     * Each call builds a new ServiceLoader through the interface's own class loader, so the
     * provider is instantiated afresh every time.
     */
    private inline fun <reified T> first(): T? =
        ServiceLoader.load(T::class.java, T::class.java.classLoader).firstOrNull()

    fun getLoginService() = first<LoginModuleInterface>()
    fun getPayService() = first<PayModuleInterface>()
    fun getTripartiteService() = first<TripartiteModuleInterface>()
    fun getApmService() = first<ApmModuleInterface>()
}

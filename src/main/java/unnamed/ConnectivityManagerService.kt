package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.zenvolix.lib.FCore
import com.zenvolix.lib.abs.ISystemService
import com.zenvolix.lib.system.binder.FInvocationHandler
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

internal class ConnectivityManagerService : ISystemService {

    companion object {
        val instance = ConnectivityManagerService()

        // Read by the proxies without locking, so it is a concurrent map.
        private val capabilityCache = ConcurrentHashMap<Network, NetworkCapabilities>()

        /** The capabilities known in this process, by network. */
        @JvmStatic
        val networkCapabilities: Map<Network, NetworkCapabilities>
            get() = capabilityCache

        /**
         * Fills the cache, in the process where a proxy reads it, for the networks it lacks: each
         * is asked of the real service behind [callBack] (a call through this process's own
         * ConnectivityManager would come back into the proxy).
         */
        @JvmStatic
        fun fill(networks: Array<Network>, userSpace: FInvocationHandler.UserSpace, method: Method, callBack: HookCallback) {
            val get = method.declaringClass.methods.firstOrNull { it.name == "getNetworkCapabilities" } ?: return
            for (network in networks) {
                if (capabilityCache.containsKey(network)) continue
                var packageGiven = false
                val args = get.parameterTypes.map {
                    when {
                        it == Network::class.java -> network
                        it == String::class.java && !packageGiven -> FCore.getHostPkg().also { packageGiven = true }
                        else -> null
                    }
                }.toTypedArray()
                try {
                    (callBack.getResult(userSpace, get, args) as NetworkCapabilities?)?.let { capabilityCache[network] = it }
                } catch (e: Throwable) {
                    logError("FConnectivityManagerService", "fill error.", e)
                }
            }
        }
    }

    /**
     * Whether this process's connections go through an HTTP proxy (the framework sets these
     * properties from the proxy of the process's network).
     */
    fun isUsedProxy(userId: Int): Boolean =
        !System.getProperty("http.proxyHost").isNullOrEmpty()

    private val connectivityReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            // Locks the service instance, not the receiver, so other code synchronizing on the
            // instance sees a consistent cache.
            synchronized(this@ConnectivityManagerService) {
                try {
                    val systemService =
                        FCore.getContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    // Entries are only added or overwritten; networks that disappear keep their
                    // last capabilities.
                    for (it in systemService.allNetworks) {
                        systemService.getNetworkCapabilities(it)?.run {
                            capabilityCache[it] = this
                        }
                    }
                } catch (e: Throwable) {
                    // Any failure while reloading is logged and swallowed so the broadcast never
                    // crashes the process.
                    logError("FConnectivityManagerService", "reload error.", e)
                }
            }
        }
    }

    override fun systemStarted() {

    }

    override fun systemReady() {
        // Every connectivity change triggers a full reload of the capability cache.
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        FCore.getContext().registerReceiver(connectivityReceiver, filter)
    }
}

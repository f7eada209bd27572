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

internal class ConnectivityManagerService : ISystemService {

    companion object {
        val instance = ConnectivityManagerService()

        private val capabilityCache = HashMap<Network, NetworkCapabilities>()
    }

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

package com.zenvolix.lib.system.proxy

import android.app.IServiceConnection
import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import android.os.IInterface
import java.util.concurrent.ConcurrentHashMap

/**
 * The connection handed to the system for a clone's bindService: the clone hears of the
 * component of the intent it bound.
 */
class FIServiceConnection private constructor(
    private val conn: IServiceConnection,
    private val intent: Intent
) : IServiceConnection.Stub() {

    override fun connected(name: ComponentName?, service: IBinder?, dead: Boolean) {
        // The bound intent's component wins; the name the system reports is used only when the
        // intent has no component.
        conn.connected(intent.component ?: name, service, dead)
    }

    /** The delegates by the binder of the clone's own connection. */
    class DelegateMap {
        private val map = ConcurrentHashMap<IBinder, FIServiceConnection>()
        /**
         * Keyed by binder, so two proxy objects of one connection find the same delegate.
         */
        operator fun get(conn: IInterface): FIServiceConnection? = map[conn.asBinder()]
        operator fun set(conn: IInterface, delegate: FIServiceConnection) {
            map[conn.asBinder()] = delegate
        }
    }

    companion object {
        @JvmField
        val sServiceConnectDelegate = DelegateMap()

        /** The delegate of [conn], made once per connection and kept for unbindService. */
        @JvmStatic
        fun generate(conn: IServiceConnection, intent: Intent): IServiceConnection {
            // The first intent bound through a connection sticks. Later binds with another intent
            // reuse this delegate and its component.
            return sServiceConnectDelegate[conn] ?: FIServiceConnection(conn, intent).also {
                sServiceConnectDelegate[conn] = it
            }
        }
    }
}

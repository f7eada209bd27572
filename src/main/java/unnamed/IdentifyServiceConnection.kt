package unnamed

import android.app.IServiceConnection
import android.content.ComponentName
import android.os.IBinder

/**
 * The connection handed to the system for a clone binding a vendor's identity service on the
 * device: the clone is told it reached the component it asked for.
 */
class IdentifyServiceConnection(
    private val conn: IServiceConnection,
    private val component: ComponentName?
) : IServiceConnection.Stub() {
    override fun connected(name: ComponentName?, service: IBinder?, dead: Boolean) {
        // Reports the requested component in place of the one bound. With none given, the system's
        // name passes through.
        conn.connected(component ?: name, service, dead)
    }
}

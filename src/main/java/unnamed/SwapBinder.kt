package unnamed

import android.os.IBinder

/**
 * What FSystemProvider's "fv_swap" hands back for a client's system binder: a ClientBinder over
 * the real binder whose calls go through the proxies registered for the interface. [binder] is the
 * real one.
 */
class SwapBinder private constructor(
    real: IBinder,
    client: IBinder,
    className: String?,
    interfaceName: String?,
    handler: ServerBinderHandler
) : ClientBinder(real, className, interfaceName, handler) {

    /**
     * The private constructor takes the handler, so the same ServerBinderHandler goes to
     * ClientBinder and stays reachable in init.
     */
    constructor(real: IBinder, client: IBinder, className: String?, interfaceName: String?) :
            this(real, client, className, interfaceName, ServerBinderHandler(className))

    @JvmField
    val binder: IBinder = real

    init {
        // Runs after ClientBinder is constructed; the handler gets the client binder typed as
        // interfaceName.
        handler.clientBinder = toInterface(client, interfaceName)
    }
}

package unnamed

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import com.zenvolix.lib.FCore
import com.zenvolix.lib.system.proxy.content.FIContentProvider
import kotlin.Throws

class ContentProviderBinder @Throws(RemoteException::class) constructor(
    iBinder: IBinder,
    stub: String?,
    interfaceName: String?,
    customInvocation: FIContentProvider
) : ClientBinder(
    iBinder, interfaceName, stub, customInvocation
) {

    val provider: FIContentProvider = customInvocation

    /**
     * Evaluated once on first transaction and cached.
     */
    private val attributionSupported by lazy(AttributionSupportCheck)

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Replaces the calling identity so the provider sees the virtual user rather than the real
        // caller.
        if (attributionSupported && FCore.get().isVirtualUid()) {
            val space = UserSpaceHolder.createUserSpace(resolvePid())
            // Identity token as Binder packs it: the uid in the high 32 bits and the pid in the
            // low 32; uid 10100 with pid 100 gives (10100 shl 32) or 100.
            Binder.restoreCallingIdentity(
                ownerPid.toLong() or (space.uid.toLong() shl 32)
            )
        }
        EngineUtils.logDebug("FContentProviderBinder", "onTransact: ${provider.providerInfo} $code")
        return super.onTransact(code, data, reply, flags)
    }
}

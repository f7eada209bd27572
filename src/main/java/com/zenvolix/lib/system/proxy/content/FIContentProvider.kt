package com.zenvolix.lib.system.proxy.content

import android.content.pm.ProviderInfo
import android.os.IBinder
import com.zenvolix.lib.FCore
import com.zenvolix.lib.system.binder.FInvocationHandler
import unnamed.ContentProviderBinder
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * The handler of a content provider handed to a clone: the clone's package name and attribution
 * in each call become the host's, which is who the provider's process knows.
 */
class FIContentProvider(val providerInfo: ProviderInfo) : FInvocationHandler() {

    override fun invoke(userSpace: UserSpace, method: Method, args: Array<Any?>?): Any? {
        args?.forEachIndexed { i, arg ->
            if (arg is String && arg == userSpace.packageName) {
                args[i] = FCore.getHostPkg()
            } else if (arg != null && arg.javaClass.name == "android.content.AttributionSource") {
                fixAttributionSourceState(arg, FCore.getHostUid())
            }
        }
        // args is changed in place before the real call. Null args become an empty argument list.
        return method.invoke(mCaller, *(args ?: emptyArray()))
    }

    companion object {
        private const val INTERFACE = "android.content.IContentProvider"

        /**
         * A binder over [binder] whose calls go through a FIContentProvider. [isSystem] (a provider
         * of the system or the host rather than one of a clone's stub process) makes no difference.
         */
        @JvmStatic
        fun getProxy(binder: IBinder, info: ProviderInfo, @Suppress("UNUSED_PARAMETER") isSystem: Boolean): IBinder {
            return ContentProviderBinder(binder, INTERFACE, INTERFACE, FIContentProvider(info))
        }

        /**
         * The provider name a generated provider stub reports: the authority of the provider
         * behind its proxy interface.
         */
        @JvmStatic
        fun getProviderName(stub: Any): String? {
            var c: Class<*>? = stub.javaClass
            while (c != null) {
                // Walks up superclasses because "real" may be declared on any of them; the first
                // class that declares it decides the result.
                val field = runCatching { c.getDeclaredField("real") }.getOrNull()
                if (field != null) {
                    field.isAccessible = true
                    // Null when the field is null or its value is not a proxy whose handler is a
                    // FIContentProvider.
                    val real = field.get(stub) ?: return null
                    val handler = runCatching { Proxy.getInvocationHandler(real) }.getOrNull()
                    return (handler as? FIContentProvider)?.providerInfo?.authority
                }
                c = c.superclass
            }
            return null
        }

        /**
         * Rewrites an AttributionSource in place to [uid] and the host package (its parcelled
         * state holds both), so the system checks the host's identity.
         */
        @JvmStatic
        fun fixAttributionSourceState(source: Any, uid: Int) {
            // Throws NoSuchFieldException if the field is absent; a null state is left as it is.
            val stateField = source.javaClass.getDeclaredField("mAttributionSourceState")
            stateField.isAccessible = true
            val state = stateField.get(source) ?: return
            // setInt, because uid is a primitive int field.
            state.javaClass.getField("uid").setInt(state, uid)
            state.javaClass.getField("packageName").set(state, FCore.getHostPkg())
        }
    }
}

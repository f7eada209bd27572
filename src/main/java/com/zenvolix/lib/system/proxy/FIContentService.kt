package com.zenvolix.lib.system.proxy

import android.database.IContentObserver
import android.net.Uri
import android.os.Binder
import android.os.IInterface
import android.util.ArrayMap
import android.util.Pair
import com.zenvolix.lib.FCore
import com.zenvolix.lib.system.binder.FInvocationHandler
import com.zenvolix.lib.system.proxy.hook.ProxyMethod
import unnamed.BaseMethodProxy
import unnamed.ClassNameTarget
import unnamed.ContentServiceHook
import unnamed.HookCallback
import unnamed.MethodProxy
import unnamed.ServiceRegistry
import unnamed.logError
import java.lang.reflect.Method
import java.util.Objects

/**
 * Binder proxy for the content service. Observer registration and change notification are handled
 * here against a per-user registry from ContentServiceHook, and the real service is never called.
 */
@ClassNameTarget("android.content.IContentService")
class FIContentService : BaseMethodProxy() {

    @ProxyMethod("registerContentObserver")
    class RegisterContentObserver : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            // A null URI returns 0 without registering anything.
            val arg = os!![0] ?: return 0

            val observer = findObserver(os)
            val notifyForDescendants =
                FInvocationHandler.getFirstParam(os, Boolean::class.javaPrimitiveType) ?: false

            val contentServiceBase = ContentServiceHook.getInstance(userSpace.userId)
            val uri = arg as Uri
            val userHandle = userSpace.userId
            // The URI has already been accepted, but without a binder argument the call is
            // rejected. The exception goes back to the caller.
            if (observer == null) {
                throw IllegalArgumentException("You must pass a valid uri and observer")
            }
            val callingUid = Binder.getCallingUid()
            val callingPid = Binder.getCallingPid()
            synchronized(contentServiceBase.observerRegistry) {
                // The registry also serves as the lock of the added observer
                val observerRegistry = contentServiceBase.observerRegistry
                // The segment index starts at 0, so matching begins at the root of the URI path.
                observerRegistry.addObserverLocked(
                    uri,
                    0,
                    observer,
                    notifyForDescendants,
                    observerRegistry,
                    callingUid,
                    callingPid,
                    userHandle
                )
            }

            return 0
        }
    }

    @ProxyMethod("unregisterContentObserver")
    class UnregisterContentObserver : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {

            // Without an observer argument, nothing is removed and the call is still answered with
            // 0.
            val observer = findObserver(os!!) ?: return 0

            val contentServiceBase = ContentServiceHook.getInstance(userSpace.userId)
            synchronized(contentServiceBase.observerRegistry) {
                contentServiceBase.observerRegistry.removeObserverLocked(observer)
            }

            return 0
        }
    }

    @ProxyMethod("notifyChange")
    class NotifyChange : MethodProxy() {
        /**
         * One URI or an array of URIs may be passed first; both forms are turned into an array.
         */
        private fun getUris(os: Array<Any?>): Array<Uri> =
            if (os[0] is Array<*>)
                os[0] as Array<Uri>
            else
                arrayOf(os[0] as Uri)

        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            val uris = getUris(os!!)

            val observer = findObserver(os)
            // The first boolean argument decides whether the sender's own observer is notified
            // too. It is false when absent.
            val observerWantsSelfNotifications =
                FInvocationHandler.getFirstParam(os, Boolean::class.javaPrimitiveType) ?: false

            val contentServiceBase = ContentServiceHook.getInstance(userSpace.userId)
            val userHandle = userSpace.userId
            Binder.getCallingUid()
            Binder.getCallingPid()

            val collector = ContentServiceHook.ObserverCollector()
            // (authority, user) -> package of the provider, looked up once per authority
            val providerPackages = ArrayMap<Pair<String?, Int>, String?>()
            for (uri in uris) {
                val key = Pair.create(uri.authority, userHandle)
                // A lookup failure is logged and the host package is used instead. A provider that
                // does not resolve stores null.
                if (!providerPackages.containsKey(key)) {
                    val packageName = try {
                        ServiceRegistry.instance.getPackageManager()
                            .resolveContentProvider(uri.authority, 0, userHandle)?.packageName
                    } catch (e: Throwable) {
                        logError("ContentService", "getProviderPackageName error.", e)
                        FCore.getHostPkg()
                    }
                    providerPackages[key] = packageName
                }
                synchronized(contentServiceBase.observerRegistry) {
                    val segmentCount = uri.pathSegments.size + 1
                    contentServiceBase.observerRegistry.collectObserversLocked(
                        uri,
                        segmentCount,
                        0,
                        observer,
                        observerWantsSelfNotifications,
                        0,
                        userHandle,
                        collector
                    )
                }
            }

            // The caller identity is cleared so that dispatching to observers and invalidating
            // caches run as this process. The finally block always restores it.
            val identity = Binder.clearCallingIdentity()
            try {
                collector.dispatch()
                for (index in 0 until providerPackages.size) {
                    val authority = providerPackages.keyAt(index).first
                    val userId = providerPackages.keyAt(index).second
                    val packageName = providerPackages.valueAt(index)
                    // Caches are invalidated only for URIs whose authority matches the key, once
                    // per (authority, user) pair.
                    synchronized(contentServiceBase.notifyLock) {
                        for (uri in uris) {
                            if (Objects.equals(uri.authority, authority)) {
                                contentServiceBase.invalidateCache(userId, packageName, uri)
                            }
                        }
                    }
                }
            } finally {
                Binder.restoreCallingIdentity(identity)
            }

            return 0
        }
    }

    companion object {
        // The first binder argument is taken as the observer
        fun findObserver(args: Array<out Any?>): IContentObserver? {
            args.forEach { arg ->
                if (arg is IInterface) {
                    return arg as IContentObserver
                }
            }

            return null
        }
    }
}

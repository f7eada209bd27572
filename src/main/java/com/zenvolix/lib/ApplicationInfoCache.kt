/*
 * Answers application-info queries as a PropertyInvalidatedCache of up to 16 entries under the
 * "cache_key.package_info" property. On a cache miss, recompute wraps the opaque query object in a
 * reflection accessor to read the package name, flags and user id. Packages that
 * HookSettings.packageManager reports as installed go to HookSettings.realPackageManager, and all
 * others go to the wrapped mPms binder. BuildCompat.isT() picks which pair of accessor classes is
 * used.
 */
package com.zenvolix.lib

import android.app.PropertyInvalidatedCache
import android.os.IInterface
import android.os.RemoteException
import com.zenvolix.lib.utils.compat.BuildCompat
import com.zenvolix.mirror.android.content.pm.IPackageManagerContext
import com.zenvolix.mirror.android.content.pm.IPackageManagerTContext
import com.zenvolix.mirror.android.content.pm.PackageManagerApplicationInfoQueryContext
import com.zenvolix.mirror.android.content.pm.PackageManagerApplicationInfoQueryTContext
import top.niunaijun.blackreflection.BlackReflection
import unnamed.HookSettings

class ApplicationInfoCache(private val mPms: IInterface) :
    PropertyInvalidatedCache<Any, Any>(
        16,
        "cache_key.package_info"
    ) {

    /**
     * Declared to throw RemoteException because every branch ends in a package-manager call that
     * can fail remotely.
     */
    @Throws(RemoteException::class)
    override fun recompute(query: Any): Any? {
        return if (BuildCompat.isT()) {
            val tContext = BlackReflection.create(
                PackageManagerApplicationInfoQueryTContext::class.java,
                query, false
            )
            if (HookSettings.packageManager.isPackageInstalled(tContext.packageName())) {
                HookSettings.realPackageManager.getApplicationInfo(
                    tContext.packageName(),
                    tContext.flags().toInt(),
                    tContext.userId()
                )
            } else {
                BlackReflection.create(IPackageManagerTContext::class.java, mPms, false)
                    .getApplicationInfo(
                        tContext.packageName(),
                        tContext.flags(),
                        tContext.userId()
                    )
            }
        } else {
            val context = BlackReflection.create(
                PackageManagerApplicationInfoQueryContext::class.java,
                query, false
            )

            if (HookSettings.packageManager.isPackageInstalled(context.packageName())) {
                HookSettings.realPackageManager.getApplicationInfo(
                    context.packageName(),
                    context.flags(),
                    context.userId()
                )
            } else {
                BlackReflection.create(IPackageManagerContext::class.java, mPms, false)
                    .getApplicationInfo(
                        context.packageName(),
                        context.flags(),
                        context.userId()
                    )
            }
        }
    }
}

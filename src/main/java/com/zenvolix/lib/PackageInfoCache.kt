/*
 * Answers package-info queries as a PropertyInvalidatedCache of up to 32 entries, keyed under the
 * same "cache_key.package_info" property as the application-info cache. On a miss, recompute reads
 * package name, flags and user id from the query through a reflection accessor chosen by
 * BuildCompat.isT(). Packages installed per HookSettings.packageManager are served by
 * HookSettings.realPackageManager, and every other package by the mPms binder.
 */
package com.zenvolix.lib

import android.app.PropertyInvalidatedCache
import android.os.IInterface
import android.os.RemoteException
import com.zenvolix.lib.utils.compat.BuildCompat
import com.zenvolix.mirror.android.content.pm.IPackageManagerContext
import com.zenvolix.mirror.android.content.pm.IPackageManagerTContext
import com.zenvolix.mirror.android.content.pm.PackageManagerPackageInfoQueryContext
import com.zenvolix.mirror.android.content.pm.PackageManagerPackageInfoQueryTContext
import top.niunaijun.blackreflection.BlackReflection
import unnamed.HookSettings

class PackageInfoCache(private val mPms: IInterface) :
    PropertyInvalidatedCache<Any, Any>(
        32,
        "cache_key.package_info"
    ) {
    @Throws(RemoteException::class)
    override fun recompute(query: Any): Any? {
        return if (BuildCompat.isT()) {
            val context = BlackReflection.create(
                PackageManagerPackageInfoQueryTContext::class.java,
                query, false
            )
            if (HookSettings.packageManager.isPackageInstalled(context.packageName())) {
                HookSettings.realPackageManager.getPackageInfo(
                    context.packageName(),
                    context.flags().toInt(),
                    context.userId()
                )
            } else {
                BlackReflection.create(IPackageManagerTContext::class.java, mPms, false)
                    .getPackageInfo(
                        context.packageName(),
                        context.flags(),
                        context.userId()
                    )
            }
        } else {
            val context = BlackReflection.create(
                PackageManagerPackageInfoQueryContext::class.java,
                query, false
            )
            if (HookSettings.packageManager.isPackageInstalled(context.packageName())) {
                HookSettings.realPackageManager.getPackageInfo(
                    context.packageName(),
                    context.flags(),
                    context.userId()
                )
            } else {
                BlackReflection.create(IPackageManagerContext::class.java, mPms, false)
                    .getPackageInfo(
                        context.packageName(),
                        context.flags(),
                        context.userId()
                    )
            }
        }
    }
}

package com.zenvolix.mirror.android.content.pm;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import top.niunaijun.blackreflection.annotation.BClassName;

/** Mirror of android.content.pm.IPackageManager (see BlackReflection). */
@BClassName("android.content.pm.IPackageManager")
public interface IPackageManagerTContext {
    /**
     * From Android 13 the flags are long, and lookup by parameter types fails with int.
     */
    ApplicationInfo getApplicationInfo(String packageName, long flags, int userId);

    PackageInfo getPackageInfo(String packageName, long flags, int userId);
}

package com.zenvolix.mirror.android.content.pm;


import top.niunaijun.blackreflection.annotation.BClassName;

/** Mirror of android.content.pm.PackageManager$PackageInfoQuery (see BlackReflection). */
@BClassName("android.content.pm.PackageManager$PackageInfoQuery")
public interface PackageManagerPackageInfoQueryTContext {
    String packageName();

    /**
     * Long flags, matching the Android 13 change from int.
     */
    long flags();

    int userId();
}

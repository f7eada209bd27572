package com.zenvolix.mirror.android.content.pm;


import top.niunaijun.blackreflection.annotation.BClassName;

/** Mirror of android.content.pm.PackageManager$ApplicationInfoQuery (see BlackReflection). */
@BClassName("android.content.pm.PackageManager$ApplicationInfoQuery")
public interface PackageManagerApplicationInfoQueryContext {
    String packageName();

    /**
     * Int flags before Android 13; the T variant mirrors the long form.
     */
    int flags();

    int userId();
}

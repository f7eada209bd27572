package com.zenvolix.mirror.android.content.pm;


import top.niunaijun.blackreflection.annotation.BClassName;

/** Mirror of android.content.pm.UserInfo (see BlackReflection). */
@BClassName("android.content.pm.UserInfo")
public interface UserInfoStatic {
    /**
     * Builds a hidden UserInfo; FLAG_PRIMARY is one value for flags.
     */
    Object _new(int id, String name, int flags);

    Integer FLAG_PRIMARY();
}

package com.zenvolix.mirror.android.app;


import top.niunaijun.blackreflection.annotation.BClassName;

/** Mirror of android.app.NotificationChannel (see BlackReflection). */
@BClassName("android.app.NotificationChannel")
public interface NotificationChannelContext {
    String mId();

    /**
     * Rewrites the channel id in place; the public API has no setter.
     */
    void _set_mId(String value);
}

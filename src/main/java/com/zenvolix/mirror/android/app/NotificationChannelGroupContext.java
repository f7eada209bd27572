package com.zenvolix.mirror.android.app;

import android.app.NotificationChannel;

import java.util.List;

import top.niunaijun.blackreflection.annotation.BClassName;

/** Mirror of android.app.NotificationChannelGroup (see BlackReflection). */
@BClassName("android.app.NotificationChannelGroup")
public interface NotificationChannelGroupContext {
    String mId();

    /**
     * Rewrites the group id in place; the public API has no setter.
     */
    void _set_mId(String value);

    List<NotificationChannel> mChannels();
}

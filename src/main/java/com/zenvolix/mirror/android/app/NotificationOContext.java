package com.zenvolix.mirror.android.app;


import top.niunaijun.blackreflection.annotation.BClassName;

/** Mirror of android.app.Notification (see BlackReflection). */
@BClassName("android.app.Notification")
public interface NotificationOContext {
    /**
     * Notification has no setters for these, so the fields are rewritten directly.
     */
    String mChannelId();

    String _check_mChannelId();

    void _set_mChannelId(String value);

    String mGroupKey();

    String _check_mGroupKey();

    void _set_mGroupKey(String value);
}

package com.zenvolix.mirror.android.app;


import top.niunaijun.blackreflection.annotation.BClassName;

/** Mirror of android.app.ActivityThread$ActivityClientRecord (see BlackReflection). */
@BClassName("android.app.ActivityThread$ActivityClientRecord")
public interface ActivityClientRecordContext {
    /**
     * Found by name on the hidden class, so the name must match exactly.
     */
    android.app.Activity activity();
}

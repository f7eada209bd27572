package com.zenvolix.mirror.android.app;

import android.os.IBinder;
import android.os.IInterface;

import top.niunaijun.blackreflection.annotation.BClassName;

/** Mirror of android.app.ApplicationThreadNative (see BlackReflection). */
@BClassName("android.app.ApplicationThreadNative")
public interface ApplicationThreadNativeStatic {
    /**
     * Pre-Oreo counterpart of IApplicationThread$Stub.asInterface; choose by release.
     */
    IInterface asInterface(IBinder binder);
}

package com.zenvolix.mirror.android.app;

import android.os.IBinder;
import android.os.IInterface;

import top.niunaijun.blackreflection.annotation.BClassName;

/** Mirror of android.app.IApplicationThread$Stub (see BlackReflection). */
@BClassName("android.app.IApplicationThread$Stub")
public interface IApplicationThreadOreoStubStatic {
    /**
     * Used from Oreo on, where ApplicationThreadNative no longer exists.
     */
    IInterface asInterface(IBinder binder);
}

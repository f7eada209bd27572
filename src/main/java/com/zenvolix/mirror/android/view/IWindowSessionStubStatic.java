package com.zenvolix.mirror.android.view;

import android.os.IBinder;
import android.os.IInterface;

import top.niunaijun.blackreflection.annotation.BClassName;

/** Mirror of android.view.IWindowSession$Stub (see BlackReflection). */
@BClassName("android.view.IWindowSession$Stub")
public interface IWindowSessionStubStatic {
    /**
     * Wraps a window-session binder through the static Stub conversion.
     */
    IInterface asInterface(IBinder binder);
}

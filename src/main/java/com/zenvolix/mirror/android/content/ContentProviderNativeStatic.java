package com.zenvolix.mirror.android.content;

import android.os.IBinder;
import android.os.IInterface;

import top.niunaijun.blackreflection.annotation.BClassName;

/** Mirror of android.content.ContentProviderNative (see BlackReflection). */
@BClassName("android.content.ContentProviderNative")
public interface ContentProviderNativeStatic {
    /**
     * Static conversion of a provider binder; no instance is needed.
     */
    IInterface asInterface(IBinder binder);
}

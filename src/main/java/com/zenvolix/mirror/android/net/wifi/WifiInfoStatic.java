package com.zenvolix.mirror.android.net.wifi;

import android.net.wifi.WifiInfo;

import top.niunaijun.blackreflection.annotation.BClassName;

/** Mirror of android.net.wifi.WifiInfo (see BlackReflection). */
@BClassName("android.net.wifi.WifiInfo")
public interface WifiInfoStatic {
    /**
     * Calls WifiInfo's hidden no-argument constructor, which the public API does not expose.
     */
    WifiInfo _new();
}

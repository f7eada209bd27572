package com.zenvolix.mirror.android.net;

import android.net.NetworkCapabilities;
import android.net.NetworkSpecifier;
import android.net.TransportInfo;

import top.niunaijun.blackreflection.annotation.BClassName;

/** Mirror of android.net.NetworkCapabilities (see BlackReflection). */
@BClassName("android.net.NetworkCapabilities")
public interface NetworkCapabilitiesContext {
    /**
     * Hidden mutators called by name on an existing instance; the public API cannot change these.
     */
    NetworkCapabilities addCapability(int capability);

    NetworkCapabilities removeTransportType(int transportType);

    NetworkCapabilities setTransportInfo(TransportInfo transportInfo);

    /**
     * Written as a raw field.
     */
    void _set_mNetworkSpecifier(NetworkSpecifier value);
}

package com.zenvolix.lib.system.proxy

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.ProxyInfo
import android.net.TelephonyNetworkSpecifier
import com.zenvolix.lib.FCore
import com.zenvolix.lib.system.binder.FInvocationHandler
import com.zenvolix.lib.system.proxy.hook.ProxyMethod
import com.zenvolix.lib.utils.compat.BuildCompat
import com.zenvolix.mirror.android.net.wifi.WifiInfoStatic
import top.niunaijun.blackreflection.BlackReflection
import unnamed.ArrayUtils
import unnamed.BaseMethodProxy
import unnamed.ClassNameTarget
import unnamed.HookCallback
import unnamed.MethodProxy
import unnamed.ConnectivityManagerService as NetworkHook
import unnamed.ProxyFor
import unnamed.log
import unnamed.wrap
import java.lang.reflect.Method

/**
 * Binder proxy for the connectivity service. It filters or rewrites network data so that, for the
 * calling user, package and process, mobile or VPN networks appear absent when the hide-SIM or
 * hide-VPN setting is on.
 */
@ClassNameTarget("android.net.IConnectivityManager")
@ProxyFor(FVpnCommon::class)
class FIConnectivityManager : BaseMethodProxy() {

    @ProxyMethod("getNetworkInfo")
    class GetNetworkInfo : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            // The first argument is read as the legacy network type Int. A call with no arguments
            // fails here.
            val result = callBack.getResultAndReplace(userSpace, method, os!!) as NetworkInfo?
            val type = os[0] as Int

            // The result is replaced with null when a hidden mobile type or a hidden VPN type is
            // queried. A null NetworkInfo is how callers see "no such network".
            return if (with(NetworkHook.instance) {
                    with(FCore.get()) {
                        if (isHideSim(
                                userSpace.userId,
                                userSpace.packageName,
                                userSpace.processName,
                            ) && with(type) {
                                // All five legacy mobile types are covered, so a caller cannot
                                // reach the SIM network through a sub-type.
                                this == ConnectivityManager.TYPE_MOBILE
                                        || this == ConnectivityManager.TYPE_MOBILE_DUN
                                        || this == ConnectivityManager.TYPE_MOBILE_HIPRI
                                        || this == ConnectivityManager.TYPE_MOBILE_MMS
                                        || this == ConnectivityManager.TYPE_MOBILE_SUPL
                            }
                        ) {
                            true
                        } else if (
                            isHideVpn(
                                userSpace.userId,
                                userSpace.packageName,
                                userSpace.processName,
                            ) && with(type) {
                                this == ConnectivityManager.TYPE_VPN
                            }
                        ) {
                            true
                        } else {
                            false
                        }
                    }
                }) {
                null
            } else result
        }
    }

    @ProxyMethod("getNetworkCapabilities")
    class GetNetworkCapabilities : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            // An unknown or disconnected network has no capabilities: the null is passed on.
            var ncs =
                callBack.getResultAndReplace(userSpace, method, os!!) as NetworkCapabilities?
                    ?: return null

            // The Network argument is looked up by type rather than by position. It is -1 when
            // absent, which gives null.
            val network =
                ArrayUtils.indexOfType(os, Network::class.java).let {
                    if (it != -1) os?.get(it) as Network? else null
                }

            with(NetworkHook.instance) {
                with(FCore.get()) {
                    if (isHideVpn(
                            userSpace.userId,
                            userSpace.packageName,
                            userSpace.processName,
                        )
                    ) {
                        // Each step rewrites a copy through wrap(). If any step throws, ncs keeps
                        // the changes already made and is still returned.
                        try {
                            // NOT_VPN is added and the VPN transport is removed, so either way of
                            // checking for a VPN reports none.
                            ncs = ncs.wrap().addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)

                            ncs = ncs.wrap().removeTransportType(NetworkCapabilities.TRANSPORT_VPN)
                            // A VPN transport info would still reveal the VPN, so it is swapped
                            // for a newly built WifiInfo.
                            if (ncs.transportInfo != null && ncs.transportInfo?.javaClass?.name == "android.net.VpnTransportInfo") {
                                ncs = ncs.wrap().setTransportInfo(
                                    BlackReflection.create(
                                        WifiInfoStatic::class.java,
                                        null,
                                        false
                                    )._new()
                                )
                            }

                            // The network specifier is set only on R and later, where
                            // TelephonyNetworkSpecifier exists.
                            if (BuildCompat.isR()) {
                                val networkSpecifier = TelephonyNetworkSpecifier.Builder()
                                    .setSubscriptionId(2)
                                    .build()
                                ncs.wrap()._set_mNetworkSpecifier(
                                    networkSpecifier
                                )
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }

                        return ncs
                    }
                }
            }

            return ncs
        }
    }

    @ProxyMethod("getAllNetworks")
    class GetAllNetworks : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            // A null result passes through unchanged.
            var result: Array<Network>? =
                callBack.getResultAndReplace(userSpace, method, os) as Array<Network>?

            with(NetworkHook.instance) {

                result?.let {
                    NetworkHook.fill(it, userSpace, method, callBack)
                    val newNetworks = mutableListOf<Network>()
                    // A network is kept only if its capabilities are cached in NetworkHook. The
                    // hide settings are checked per network, so a cellular network is dropped only
                    // under hide-SIM and a VPN network only under hide-VPN.
                    it.forEach { network ->
                        val networkCapabilities: NetworkCapabilities? =
                            NetworkHook.networkCapabilities.get(network)

                        // Networks without known capabilities are left out
                        networkCapabilities?.let { nc ->
                            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                && FCore.get()
                                    .isHideSim(
                                        userSpace.userId,
                                        userSpace.packageName,
                                        userSpace.processName
                                    )
                            ) {
                                log(TAG, "Hide SIM, Ban: $network")
                            } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                && FCore.get()
                                    .isHideVpn(
                                        userSpace.userId,
                                        userSpace.packageName,
                                        userSpace.processName
                                    )
                            ) {
                                log(TAG, "Hide VPN, Ban: $network")
                            } else {
                                newNetworks.add(network)
                            }
                        }
                    }

                    // The array is always rebuilt, even when nothing was filtered, so the order of
                    // the kept networks is preserved.
                    result = newNetworks.toTypedArray()
                }
            }

            return result
        }
    }

    @ProxyMethod("getProxyForNetwork")
    class GetProxyForNetwork : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            // The proxy info is returned unchanged. isUsedProxy is only called for the user, and
            // its result is not used here.
            val proxy = callBack.getResult(userSpace, method, os) as ProxyInfo?

            with(NetworkHook.instance) {
                isUsedProxy(userSpace.userId)
            }

            return proxy
        }
    }

    private companion object {
        const val TAG = "FConnectivityManagerService"
    }
}

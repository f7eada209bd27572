package com.zenvolix.lib.system.proxy

import com.zenvolix.lib.FCore
import com.zenvolix.lib.system.binder.FInvocationHandler
import com.zenvolix.lib.system.proxy.hook.ProxyMethod
import unnamed.HookCallback
import unnamed.MethodProxy
import java.lang.reflect.Method

/**
 * The VPN hooks shared by the services that answer VPN queries (see `@ProxyFor`): under hide-VPN a
 * clone is told no VPN is configured.
 */
object FVpnCommon {

    @ProxyMethod("getVpnConfig")
    class GetVpnConfig : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            // Null is the answer for "no VPN configured"; every other caller gets the real
            // service's answer.
            if (FCore.get().isHideVpn(userSpace.userId, userSpace.packageName, userSpace.processName)) {
                return null
            }
            return callBack.getResult(userSpace, method, os)
        }
    }
}

/*
 * Passes checkPermission calls on the IVivoPermissionService target through getClientResult, logs
 * the permission name together with the result, and returns that result unchanged.
 */
package com.zenvolix.lib.system.proxy

import com.zenvolix.lib.system.binder.FInvocationHandler
import com.zenvolix.lib.system.proxy.hook.ProxyMethod
import java.lang.reflect.Method
import unnamed.EngineUtils
import unnamed.BaseMethodProxy
import unnamed.ClassNameTarget
import unnamed.HookCallback
import unnamed.MethodProxy

@ClassNameTarget("vivo.app.security.IVivoPermissionService")
class FIVivoPermission: BaseMethodProxy() {

    @ProxyMethod("checkPermission")
    class CheckPermission: MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<out Any?>?,
            callBack: HookCallback
        ): Any? {
            // Argument 0 is cast to a non-null String, so a null or non-String first argument
            // throws before the call is made.
            val permission =  args!![0] as String
            val result = callBack.getClientResult(userSpace, method, args)

            EngineUtils.logInfo("FIVivoPermission", "checkPermission: $permission => $result")

            return result
        }

    }

}

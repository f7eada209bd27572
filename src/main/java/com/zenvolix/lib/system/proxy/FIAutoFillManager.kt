package com.zenvolix.lib.system.proxy

import android.content.ComponentName
import com.zenvolix.lib.system.binder.FInvocationHandler
import com.zenvolix.lib.system.proxy.hook.ProxyMethod
import unnamed.ActivityManagerSingleton
import unnamed.BaseMethodProxy
import unnamed.ClassNameTarget
import unnamed.HookCallback
import unnamed.MethodProxy
import unnamed.log
import java.lang.reflect.Method

/**
 * Binder proxy for the autofill service. Only startSession is intercepted; every other call falls
 * through to the base proxy.
 */
@ClassNameTarget("android.view.autofill.IAutoFillManager")
class FIAutoFillManager : BaseMethodProxy() {

    @ProxyMethod("startSession")
    class StartSession : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {

            // Replace every component argument with the one resolved for the calling user
            os?.forEachIndexed { i, _ ->
                if (os[i] != null && os[i] is ComponentName) {
                    val old = os[i]
                    os[i] =
                        ActivityManagerSingleton.instance.get()
                            .resolveComponent(os[i] as ComponentName, userSpace.userId)
                    log(TAG, "startSession: $old => ${os[i]}")
                }
            }

            // The rewritten array is passed on, so the real service sees the resolved component
            // instead of the caller's.
            return callBack.getClientResult(userSpace, method, os)
        }
    }

    private companion object {
        const val TAG = "FIAutoFillManager"
    }
}

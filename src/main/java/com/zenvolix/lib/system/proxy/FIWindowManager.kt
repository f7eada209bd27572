/*
 * Sends IWindowManager calls through getClientResult, with isEnable returning true for every
 * method. openSession instead wraps the session it receives. The session's binder goes into a
 * ClientBinder whose handler is a WindowSessionWrapper around that session. asInterface then turns
 * the ClientBinder back into an IWindowSession, which is returned to the caller in place of the
 * original.
 */
package com.zenvolix.lib.system.proxy

import android.os.IInterface
import com.zenvolix.lib.system.binder.FInvocationHandler
import com.zenvolix.lib.system.proxy.hook.ProxyMethod
import com.zenvolix.mirror.android.view.IWindowSessionStubStatic
import java.lang.reflect.Method
import top.niunaijun.blackreflection.BlackReflection
import unnamed.BaseMethodProxy
import unnamed.ClassNameTarget
import unnamed.ClientBinder
import unnamed.HookCallback
import unnamed.MethodProxy
import unnamed.WindowSessionWrapper

@ClassNameTarget("android.view.IWindowManager")
class FIWindowManager : BaseMethodProxy() {
    override fun isEnable(method: Method): Boolean {
        return true
    }

    override fun hook(
        userSpace: FInvocationHandler.UserSpace,
        method: Method,
        args: Array<out Any?>?,
        callBack: HookCallback
    ): Any? {
        return callBack.getClientResult(userSpace, method, args)
    }

    @ProxyMethod("openSession")
    class OpenSession : MethodProxy() {

        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<out Any?>?,
            callBack: HookCallback
        ): Any {
            //callBack openSession
            val client = callBack.getClientResult(userSpace, method, args) as IInterface
            // The raw binder goes to ClientBinder, while the IInterface itself goes to
            // WindowSessionWrapper.
            val clientBinder = client.asBinder()
            val session = WindowSessionWrapper(client)
            val iBinder = ClientBinder(clientBinder, handler = session)
            return BlackReflection.create(IWindowSessionStubStatic::class.java, null, false)
                .asInterface(iBinder)
        }
    }
}

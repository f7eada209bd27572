/*
 * Hooks showSoftInput before the call is forwarded. When FCore reports that the secure keyboard is
 * not allowed, it logs the current flags and sets the first Integer argument to 0. The call then
 * goes to callBack.getClientResult.
 */
package com.zenvolix.lib.system.proxy;

import android.os.RemoteException;

import com.zenvolix.lib.FCore;
import com.zenvolix.lib.system.binder.FInvocationHandler.UserSpace;
import com.zenvolix.lib.system.proxy.hook.ProxyMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.ArrayUtils;
import unnamed.EngineUtils;
import unnamed.BaseMethodProxy;
import unnamed.ClassNameTarget;
import unnamed.HookCallback;
import kotlin.jvm.internal.Intrinsics;
import unnamed.MethodProxy;

@ClassNameTarget(value = "com.android.internal.view.IInputMethodManager")
public final class FIInputMethodManager extends BaseMethodProxy {
    
    /**
     * The flags are only changed when the secure keyboard is not allowed.
     */
    @ProxyMethod("showSoftInput")
    public static final class ShowSoftInput extends MethodProxy {

        @Override
        public Object hook(UserSpace userSpace, Method method, Object[] args, HookCallback callBack)
                throws RemoteException, IllegalAccessException, InvocationTargetException {
            Intrinsics.checkNotNullParameter(userSpace, "userSpace");
            Intrinsics.checkNotNullParameter(method, "method");
            Intrinsics.checkNotNullParameter(callBack, "callBack");
            // Throws on a null args array, because the flags are looked up by position.
            Intrinsics.checkNotNull(args);
            if (!FCore.Companion.get().allowSecurityKeyboard()) {
                // The log shows the value before it is overwritten. The same indexOf lookup is
                // repeated on the next statement.
                EngineUtils.log(
                        "FIInputMethodManager",
                        Intrinsics.stringPlus(
                                "flags: ", args[ArrayUtils.indexOf(args, Integer.class)]));
                // Setting the first Integer argument to 0 clears every flag bit the caller passed.
                args[ArrayUtils.indexOf(args, Integer.class)] = 0;
            }
            // The call is forwarded through getClientResult whether or not the flags were changed.
            return callBack.getClientResult(userSpace, method, args);
        }
    }
}

/*
 * Answers getDeviceOwnerComponent locally with a ComponentName for the host package and an empty
 * class name, so the device policy service is never asked.
 */
package com.zenvolix.lib.system.proxy;

import android.content.ComponentName;

import com.zenvolix.lib.FCore;
import com.zenvolix.lib.system.binder.FInvocationHandler.UserSpace;
import com.zenvolix.lib.system.proxy.hook.ProxyMethod;

import java.lang.reflect.Method;

import unnamed.BaseMethodProxy;
import unnamed.ClassNameTarget;
import unnamed.HookCallback;
import kotlin.jvm.internal.Intrinsics;
import unnamed.MethodProxy;

@ClassNameTarget(value = "android.app.admin.IDevicePolicyManager")
public final class FIDevicePolicyManager extends BaseMethodProxy {
    
    @ProxyMethod("getDeviceOwnerComponent")
    public static final class GetDeviceOwnerComponent extends MethodProxy {

        @Override
        public Object hook(UserSpace userSpace,
                           Method method,
                           Object[] args,
                           HookCallback callBack) {
            Intrinsics.checkNotNullParameter(userSpace, "userSpace");
            Intrinsics.checkNotNullParameter(method, "method");
            Intrinsics.checkNotNullParameter(callBack, "callBack");
            // The class part is the empty string. Callers that read only the package get the host
            // package, whatever the guest or device state.
            return new ComponentName(FCore.Companion.getHostPkg(), "");
        }
    }
}

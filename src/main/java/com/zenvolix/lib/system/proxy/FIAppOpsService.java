/*
 * Intercepts calls on the interface named by @ClassNameTarget, with each nested class handling the
 * method named in its @ProxyMethod. checkPackage and checkOperation are answered with 0 without
 * calling through, and 0 is AppOpsManager's MODE_ALLOWED. noteProxyOperation returns 0 when the
 * target method returns a primitive int. Otherwise it may first rewrite an AttributionSource
 * argument to the host uid. noteProxyOperation's other branch, along with noteOperation,
 * startWatchingAsyncNoted and extractAsyncOps, finishes in callBack.getResultAndReplace. Every
 * hook first checks userSpace, method and callBack with Kotlin Intrinsics, which throw on null.
 */
package com.zenvolix.lib.system.proxy;

import android.os.RemoteException;

import com.zenvolix.lib.FCore;
import com.zenvolix.lib.system.binder.FInvocationHandler.UserSpace;
import com.zenvolix.lib.system.proxy.content.FIContentProvider;
import com.zenvolix.lib.system.proxy.hook.ProxyMethod;
import com.zenvolix.lib.utils.compat.BuildCompat;
import com.zenvolix.mirror.android.content.AttributionSourceContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import top.niunaijun.blackreflection.utils.ClassUtil;

import unnamed.BaseMethodProxy;
import unnamed.ClassNameTarget;
import unnamed.HookCallback;
import kotlin.jvm.internal.Intrinsics;
import unnamed.MethodProxy;

@ClassNameTarget(value = "com.android.internal.app.IAppOpsService")
public final class FIAppOpsService extends BaseMethodProxy {
    
    @ProxyMethod("checkPackage")
    public static final class CheckPackage extends MethodProxy {

        @Override
        public Object hook(UserSpace userSpace, Method method, Object[] args, HookCallback callBack) {
            Intrinsics.checkNotNullParameter(userSpace, "userSpace");
            Intrinsics.checkNotNullParameter(method, "method");
            Intrinsics.checkNotNullParameter(callBack, "callBack");
            // Returned directly, so the service never sees the check. args is not read and may be
            // null.
            return 0;
        }
    }

    @ProxyMethod("checkOperation")
    public static final class CheckOperation extends MethodProxy {

        @Override
        public Object hook(UserSpace userSpace, Method method, Object[] args, HookCallback callBack) {
            Intrinsics.checkNotNullParameter(userSpace, "userSpace");
            Intrinsics.checkNotNullParameter(method, "method");
            Intrinsics.checkNotNullParameter(callBack, "callBack");
            // The same fixed 0 as checkPackage, whatever operation or uid is in args.
            return 0;
        }
    }

    @ProxyMethod("noteProxyOperation")
    public static final class NoteProxyOperation extends MethodProxy {
        @Override
        public Object hook(UserSpace userSpace,
                           Method method,
                           Object[] args,
                           HookCallback callBack)
                throws RemoteException, IllegalAccessException, InvocationTargetException {
            Intrinsics.checkNotNullParameter(userSpace, "userSpace");
            Intrinsics.checkNotNullParameter(method, "method");
            Intrinsics.checkNotNullParameter(callBack, "callBack");
            // Integer.TYPE is the primitive int class, so this matches only signatures declared to
            // return int, not Integer. Those calls are answered with 0 and never forwarded.
            if (Intrinsics.areEqual(method.getReturnType(), Integer.TYPE)) {
                return 0;
            }
            if (args != null && args.length != 0) {
                // The AttributionSource is taken from the second argument. It is rewritten only
                // when its runtime class equals the class that ClassUtil.classReady resolves for
                // AttributionSourceContext.
                Object attributionSource = args[1];
                if (BuildCompat.isS() && attributionSource != null) {
                    Class<?> classReady =
                            ClassUtil.classReady(AttributionSourceContext.class);
                    if (Intrinsics.areEqual(attributionSource.getClass(), classReady)) {
                        // Rewrites the object in place with the host uid before it reaches
                        // getResultAndReplace. The args array itself still holds the same
                        // reference.
                        FIContentProvider.fixAttributionSourceState(
                                attributionSource, FCore.Companion.getHostUid());
                    }
                }
            }
            return callBack.getResultAndReplace(userSpace, method, args);
        }
    }

    @ProxyMethod("noteOperation")
    public static final class NoteOperation extends MethodProxy {

        @Override
        public Object hook(UserSpace userSpace,
                           Method method,
                           Object[] args,
                           HookCallback callBack)
                throws RemoteException, IllegalAccessException, InvocationTargetException {
            Intrinsics.checkNotNullParameter(userSpace, "userSpace");
            Intrinsics.checkNotNullParameter(method, "method");
            Intrinsics.checkNotNullParameter(callBack, "callBack");
            // No argument changes are made here. The whole call is left to the callback.
            return callBack.getResultAndReplace(userSpace, method, args);
        }
    }

    @ProxyMethod("startWatchingAsyncNoted")
    public static final class StartWatchingAsyncNoted extends MethodProxy {

        @Override
        public Object hook(UserSpace userSpace,
                           Method method,
                           Object[] args,
                           HookCallback callBack)
                throws RemoteException, IllegalAccessException, InvocationTargetException {
            Intrinsics.checkNotNullParameter(userSpace, "userSpace");
            Intrinsics.checkNotNullParameter(method, "method");
            Intrinsics.checkNotNullParameter(callBack, "callBack");
            // Forwarded unchanged. Registration and the returned value are left to
            // getResultAndReplace.
            return callBack.getResultAndReplace(userSpace, method, args);
        }
    }

    @ProxyMethod("extractAsyncOps")
    public static final class ExtractAsyncOps extends MethodProxy {

        @Override
        public Object hook(UserSpace userSpace,
                           Method method,
                           Object[] args,
                           HookCallback callBack)
                throws RemoteException, IllegalAccessException, InvocationTargetException {
            Intrinsics.checkNotNullParameter(userSpace, "userSpace");
            Intrinsics.checkNotNullParameter(method, "method");
            Intrinsics.checkNotNullParameter(callBack, "callBack");
            // Forwarded unchanged like the other pass-through hooks in this class.
            return callBack.getResultAndReplace(userSpace, method, args);
        }
    }
}

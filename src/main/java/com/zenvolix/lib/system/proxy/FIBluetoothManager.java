/*
 * Stands between guest callers and the Bluetooth manager service. When BuildCompat.isS() holds,
 * bind/unbind and register/unregister replace the caller's callback with a proxy cached per
 * callback binder in a static proxyMap. The bind or register call creates the proxy and links a
 * death recipient. The matching unbind or unregister call looks the same proxy up, so the service
 * sees the object it was given earlier. registerAdapter also wraps the adapter binder the service
 * returns in a ClientBinder that routes through an AdapterHook for the caller's UserSpace. getName
 * answers with a fixed string. When isS() is false, every hook except getName forwards the call
 * unchanged to callBack.getResult.
 */
package com.zenvolix.lib.system.proxy;

import android.bluetooth.IBluetooth;
import android.bluetooth.IBluetoothManagerCallback;
import android.bluetooth.IBluetoothProfileServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zenvolix.lib.system.binder.FInvocationHandler.UserSpace;
import com.zenvolix.lib.system.proxy.hook.ProxyMethod;
import com.zenvolix.lib.utils.compat.BuildCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.AdapterHook;
import unnamed.BaseMethodProxy;
import unnamed.BinderDeathRecipient;
import unnamed.ClassNameTarget;
import unnamed.HookCallback;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ManagerCallbackDeathRecipient;
import unnamed.ManagerCallbackProxy;
import unnamed.MethodProxy;
import unnamed.ProfileServiceConnectionProxy;
import unnamed.ClientBinder;
import unnamed.ProxyException;

@ClassNameTarget(value = "android.bluetooth.IBluetoothManager")
public final class FIBluetoothManager extends BaseMethodProxy {
    
    @ProxyMethod("bindBluetoothProfileService")
    public static final class BindBluetoothProfileService extends MethodProxy {

        @Override
        public Object hook(UserSpace userSpace,
                           Method method,
                           Object[] args,
                           HookCallback callBack)
                throws RemoteException,
                IllegalAccessException,
                InvocationTargetException,
                ProxyException {
            Intrinsics.checkNotNullParameter(userSpace, "userSpace");
            Intrinsics.checkNotNullParameter(method, "method");
            Intrinsics.checkNotNullParameter(callBack, "callBack");
            // On other builds the arguments pass through untouched.
            if (BuildCompat.isS()) {
                Intrinsics.checkNotNull(args);
                // The connection callback is expected in the last argument slot. checkNotNull
                // above throws if args is null.
                int lastIndex = args.length - 1;
                IBluetoothProfileServiceConnection iBluetoothProfileServiceConnection =
                        (IBluetoothProfileServiceConnection) args[lastIndex];
                // Reuse one proxy per connection binder, created on first bind
                if (iBluetoothProfileServiceConnection != null) {
                    IBinder iBinder = iBluetoothProfileServiceConnection.asBinder();
                    ProfileServiceConnectionProxy proxy =
                            ProfileServiceConnectionProxy.proxyMap.get(iBinder);
                    if (proxy == null) {
                        try {
                            // If linking fails, only the stack trace is printed. The proxy is
                            // still created and cached.
                            iBinder.linkToDeath(new BinderDeathRecipient(iBinder), 0);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        proxy = new ProfileServiceConnectionProxy(
                                iBluetoothProfileServiceConnection, userSpace);
                        Intrinsics.checkNotNullExpressionValue(iBinder, "iBinder");
                        // The map is keyed by the callback's binder rather than its interface
                        // object, so a later unbind carrying a different wrapper of the same
                        // binder finds this entry.
                        ProfileServiceConnectionProxy.proxyMap.put(iBinder, proxy);
                    }
                    iBluetoothProfileServiceConnection = proxy;
                }
                // Writes back either the proxy or the original null, so the argument's position
                // and count never change.
                args[lastIndex] = iBluetoothProfileServiceConnection;
            }
            return callBack.getResult(userSpace, method, args);
        }
    }

    @ProxyMethod("unbindBluetoothProfileService")
    public static final class UnbindBluetoothProfileService extends MethodProxy {

        @Override
        public Object hook(UserSpace userSpace,
                           Method method,
                           Object[] args,
                           HookCallback callBack)
                throws RemoteException,
                IllegalAccessException,
                InvocationTargetException,
                ProxyException {
            Intrinsics.checkNotNullParameter(userSpace, "userSpace");
            Intrinsics.checkNotNullParameter(method, "method");
            Intrinsics.checkNotNullParameter(callBack, "callBack");
            if (BuildCompat.isS()) {
                Intrinsics.checkNotNull(args);
                int lastIndex = args.length - 1;
                IBluetoothProfileServiceConnection iBluetoothProfileServiceConnection =
                        (IBluetoothProfileServiceConnection) args[lastIndex];
                // Pass the proxy that was registered at bind time, if any
                if (iBluetoothProfileServiceConnection != null) {
                    ProfileServiceConnectionProxy proxy =
                            ProfileServiceConnectionProxy.proxyMap.get(
                                    iBluetoothProfileServiceConnection.asBinder());
                    // A connection that was never bound through this hook is forwarded as the
                    // caller supplied it.
                    if (proxy != null) {
                        iBluetoothProfileServiceConnection = proxy;
                    }
                }
                args[lastIndex] = iBluetoothProfileServiceConnection;
            }
            return callBack.getResult(userSpace, method, args);
        }
    }

    @ProxyMethod("getName")
    public static final class GetName extends MethodProxy {

        @Override
        public Object hook(UserSpace userSpace,
                           Method method,
                           Object[] args,
                           HookCallback callBack) {
            Intrinsics.checkNotNullParameter(userSpace, "userSpace");
            Intrinsics.checkNotNullParameter(method, "method");
            Intrinsics.checkNotNullParameter(callBack, "callBack");
            // Answered locally. The real adapter name is never queried and args is ignored.
            return "FIBluetooth";
        }
    }

    @ProxyMethod("registerAdapter")
    public static final class RegisterAdapter extends MethodProxy {

        @Override
        public Object hook(UserSpace userSpace,
                           Method method,
                           Object[] args,
                           HookCallback callBack)
                throws RemoteException,
                IllegalAccessException,
                InvocationTargetException,
                ProxyException {
            Intrinsics.checkNotNullParameter(userSpace, "userSpace");
            Intrinsics.checkNotNullParameter(method, "method");
            Intrinsics.checkNotNullParameter(callBack, "callBack");
            if (BuildCompat.isS()) {
                Intrinsics.checkNotNull(args);
                IBluetoothManagerCallback iBluetoothManagerCallback =
                        (IBluetoothManagerCallback) args[0];
                // Reuse one proxy per callback binder, created on first registration
                if (iBluetoothManagerCallback != null) {
                    IBinder callbackBinder = iBluetoothManagerCallback.asBinder();
                    // Same caching scheme as bindBluetoothProfileService, but here the callback is
                    // the first argument.
                    ManagerCallbackProxy proxy = ManagerCallbackProxy.proxyMap.get(callbackBinder);
                    if (proxy == null) {
                        try {
                            callbackBinder.linkToDeath(
                                    new ManagerCallbackDeathRecipient(callbackBinder), 0);
                        } catch (RemoteException e) {
                            // A failed linkToDeath is only logged, and registration continues with
                            // a new proxy.
                            e.printStackTrace();
                        }
                        proxy = new ManagerCallbackProxy(iBluetoothManagerCallback, userSpace);
                        Intrinsics.checkNotNullExpressionValue(callbackBinder, "iBinder");
                        ManagerCallbackProxy.proxyMap.put(callbackBinder, proxy);
                    }
                    iBluetoothManagerCallback = proxy;
                }
                args[0] = iBluetoothManagerCallback;
                // The service answers IBluetooth before Android 13 and its binder from then on.
                Object result = callBack.getResult(userSpace, method, args);
                // A null answer from the service is passed back without wrapping.
                if (result == null) {
                    return null;
                }
                // Normalises either answer shape to a raw IBinder. An IInterface result is
                // unwrapped with asBinder, and anything else is cast directly.
                IBinder iBinder = result instanceof IInterface ? ((IInterface) result).asBinder() : (IBinder) result;
                Intrinsics.checkNotNullExpressionValue(iBinder, "result.asBinder()");
                AdapterHook adapterHook = new AdapterHook(userSpace);
                // The remote binder's interface descriptor is passed for both descriptor
                // parameters. Each call creates a new AdapterHook bound to this caller's
                // UserSpace.
                Object proxyBinder = new ClientBinder(iBinder, iBinder.getInterfaceDescriptor(),
                        iBinder.getInterfaceDescriptor(), adapterHook);
                // The wrapper is shaped to match the signature: a raw binder for IBinder returns,
                // otherwise an IBluetooth built over the wrapper.
                if (method.getReturnType() == IBinder.class) {
                    return proxyBinder;
                }
                return IBluetooth.Stub.asInterface((IBinder) proxyBinder);
            }
            // Used when isS() is false. Neither the callback nor the result is wrapped.
            return callBack.getResult(userSpace, method, args);
        }
    }

    @ProxyMethod("unregisterAdapter")
    public static final class UnregisterAdapter extends MethodProxy {

        @Override
        public Object hook(UserSpace userSpace, Method method, Object[] args, HookCallback callBack)
                throws RemoteException,
                IllegalAccessException,
                InvocationTargetException,
                ProxyException {
            Intrinsics.checkNotNullParameter(userSpace, "userSpace");
            Intrinsics.checkNotNullParameter(method, "method");
            Intrinsics.checkNotNullParameter(callBack, "callBack");
            if (BuildCompat.isS()) {
                Intrinsics.checkNotNull(args);
                IBluetoothManagerCallback iBluetoothManagerCallback =
                        (IBluetoothManagerCallback) args[0];
                // Pass the proxy that was registered earlier, if any
                if (iBluetoothManagerCallback != null) {
                    ManagerCallbackProxy proxy =
                            ManagerCallbackProxy.proxyMap.get(iBluetoothManagerCallback.asBinder());
                    if (proxy != null) {
                        iBluetoothManagerCallback = proxy;
                    }
                }
                args[0] = iBluetoothManagerCallback;
            }
            return callBack.getResult(userSpace, method, args);
        }
    }
}

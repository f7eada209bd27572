package com.zenvolix.lib.system.proxy.hook;

import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.zenvolix.lib.system.FSystemProvider;
import com.zenvolix.lib.system.SwapData;
import com.zenvolix.lib.system.binder.FInvocationHandler.UserSpace;
import com.zenvolix.lib.system.proxy.FIAccountManager;
import com.zenvolix.lib.system.proxy.FIActivityManager;
import com.zenvolix.lib.system.proxy.FIAppOpsService;
import com.zenvolix.lib.system.proxy.FIAutoFillManager;
import com.zenvolix.lib.system.proxy.FIBluetoothManager;
import com.zenvolix.lib.system.proxy.FIConnectivityManager;
import com.zenvolix.lib.system.proxy.FIContentService;
import com.zenvolix.lib.system.proxy.FIDevicePolicyManager;
import com.zenvolix.lib.system.proxy.FIInputMethodManager;
import com.zenvolix.lib.system.proxy.FIJobScheduler;
import com.zenvolix.lib.system.proxy.FINotificationManager;
import com.zenvolix.lib.system.proxy.FIPackageManager;
import com.zenvolix.lib.system.proxy.FIVivoPermission;
import com.zenvolix.lib.system.proxy.FIWindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityClientControllerProxy;
import unnamed.BaseMethodProxy;
import unnamed.ClassNameTarget;
import unnamed.FastHook;
import unnamed.HookCallback;
import unnamed.MethodProxy;
import unnamed.ProxyException;
import unnamed.ProxyFor;

/**
 * Maps each system interface to its proxy and the proxy's {@code @ProxyMethod} classes, dispatches
 * every call made through a swapped binder, and installs the swapped binders in this process.
 */
public final class ProxyRegistry {

    /** Every proxy. */
    private static final Class<?>[] PROXIES = {
            FIPackageManager.class,
            FIActivityManager.class,
            ActivityClientControllerProxy.class,
            FIAccountManager.class,
            FINotificationManager.class,
            FIJobScheduler.class,
            FIConnectivityManager.class,
            FIBluetoothManager.class,
            FIContentService.class,
            FIAppOpsService.class,
            FIAutoFillManager.class,
            FIDevicePolicyManager.class,
            FIInputMethodManager.class,
            FIWindowManager.class,
            FIVivoPermission.class,
    };

    /** One interface's proxy and its method hooks by method name. */
    private static final class Target {
        final BaseMethodProxy proxy;
        final Map<String, MethodProxy> methods = new HashMap<>();

        Target(BaseMethodProxy proxy) {
            this.proxy = proxy;
        }
    }

    /**
     * Null until the first targets() call builds it; fastHook is set in the same step.
     */
    private static Map<String, Target> targets;
    private static FastHook fastHook;

    /** The binders installed in this process, by service name. */
    public static final Map<String, IBinder> installed = new HashMap<>();

    private ProxyRegistry() {
    }

    private static synchronized Map<String, Target> targets() {
        if (targets == null) {
            Map<String, Target> map = new HashMap<>();
            for (Class<?> cls : PROXIES) {
                register(map, cls);
            }
            // fastHook is set before targets is published, so once targets is non-null fastHook
            // exists.
            fastHook = new FastHook();
            targets = map;
        }
        return targets;
    }

    private static void register(Map<String, Target> map, Class<?> cls) {
        ClassNameTarget target = cls.getAnnotation(ClassNameTarget.class);
        // A class without @ClassNameTarget is skipped without error.
        if (target == null) return;
        Target entry;
        try {
            entry = new Target((BaseMethodProxy) cls.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            // One proxy without a usable no-arg constructor fails the whole build. targets stays
            // null, so the next call tries again.
            throw new IllegalStateException("can't create " + cls, e);
        }
        // The holders named by @ProxyFor come first, so the proxy's own hook of a method wins.
        ProxyFor holders = cls.getAnnotation(ProxyFor.class);
        if (holders != null) {
            for (Class<?> holder : holders.value()) {
                gather(entry, holder);
            }
        }
        gather(entry, cls);
        // Keyed by interface name: a later proxy for the same interface replaces an earlier one.
        map.put(target.value(), entry);
    }

    private static void gather(Target entry, Class<?> holder) {
        for (Class<?> nested : holder.getDeclaredClasses()) {
            ProxyMethod proxyMethod = nested.getAnnotation(ProxyMethod.class);
            // Nested classes lacking @ProxyMethod, or that are not MethodProxy, are ignored. Two
            // nested classes naming one method in the same holder leave only the later one in
            // getDeclaredClasses order.
            if (proxyMethod == null || !MethodProxy.class.isAssignableFrom(nested)) continue;
            try {
                entry.methods.put(proxyMethod.value(), (MethodProxy) nested.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't create " + nested, e);
            }
        }
    }

    private static Target get(String interfaceName) {
        return targets().get(interfaceName);
    }

    /** Whether calls of this interface are to go through a swapped binder. */
    private static boolean isHooked(String interfaceName) {
        if (interfaceName == null) return false;
        if (targets().containsKey(interfaceName)) return true;
        for (String rule : FastHook.rules.keySet()) {
            // A rule counts if it names the interface itself or one of its methods. For example,
            // "a.IFoo#bar" matches "a.IFoo" but not "a.IFo".
            if (rule.equals(interfaceName) || rule.startsWith(interfaceName + "#")) return true;
        }
        return false;
    }

    /**
     * The order for one call: the proxy's hook of the method; else the proxy's isEnable (hook) or
     * isHooked (handleCall); else a FastHook rule; else the real service. A caller with no clone
     * process record (the host itself) always gets the real service.
     */
    public static Object dispatch(String interfaceName, UserSpace userSpace, Method method, Object[] args,
                                  HookCallback callBack) throws RemoteException, IllegalAccessException,
            InvocationTargetException, ProxyException {
        // This must run first: targets() is also what creates the fastHook used below.
        Target target = get(interfaceName);
        if (userSpace.userId < 0) {
            return callBack.getResult(userSpace, method, args);
        }
        if (target != null) {
            // Looked up by name only, so overloads share one hook.
            MethodProxy methodProxy = target.methods.get(method.getName());
            if (methodProxy != null) {
                return methodProxy.hook(userSpace, method, args, callBack);
            }
            // isEnable is checked before isHooked, so a method that passes both goes to hook.
            if (target.proxy.isEnable(method)) {
                return target.proxy.hook(userSpace, method, args, callBack);
            }
            if (target.proxy.isHooked(method)) {
                return target.proxy.handleCall(userSpace, method, args, callBack);
            }
        }
        // FastHook rules apply only after the interface's own proxy declines the call, or when the
        // interface has no proxy.
        if (fastHook.isHooked(method)) {
            return fastHook.handleCall(userSpace, method, args, callBack);
        }
        return callBack.getResult(userSpace, method, args);
    }

    /**
     * Swaps every hooked system binder of this process for the one FSystemProvider's "fv_swap_list"
     * builds, in the service manager's cache and in the framework's cached interfaces (the package
     * and activity managers are taken from those holders: a host may not list them).
     */
    public static synchronized void install() throws RemoteException {
        // The holders are added first; the loop below skips "package" and "activity" so those two
        // are not listed again from the service manager.
        ArrayList<SwapData> list = new ArrayList<>();
        addHolder(list, "package", "android.content.pm.IPackageManager",
                android.app.ActivityThread.getPackageManager());
        IInterface activityManager = android.app.ActivityManager.getService();
        // getService is used when it gives an interface; otherwise
        // ActivityManagerNative.getDefault() is the fallback.
        addHolder(list, "activity", "android.app.IActivityManager",
                activityManager != null ? activityManager : android.app.ActivityManagerNative.getDefault());
        addHolder(list, "activity_client", "android.app.IActivityClientController", activityClientController());
        for (String name : unnamed.ServiceNameResolver.INSTANCE.getServiceNames()) {
            // Names already installed are skipped, so a later install adds only services that are
            // new since the last one.
            if (installed.containsKey(name) || "package".equals(name) || "activity".equals(name)) continue;
            IBinder binder = ServiceManager.getService(name);
            if (binder == null) continue;
            // A remote call; a RemoteException from it leaves install before anything is swapped.
            String descriptor = binder.getInterfaceDescriptor();
            if (!isHooked(descriptor)) continue;
            list.add(new SwapData(binder, binder, name, descriptor, descriptor));
        }
        // With nothing to swap, the provider is not called.
        if (list.isEmpty()) return;
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("fv_swap_list", list);
        Bundle result = FSystemProvider.caller.callSystem("fv_swap_list", bundle);
        // A null result, or a result without the list, installs nothing and raises no error.
        if (result == null) return;
        // The class loader must be set before the list is read, or SwapData cannot be unparcelled.
        result.setClassLoader(SwapData.class.getClassLoader());
        ArrayList<SwapData> swapped = result.getParcelableArrayList("fv_swap_list");
        if (swapped == null) return;
        for (SwapData data : swapped) {
            // The swapped binder goes into the service cache and the matching framework holder, so
            // both getService and cached interfaces reach it.
            installed.put(data.name, data.realBinder);
            putServiceCache(data.name, data.realBinder);
            if ("package".equals(data.name)) {
                setStatic("android.app.ActivityThread", "sPackageManager",
                        android.content.pm.IPackageManager.Stub.asInterface(data.realBinder));
            } else if ("activity".equals(data.name)) {
                setSingleton("android.app.ActivityManager", "IActivityManagerSingleton",
                        android.app.IActivityManager.Stub.asInterface(data.realBinder));
            } else if ("activity_client".equals(data.name)) {
                setSingletonField("android.app.ActivityClient", "INTERFACE_SINGLETON", "mKnownInstance",
                        android.app.IActivityClientController.Stub.asInterface(data.realBinder));
            }
        }
    }

    private static void addHolder(ArrayList<SwapData> list, String name, String descriptor, IInterface iface) {
        // A null interface, or a name that is already installed, adds nothing.
        if (iface == null || installed.containsKey(name)) return;
        IBinder binder;
        try {
            binder = iface.asBinder();
        } catch (RuntimeException e) {
            binder = null;
        }
        if (binder == null) {
            // An interface living in this process without a binder of its own (a host's stand-in
            // for the system service) gets a local one.
            Binder local = new Binder();
            local.attachInterface(iface, descriptor);
            binder = local;
        }
        list.add(new SwapData(binder, binder, name, descriptor, descriptor));
    }

    @SuppressWarnings("unchecked")
    private static void putServiceCache(String name, IBinder binder) {
        try {
            // ServiceManager.getService checks sCache first, so later lookups of this name get the
            // swapped binder.
            Field field = ServiceManager.class.getDeclaredField("sCache");
            field.setAccessible(true);
            ((Map<String, IBinder>) field.get(null)).put(name, binder);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Not every release keeps a cache; the interface holders below still take the binder.
        }
    }

    private static void setStatic(String className, String fieldName, Object value) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            // Any failure is ignored, and the holder keeps its old interface.
            field.set(null, value);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /** The activity-client controller the framework holds (ActivityClient, API 31+), or null. */
    private static IInterface activityClientController() {
        try {
            // Looked up by reflection because ActivityClient exists only from API 31. On older
            // releases this returns null and addHolder adds nothing.
            Method method = Class.forName("android.app.ActivityClient").getDeclaredMethod("getActivityClientController");
            method.setAccessible(true);
            return (IInterface) method.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static void setSingletonField(String className, String fieldName, String instanceField, Object value) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            Object singleton = field.get(null);
            // mKnownInstance is looked up on the singleton object's own class, not on a
            // superclass.
            Field instance = singleton.getClass().getDeclaredField(instanceField);
            instance.setAccessible(true);
            instance.set(singleton, value);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static void setSingleton(String className, String fieldName, Object value) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            Object singleton = field.get(null);
            // mInstance is declared on android.util.Singleton, so it is taken from there even when
            // the holder is a subclass. Once it is set, get() returns this value without creating
            // a new one.
            Field instance = Class.forName("android.util.Singleton").getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(singleton, value);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Throwable> T sneakyThrow(Throwable t) throws T {
        // The cast is erased, so t is rethrown unchanged and a checked exception needs no throws
        // clause. The generic return lets a caller write "throw sneakyThrow(t)".
        throw (T) t;
    }
}

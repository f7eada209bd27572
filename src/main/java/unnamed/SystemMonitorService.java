/*
 * Implements a system monitor Binder service that keeps a map of registered callback binders and
 * forwards service notifications to them. Singleton.getService hands out one cached
 * SystemMonitorInterface and reuses sMonitorService while its binder answers a ping. Otherwise it
 * creates a local service when FCore reports server mode, or looks up the system_monitor_manager
 * binder and wraps it. registerCallback adds a callback once per binder and links to its death, so
 * a dead client is removed through unregisterCallback. notifyService accepts calls only from the
 * same process and calls report on every registered callback while holding the map's lock.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zenvolix.lib.FCore;
import com.zenvolix.lib.abs.ISystemService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class SystemMonitorService extends SystemMonitorInterface.Stub implements ISystemService {
    /**
     * Cached instance shared by all Singleton callers; getService replaces it whenever it rebuilds
     * the service.
     */
    public static SystemMonitorInterface sMonitorService;
    public static final Singleton singletonHolder = new Singleton();
    public final HashMap<IBinder, ISystemMonitor> callbacks = new HashMap<>();

    public static final class Singleton {
        public final SystemMonitorInterface getService() {
            SystemMonitorInterface systemMonitorInterface = sMonitorService;
            if (systemMonitorInterface != null) {
                Intrinsics.checkNotNull(systemMonitorInterface);
                // pingBinder checks that the cached object's binder is still alive; a dead one
                // falls through and is rebuilt.
                if (systemMonitorInterface.asBinder().pingBinder()) {
                    SystemMonitorInterface systemMonitorInterface2 = sMonitorService;
                    Intrinsics.checkNotNull(systemMonitorInterface2);
                    return systemMonitorInterface2;
                }
            }
            FCore.Companion companion = FCore.Companion;
            if (companion.isServer()) {
                systemMonitorInterface = new SystemMonitorService();
            } else {
                IBinder service = companion.get().getService("system_monitor_manager");
                if (service == null) {
                    systemMonitorInterface = null;
                } else {
                    // A lookup from the same process returns the local object; otherwise calls go
                    // through a Proxy.
                    IInterface localInterface = service.queryLocalInterface("com.zenvolix.lib.system.server.IFSystemMonitorService");
                    systemMonitorInterface = localInterface instanceof SystemMonitorInterface
                            ? (SystemMonitorInterface) localInterface
                            : new SystemMonitorInterface.Stub.Proxy(service);
                }
            }
            // The cache is written even when the value is null, so the next call retries the
            // lookup.
            sMonitorService = systemMonitorInterface;
            // With no service binder there is nothing to call.
            if (systemMonitorInterface == null) {
                throw new IllegalStateException("system_monitor_manager is not available");
            }
            return systemMonitorInterface;
        }
    }

    @Override
    public void registerCallback(IBinder binder) {
        try {
            if (binder == null) return;
            synchronized (callbacks) {
                // A binder already in the map is ignored, so registering again neither adds a
                // second entry nor links to death a second time.
                if (this.callbacks.containsKey(binder)) return;

                HashMap<IBinder, ISystemMonitor> hashMap = this.callbacks;
                IInterface localInterface = binder.queryLocalInterface("com.zenvolix.lib.system.server.ISystemMonitor");
                ISystemMonitor systemMonitorCallbackAsInterface = localInterface instanceof ISystemMonitor
                        ? (ISystemMonitor) localInterface
                        : new ISystemMonitor.ISystemMonitorStub.ISystemMonitorProxy(binder);
                Intrinsics.checkNotNullExpressionValue(systemMonitorCallbackAsInterface, "asInterface(binder)");
                hashMap.put(binder, systemMonitorCallbackAsInterface);
                // When the client process dies, the recipient unlinks itself and removes the
                // binder from the map.
                binder.linkToDeath(new IBinder.DeathRecipient() {
                  @Override
                  public void binderDied() {
                    binder.unlinkToDeath(this, 0);
                    unregisterCallback(binder);
                  }
                }, 0);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public void unregisterCallback(IBinder iBinder) {
        if (iBinder == null) {
            return;
        }
        synchronized (this.callbacks) {
            this.callbacks.remove(iBinder);
        }
    }

    @Override
    public void notifyService(String serviceName, String description) throws RemoteException {
        Intrinsics.checkNotNullParameter(serviceName, "service");
        // Calls from other processes return silently without notifying any callback.
        if (Binder.getCallingPid() != android.os.Process.myPid()) {
            return;
        }
        synchronized (this.callbacks) {
            Iterator<Map.Entry<IBinder, ISystemMonitor>> it = this.callbacks.entrySet().iterator();
            while (it.hasNext()) {
                ISystemMonitor value = it.next().getValue();
                String text = description;
                // A null description becomes an empty string, so callbacks never receive null.
                if (text == null || text.length() == 0) {
                    text = "";
                }
                // report runs while the lock is held, so register and unregister wait until every
                // callback has been called. An exception from one report stops the loop, and the
                // remaining callbacks are not called.
                value.report(serviceName, text);
            }
        }
    }

    @Override
    public void systemReady() {
    }

    @Override
    public void systemStarted() {
    }

    // Rethrows checked exceptions from methods that do not declare them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

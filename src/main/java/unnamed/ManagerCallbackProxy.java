package unnamed;

import android.bluetooth.IBluetoothManagerCallback;
import android.os.IBinder;
import android.os.RemoteException;

import com.zenvolix.lib.system.binder.FInvocationHandler.UserSpace;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Bluetooth manager callback registered for a clone's: one per clone callback binder. A new
 * adapter binder (the service came up again) reaches the clone wrapped in its AdapterHook, as
 * registerAdapter's answer does.
 */
public final class ManagerCallbackProxy extends IBluetoothManagerCallback.Stub {
    /** Clone callback binder -> its proxy. */
    public static final Map<IBinder, ManagerCallbackProxy> proxyMap = new ConcurrentHashMap<>();

    private final IBluetoothManagerCallback callback;
    private final UserSpace userSpace;

    /**
     * The clone's own callback binder and the user space it was registered under; one instance per
     * clone callback binder.
     */
    public ManagerCallbackProxy(IBluetoothManagerCallback callback, UserSpace userSpace) {
        this.callback = callback;
        this.userSpace = userSpace;
    }

    @Override
    public void onBluetoothServiceUp(IBinder bluetoothService) throws RemoteException {
        // A null binder is passed on to the clone as null, unwrapped.
        if (bluetoothService != null) {
            // getInterfaceDescriptor is a remote call: a RemoteException thrown here leaves this
            // method before the clone hears of the service.
            String descriptor = bluetoothService.getInterfaceDescriptor();
            // The wrapper is given the real adapter's own descriptor, so it answers to the same
            // interface as the adapter it wraps.
            bluetoothService = new ClientBinder(bluetoothService, descriptor, descriptor, new AdapterHook(userSpace));
        }
        callback.onBluetoothServiceUp(bluetoothService);
    }

    @Override
    public void onBluetoothServiceDown() throws RemoteException {
        // The down, on and off events are passed on unchanged, since they carry no binder.
        callback.onBluetoothServiceDown();
    }

    @Override
    public void onBluetoothOn() throws RemoteException {
        callback.onBluetoothOn();
    }

    @Override
    public void onBluetoothOff() throws RemoteException {
        callback.onBluetoothOff();
    }
}

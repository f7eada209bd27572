package unnamed;

import android.bluetooth.IBluetoothProfileServiceConnection;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;

import com.zenvolix.lib.system.binder.FInvocationHandler.UserSpace;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The profile service connection the Bluetooth manager is given for a clone's: one per clone
 * connection binder, passing the profile service on to the clone's connection.
 */
public final class ProfileServiceConnectionProxy extends IBluetoothProfileServiceConnection.Stub {
    /** Clone connection binder -> its proxy. */
    public static final Map<IBinder, ProfileServiceConnectionProxy> proxyMap = new ConcurrentHashMap<>();

    private final IBluetoothProfileServiceConnection connection;
    private final UserSpace userSpace;

    /**
     * Holds the clone's connection; each event reaches it with the same arguments.
     */
    public ProfileServiceConnectionProxy(IBluetoothProfileServiceConnection connection, UserSpace userSpace) {
        this.connection = connection;
        this.userSpace = userSpace;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) throws RemoteException {
        // The profile service binder reaches the clone as the system sent it, unwrapped, unlike
        // the adapter in ManagerCallbackProxy.
        connection.onServiceConnected(name, service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) throws RemoteException {
        connection.onServiceDisconnected(name);
    }
}

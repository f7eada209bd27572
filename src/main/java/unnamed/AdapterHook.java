package unnamed;

import android.content.AttributionSource;
import android.os.RemoteException;

import com.zenvolix.lib.system.binder.FInvocationHandler.UserSpace;
import com.zenvolix.lib.system.proxy.content.FIContentProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handler of the IBluetooth binder handed to one clone: the clone's package and attribution in the
 * arguments become the host's before the adapter is called, since the system knows only the host.
 */
public final class AdapterHook extends DefaultCallerHandler {
    private final UserSpace userSpace;

    public AdapterHook(UserSpace userSpace) {
        this.userSpace = userSpace;
    }

    @Override
    public Object invoke(UserSpace caller, Method method, Object[] args) throws
            RemoteException,
            IllegalAccessException,
            InvocationTargetException,
            ProxyException {
        // Rewrites with the user space given at construction, not the caller passed in.
        replaceAppPkg(userSpace, args);
        if (args != null) {
            for (Object arg : args) {
                // Every AttributionSource argument is fixed, not only the first; a null args array
                // skips the pass.
                if (arg instanceof AttributionSource) {
                    FIContentProvider.fixAttributionSourceState(arg, userSpace.uid);
                }
            }
        }
        return getResult(userSpace, method, args);
    }
}

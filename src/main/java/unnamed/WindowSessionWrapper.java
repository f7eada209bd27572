package unnamed;

import android.os.IInterface;
import android.os.RemoteException;
import android.view.WindowManager;

import com.zenvolix.lib.FCore;
import com.zenvolix.lib.system.binder.FInvocationHandler.UserSpace;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handler of a clone's window session: windows the clone adds or lays out are named with the host
 * package, the one the window manager knows for this process.
 */
public final class WindowSessionWrapper extends DefaultCallerHandler {

    public WindowSessionWrapper(IInterface session) {
        attachCaller(session);
    }

    @Override
    public Object invoke(UserSpace userSpace, Method method, Object[] args) throws
            RemoteException,
            IllegalAccessException,
            InvocationTargetException,
            ProxyException {
        // Reflective calls pass null instead of an empty array when the method has no parameters.
        if (args != null) {
            for (Object arg : args) {
                // Each LayoutParams argument is changed in place, so the caller's object keeps the
                // host package after the call.
                if (arg instanceof WindowManager.LayoutParams) {
                    ((WindowManager.LayoutParams) arg).packageName = FCore.getHostPkg();
                }
            }
        }
        // Forwards the call with the rewritten arguments.
        return getResult(userSpace, method, args);
    }
}

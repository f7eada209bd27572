package unnamed;

import android.os.RemoteException;

import com.zenvolix.lib.FCore;
import com.zenvolix.lib.system.binder.FInvocationHandler;
import com.zenvolix.lib.system.proxy.hook.ProxyRegistry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The handler behind a SwapBinder: each call of a clone goes through the proxies registered for
 * the interface (see ProxyRegistry.dispatch). mCaller is the real system interface, clientBinder
 * the calling client's own one.
 */
public class ServerBinderHandler extends FInvocationHandler {

    public final String interfaceName;
    public Object clientBinder;
    /**
     * Per thread, so concurrent calls each see their own caller in replaceHostPkg.
     */
    private final ThreadLocal<UserSpace> current = new ThreadLocal<>();

    public ServerBinderHandler(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    @Override
    public Object invoke(UserSpace userSpace, Method method, Object[] args) throws
            RemoteException,
            IllegalAccessException,
            InvocationTargetException,
            ProxyException {
        // Saved and restored rather than cleared, so a nested call on the same thread leaves the
        // outer caller's space in place when it returns.
        UserSpace previous = current.get();
        current.set(userSpace);
        try {
            // Any exception other than InvocationTargetException passes through unchanged.
            return ProxyRegistry.dispatch(interfaceName, userSpace, method, args, this);
        } catch (InvocationTargetException e) {
            // The real service's own exception (e.g. a SecurityException) goes back to the caller
            // as it was thrown.
            throw ProxyRegistry.<RuntimeException>sneakyThrow(e.getCause());
        } finally {
            current.set(previous);
        }
    }

    @Override
    public Object getResult(UserSpace userSpace, Method method, Object[] args) throws
            IllegalAccessException,
            InvocationTargetException {
        // Calls the real system interface with args as they are. An exception it throws arrives
        // wrapped in InvocationTargetException.
        return method.invoke(mCaller, args);
    }

    @Override
    public Object getClientResult(UserSpace userSpace, Method method, Object[] args) throws
            IllegalAccessException,
            InvocationTargetException {
        // Falls back to the system interface when no client binder is set.
        return method.invoke(clientBinder != null ? clientBinder : mCaller, args);
    }

    @Override
    public Object getResultAndReplace(UserSpace userSpace, Method method, Object[] args) throws
            RemoteException,
            IllegalAccessException,
            InvocationTargetException {
        // Both replacements run before the real call, so the call receives args as they leave
        // them.
        replaceAppPkg(userSpace, args);
        replaceUid(userSpace, args);
        return method.invoke(mCaller, args);
    }

    /**
     * The calling clone's own package name in args becomes the host's, which is the package the
     * system knows the process by.
     */
    public void replaceHostPkg(Object[] args) {
        UserSpace userSpace = current.get();
        // Outside invoke no user space is set for the thread, so nothing is replaced.
        if (args == null || userSpace == null || userSpace.packageName == null) return;
        for (int i = 0; i < args.length; i++) {
            // equals is called on the package name, so a null arg never matches and only args
            // equal to that String are swapped.
            if (userSpace.packageName.equals(args[i])) {
                args[i] = FCore.getHostPkg();
            }
        }
    }
}

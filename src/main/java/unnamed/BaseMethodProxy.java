package unnamed;

import android.os.RemoteException;

import com.zenvolix.lib.system.binder.FInvocationHandler.UserSpace;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The proxy of one system interface (named by {@link ClassNameTarget}). Its nested
 * {@code @ProxyMethod} classes hook single methods; a proxy that takes whole groups of methods
 * answers isEnable (then hook) or isHooked (then handleCall). Also named IProxy.
 */
public abstract class BaseMethodProxy {

    public BaseMethodProxy() {
    }

    /**
     * False by default, so the proxy takes no methods as a group unless a subclass overrides this.
     */
    public boolean isEnable(Method method) {
        return false;
    }

    public Object hook(UserSpace userSpace, Method method, Object[] args, HookCallback callBack) throws
            RemoteException,
            IllegalAccessException,
            InvocationTargetException,
            ProxyException {
        // By default the call goes through unchanged via the callback.
        return callBack.getResult(userSpace, method, args);
    }

    /**
     * Checked apart from isEnable, so a subclass can claim a method for handleCall only.
     */
    public boolean isHooked(Method method) {
        return false;
    }

    public Object handleCall(UserSpace userSpace, Method method, Object[] args, HookCallback callBack) throws
            RemoteException,
            IllegalAccessException,
            InvocationTargetException,
            ProxyException {
        return callBack.getResult(userSpace, method, args);
    }
}

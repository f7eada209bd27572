package unnamed;

import android.os.RemoteException;

import com.zenvolix.lib.system.binder.FInvocationHandler.UserSpace;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The hook of one interface method, named by the {@link com.zenvolix.lib.system.proxy.hook.ProxyMethod}
 * annotation on the subclass.
 */
public abstract class MethodProxy {

    /**
     * A hook with no answer throws ProxyException. The binder then replies with the default value
     * of the method's return type.
     */
    public abstract Object hook(UserSpace userSpace, Method method, Object[] args, HookCallback callBack) throws
            RemoteException,
            IllegalAccessException,
            InvocationTargetException,
            ProxyException;
}

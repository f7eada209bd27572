package unnamed;

import android.os.RemoteException;

import com.zenvolix.lib.system.binder.FInvocationHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** The handler of a ClientBinder that has no hooks: every call goes to the wrapped interface. */
public class DefaultCallerHandler extends FInvocationHandler {

    public DefaultCallerHandler() {
    }

    @Override
    public Object invoke(UserSpace userSpace, Method method, Object[] args) throws
            RemoteException,
            IllegalAccessException,
            InvocationTargetException,
            ProxyException {
        // No hook is looked up. Every call goes straight through getResult.
        return getResult(userSpace, method, args);
    }

    @Override
    public Object getResult(UserSpace userSpace, Method method, Object[] args) throws
            IllegalAccessException,
            InvocationTargetException {
        // A reflective call on mCaller. An exception the target throws arrives wrapped in
        // InvocationTargetException.
        return method.invoke(mCaller, args);
    }
}

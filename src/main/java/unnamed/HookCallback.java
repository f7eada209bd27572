package unnamed;

import android.os.RemoteException;

import com.zenvolix.lib.system.binder.FInvocationHandler.UserSpace;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * What a hook calls back into: the real system answer (getResult), the calling client's own answer
 * (getClientResult) or the real answer after the clone's package and uid are swapped for the
 * host's (getResultAndReplace).
 */
public interface HookCallback {

    /**
     * Only this call can also fail with ProxyException.
     */
    Object getResult(UserSpace userSpace, Method method, Object[] args) throws
            RemoteException,
            IllegalAccessException,
            InvocationTargetException,
            ProxyException;

    Object getClientResult(UserSpace userSpace, Method method, Object[] args) throws
            RemoteException,
            IllegalAccessException,
            InvocationTargetException;

    Object getResultAndReplace(UserSpace userSpace, Method method, Object[] args) throws
            RemoteException,
            IllegalAccessException,
            InvocationTargetException;
}

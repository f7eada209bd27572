/*
 * Runs every call on a dynamic proxy through a caller identity: invoke reads the Binder calling
 * pid, has UserSpaceHolder.UserSpaceFactory build a UserSpace from it, and passes that along with
 * the method and arguments to the subclass's abstract invoke. The static helpers change a call's
 * argument array in place before it is forwarded. replaceAppPkg swaps one installed guest package
 * name for the host package, and replaceUid maps fuid onto uid. The three HookCallback result
 * methods here all return null, so a subclass must override any of them that a hook relies on.
 * UserSpace is the Parcelable record that carries the identity.
 */
package com.zenvolix.lib.system.binder;

import android.os.Binder;
import android.os.RemoteException;

import com.zenvolix.lib.FCore;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.ArrayUtils;
import unnamed.FActivityThread;
import unnamed.HookCallback;
import unnamed.ProxyException;
import unnamed.UserSpaceHolder;

/**
 * Subclasses must implement invoke(UserSpace, Method, Object[]). They should also override
 * whichever HookCallback methods their hooks call, because the defaults below yield null.
 */
public abstract class FInvocationHandler implements InvocationHandler, HookCallback {

    public static final String TAG = "FInvocationHandler";
    /**
     * Set only by attachCaller. None of the methods in this class read it.
     */
    public Object mCaller;

    public FInvocationHandler() {
    }

    /**
     * Identity of a calling process as both the virtual user and the real system see it. The
     * Parcel holds only userId, pid, fpid, uid, fuid, packageName and processName. activityThread is not
     * written, so it is always null after unparceling.
     */
    public static class UserSpace implements android.os.Parcelable {
        public int userId;
        public int pid;
        public int fpid;
        /**
         * replaceUid rewrites any Integer argument equal to fuid into uid, so these two fields
         * form a from/to pair.
         */
        public int uid;
        public int fuid;
        public FActivityThread activityThread;
        public String packageName;
        public String processName;

        @Override
        public String toString() {
            return "UserSpace{" + "userId=" + userId + ", pid=" + pid + ", fpid=" + fpid + ", uid=" + uid + ", fuid=" + fuid + ", packageName='" + packageName + '\'' + ", processName='" + processName + '\'' + '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
            // The field order must match the reading constructor exactly. Parcel has no field
            // names, so adding or reordering one side alone shifts every later value.
            dest.writeInt(this.userId);
            dest.writeInt(this.pid);
            dest.writeInt(this.fpid);
            dest.writeInt(this.uid);
            dest.writeInt(this.fuid);
            // writeString accepts null, so a missing package or process name round-trips as null.
            dest.writeString(this.packageName);
            dest.writeString(this.processName);
        }

        public UserSpace() {
        }

        /**
         * Reads the fields in writeToParcel's order. activityThread is left at its default because
         * it is never written.
         */
        public UserSpace(android.os.Parcel in) {
            this.userId = in.readInt();
            this.pid = in.readInt();
            this.fpid = in.readInt();
            this.uid = in.readInt();
            this.fuid = in.readInt();
            this.packageName = in.readString();
            this.processName = in.readString();
        }

        public static final Creator<UserSpace> CREATOR = new Creator<UserSpace>() {
            @Override
            public UserSpace createFromParcel(android.os.Parcel source) {
                return new UserSpace(source);
            }

            @Override
            public UserSpace[] newArray(int size) {
                return new UserSpace[size];
            }
        };
    }

    /**
     * Scans the arguments left to right and rewrites only the first String that is installed for
     * userId. For example, with {"a.b", 3, "c.d"} and only "a.b" installed, args[0] becomes the
     * host package and "a.b" is returned. It returns null when args is null or nothing matches,
     * and args is then untouched. A RemoteException from isInstalled propagates to the caller.
     */
    public static String replaceAppPkg(int userId, Object[] args) throws RemoteException {
        if (args == null) return null;
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String) {
                String pkg = (String) args[i];
                if (FCore.get().isInstalled(pkg, userId)) {
                    args[i] = FCore.getHostPkg();
                    return pkg;
                }
            }
        }
        return null;
    }

    /**
     * Behaves the same as the userId overload but takes the user from userSpace.userId. userSpace
     * must be non-null, or the lookup throws.
     */
    public static String replaceAppPkg(UserSpace userSpace, Object[] args) throws RemoteException {
        if (args == null) return null;
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String) {
                String pkg = (String) args[i];
                if (FCore.get().isInstalled(pkg, userSpace.userId)) {
                    args[i] = FCore.getHostPkg();
                    return pkg;
                }
            }
        }
        return null;
    }

    /**
     * Unlike replaceAppPkg, this rewrites every matching Integer, not just the first. With fuid
     * 10100 and uid 10050, {10100, 7, 10100} becomes {10050, 7, 10050}. A null args array is a
     * no-op.
     */
    public static void replaceUid(UserSpace userSpace, Object[] args) {
        if (args == null) return;
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Integer)
                if ((Integer) args[i] == userSpace.fuid) {
                    args[i] = userSpace.uid;
                }
        }
    }

    /**
     * Returns null for a null array or when ArrayUtils.indexOf reports -1. Otherwise the found
     * element is returned through an unchecked cast to T.
     */
    public static <T> T getFirstParam(Object[] args, Class<T> cls) {
        if (args == null) return null;
        int i = ArrayUtils.indexOf(args, cls);
        if (i != -1) return (T) args[i];
        return null;
    }

    public void attachCaller(Object caller) {
        mCaller = caller;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args)
            throws RemoteException,
            ClassNotFoundException,
            IllegalAccessException,
            InvocationTargetException,
            ProxyException {
        // Inside an incoming Binder transaction this is the remote caller's pid. Outside one,
        // Binder reports this process's own pid.
        int callerPid = Binder.getCallingPid();
        UserSpace userSpace = UserSpaceHolder.UserSpaceFactory.createUserSpace(callerPid);
        return invoke(userSpace, method, args);
    }

    public abstract Object invoke(UserSpace userSpace, Method method, Object[] args)
            throws RemoteException,
            ClassNotFoundException,
            IllegalAccessException,
            InvocationTargetException,
            ProxyException;

    /**
     * Default answers for HookCallback. A hook that calls getResult, getClientResult or
     * getResultAndReplace on a handler that does not override them receives null.
     */
    @Override
    public Object getResult(UserSpace userSpace, Method method, Object[] args) throws
            RemoteException,
            IllegalAccessException,
            InvocationTargetException,
            ProxyException {
        return null;
    }

    @Override
    public Object getClientResult(UserSpace userSpace, Method method, Object[] args) throws
            RemoteException,
            IllegalAccessException,
            InvocationTargetException {
        return null;
    }

    @Override
    public Object getResultAndReplace(UserSpace userSpace, Method method, Object[] args) throws
            RemoteException,
            IllegalAccessException,
            InvocationTargetException {
        return null;
    }
}

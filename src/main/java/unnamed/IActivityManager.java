/*
 * Carries activity-manager-style calls (starting activities and services, binding, content
 * providers, process and task queries, killing packages) between processes over Android Binder.
 * Callers get an IActivityManager from Stub.asInterface, which returns the serving object itself
 * when it lives in the same process and otherwise a Proxy around the remote IBinder. Each Proxy
 * method writes the interface token and its arguments into a pooled Parcel, makes a blocking
 * transact call with its TRANSACTION_ code, and decodes the reply. On the serving side
 * Stub.onTransact switches on that code, reads the arguments back in the same order, calls the
 * abstract method on itself, and writes a no-exception header plus any result. The two sides share
 * no state beyond the wire format, so each Proxy method's write order, its matching case's read
 * order and the code numbers must change together.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.IServiceConnection;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zenvolix.lib.common.AppConfig;
import com.zenvolix.lib.common.am.PendingResultData;
import com.zenvolix.lib.common.am.RunningAppProcessInfo;
import com.zenvolix.lib.common.am.RunningServiceInfo;

import java.util.List;

/**
 * Six methods here (forceStopPackage, checkPackagePermission, startActivityForIntent,
 * startService, killPackage, killApplicationProcess) declare no RemoteException. Through a Proxy
 * they can still throw one at runtime, because the proxy rethrows the checked exception unchecked
 * instead of wrapping it.
 */
public interface IActivityManager extends IInterface {
    /**
     * On the wire the arguments go as package name, process name, then user id. A null AppConfig
     * returns as a single 0 int; a non-null one returns as 1 followed by its parcel.
     */
    AppConfig getAppConfig(String packageName, String processName, int userId) throws RemoteException;

    /**
     * This call returns nothing, but the proxy still waits for the reply and reads its exception
     * header, so a failure on the serving side reaches the caller.
     */
    void forceStopPackage(String packageName, String reason, int userId);

    /**
     * The boolean crosses the wire as an int. The stub writes 1 for true and 0 for false, and the
     * proxy treats any nonzero value as true.
     */
    boolean checkPackagePermission(String packageName, String permissionName, int userId);

    /**
     * Here the intent is written before the user id, the reverse of startActivity. Each side has
     * to keep its own order.
     */
    void startActivityForIntent(Intent intent, int userId);

    /**
     * The user id is the first value after the interface token. resultTo travels as a binder
     * reference through writeStrongBinder, and the presence-flag scheme lets both intent and
     * options be null.
     */
    int startActivity(int userId, Intent intent, String resolvedType, IBinder resultTo, String resultWho, int requestCode, int startFlags, Bundle options) throws RemoteException;

    /**
     * A null intents or resolvedTypes array comes back out as null, because the typed-array and
     * string-array encodings write a length of -1 for null.
     */
    int startActivities(int userId, Intent[] intents, String[] resolvedTypes, IBinder resultTo, Bundle options) throws RemoteException;

    /**
     * The connection is sent as its binder. The stub rebuilds an IServiceConnection from it with
     * IServiceConnection.Stub.asInterface, so calls made on it go back to the process that passed
     * it in.
     */
    Intent startBindService(Intent service, IServiceConnection conn, String resolvedType, int userId) throws RemoteException;

    /**
     * The proxy calls conn.asBinder() with no null check, so conn must be non-null when this is
     * called through a Proxy.
     */
    void unbindService(IServiceConnection conn, int userId) throws RemoteException;

    /**
     * A null ComponentName result travels as a 0 flag and is decoded back to null on the calling
     * side.
     */
    ComponentName startService(Intent service, String resolvedType, int userId);

    /**
     * The int result is passed through unchanged. Through a Proxy, service must be non-null,
     * because it is parcelled under a fixed presence flag of 1.
     */
    int stopService(Intent service, String resolvedType, int userId) throws RemoteException;

    /**
     * Wire order is component, binder, userId, trimMemoryLevel. Through a Proxy, component must be
     * non-null.
     */
    void publishService(ComponentName component, IBinder binder, int userId, int trimMemoryLevel) throws RemoteException;

    /**
     * The binder result uses writeStrongBinder and readStrongBinder directly, so a null result
     * round-trips as null without a flag int.
     */
    IBinder peekService(Intent service, String resolvedType, int userId) throws RemoteException;

    /**
     * isForeground is encoded as 1 or 0. The int result is returned exactly as the implementation
     * produced it.
     */
    int setProcessForeground(IBinder token, boolean isForeground, int userId) throws RemoteException;

    /**
     * Each token-based query (uid, calling package, app name, activity) sends the token binder
     * first and the user id second, and the stub reads them in that order.
     */
    int getUidForToken(IBinder token, int userId) throws RemoteException;

    /**
     * Both String-returning token queries use writeString and readString, which carry null as
     * null.
     */
    String getCallingPackageName(IBinder token, int userId) throws RemoteException;

    String getAppNameForToken(IBinder token, int userId) throws RemoteException;

    /**
     * Unlike the String queries, the ComponentName result here needs the 1/0 presence flag to
     * express null.
     */
    ComponentName getActivityForToken(IBinder token, int userId) throws RemoteException;

    /**
     * The lookup key is the process name alone, plus the user id. A null result travels as a 0
     * flag.
     */
    RunningAppProcessInfo getRunningAppProcess(String processName, int userId) throws RemoteException;

    RunningServiceInfo getRunningService(String processName, int userId) throws RemoteException;

    /**
     * maxNum is written before processName. The list is sent with writeTypedList and rebuilt with
     * createTypedArrayList, which turns a null list back into null.
     */
    List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum, String processName, int userId) throws RemoteException;

    /**
     * Both the input and the result intent use the 1/0 presence flag, so null is accepted in
     * either direction.
     */
    Intent resolveIntent(Intent intent, String resolvedType, int userId) throws RemoteException;

    /**
     * Through a Proxy, service must be non-null, because the presence flag is always written as 1.
     * The resolved result may be null.
     */
    ComponentName resolveComponent(ComponentName service, int userId) throws RemoteException;

    /**
     * finishActivity, activityResumed and activityIdle carry only the activity token and, unlike
     * most calls here, no user id.
     */
    void finishActivity(IBinder token) throws RemoteException;

    void activityResumed(IBinder token) throws RemoteException;

    void activityIdle(IBinder token) throws RemoteException;

    /**
     * Sends the token and then the user id. It has no result, but the call still waits for the
     * reply header.
     */
    void setActivityStopped(IBinder token, int userId) throws RemoteException;

    /**
     * asFresh is a plain int, not a boolean, and sits between resolvedType and the intents array.
     * flags and userId follow in that order.
     */
    void sendIntentsToActivity(IBinder token, String resolvedType, int asFresh, Intent[] intents, int flags, int userId) throws RemoteException;

    /**
     * who may be null. Through a Proxy, how must be non-null, since it is written under a fixed
     * presence flag of 1.
     */
    void sendActivityResult(Intent who, PendingResultData how, int userId) throws RemoteException;

    /**
     * Through a Proxy, providerInfo must be non-null. The result is a raw binder that comes back
     * as null if the implementation returns null.
     */
    IBinder acquireProvider(ProviderInfo providerInfo) throws RemoteException;

    void releaseProvider(IBinder providerToken) throws RemoteException;

    /**
     * resultData may be null; it then crosses as a 0 flag and arrives as null.
     */
    void publishResult(PendingResultData data) throws RemoteException;

    /**
     * userId comes first, then stubToken, then activityToken. Both tokens are binders, so swapping
     * them would parse without error; only the position tells them apart.
     */
    void linkActivityToken(int userId, IBinder stubToken, IBinder activityToken) throws RemoteException;

    /**
     * Carries only the package name, with no user id, unlike forceStopPackage.
     */
    void killPackage(String packageName);

    void killApplicationProcess(String processName, int userId);

    /**
     * Serving-side base class. Implementations are reached directly when asInterface finds this
     * object in the same process, or through onTransact when the call comes from another process.
     */
    public static abstract class Stub extends Binder implements IActivityManager {
        /**
         * This token is written first into every request and checked by enforceInterface. It is
         * also the reply to INTERFACE_TRANSACTION. Both sides must use the identical string or
         * every call is rejected.
         */
        private static final String DESCRIPTOR = "com.zenvolix.lib.system.server.am.IFActivityManagerService";
        /**
         * Passed as the flags argument of transact. 0 is an ordinary two-way call rather than
         * one-way, so every proxy method blocks until the reply is filled in.
         */
        public static final int DEFAULT_CODE = 0x0;
        /**
         * Each code must equal the literal case label in onTransact; for example 0xc is 12, the
         * case that calls acquireProvider. The codes run without gaps from 1 to 0x22 (34), one per
         * interface method.
         */
        static final int TRANSACTION_acquireProvider = 0xc;
        static final int TRANSACTION_activityIdle = 0x12;
        static final int TRANSACTION_activityResumed = 0x14;
        static final int TRANSACTION_checkPackagePermission = 0x3;
        static final int TRANSACTION_finishActivity = 0x13;
        static final int TRANSACTION_forceStopPackage = 0x2;
        static final int TRANSACTION_getAppConfig = 0x1;
        static final int TRANSACTION_getRunningService = 0x17;
        static final int TRANSACTION_getRunningTasks = 0x10;
        static final int TRANSACTION_linkActivityToken = 0x11;
        static final int TRANSACTION_peekService = 0xe;
        static final int TRANSACTION_publishService = 0xb;
        static final int TRANSACTION_resolveIntent = 0xd;
        static final int TRANSACTION_setProcessForeground = 0xf;
        static final int TRANSACTION_startActivities = 0x6;
        static final int TRANSACTION_startActivity = 0x5;
        static final int TRANSACTION_startActivityForIntent = 0x4;
        static final int TRANSACTION_startService = 0x9;
        static final int TRANSACTION_stopService = 0xa;
        static final int TRANSACTION_unbindService = 0x8;
        static final int TRANSACTION_startBindService = 0x7;
        static final int TRANSACTION_publishResult = 0x19;
        static final int TRANSACTION_releaseProvider = 0x15;
        static final int TRANSACTION_sendActivityResult = 0x18;
        static final int TRANSACTION_getRunningAppProcess = 0x16;
        static final int TRANSACTION_setActivityStopped = 0x1d;
        static final int TRANSACTION_sendIntentsToActivity = 0x1c;
        /**
         * 0x21 is 33, the killPackage case. A new method needs a code not already used by a case
         * label, or it would be dispatched to the wrong method.
         */
        static final int TRANSACTION_killPackage = 0x21;
        static final int TRANSACTION_resolveComponent = 0x20;
        static final int TRANSACTION_getActivityForToken = 0x1b;
        static final int TRANSACTION_getAppNameForToken = 0x1a;
        static final int TRANSACTION_killApplicationProcess = 0x22;
        static final int TRANSACTION_getCallingPackageName = 0x1e;
        static final int TRANSACTION_getUidForToken = 0x1f;

        /**
         * attachInterface records this object under DESCRIPTOR. That lets queryLocalInterface in
         * asInterface hand back the object itself to callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Chooses between direct and marshalled calls for a given binder. Callers should use this
         * rather than constructing a Proxy themselves, so that same-process calls skip parceling.
         */
        public static IActivityManager asInterface(IBinder obj) {
            // A null binder gives a null interface rather than a Proxy whose calls would fail on
            // first use.
            if (obj == null) {
                return null;
            }
            // When the binder is a Stub in this process, queryLocalInterface returns it, and calls
            // then go straight to the implementation with no Parcel involved.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IActivityManager) {
                return (IActivityManager) iin;
            }
            // For a remote binder, a new Proxy is created on each call to asInterface. Every
            // method on it then goes through transact.
            return new Proxy(obj);
        }

        /**
         * Reads the arguments for each code in exactly the order the matching Proxy method wrote
         * them. It then calls the implementation on this object and writes the no-exception header
         * followed by any result. Every known case returns true, which tells Binder the code was
         * handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION skips the switch and is answered with the descriptor at the
            // end of the method.
            if (code != INTERFACE_TRANSACTION) {
                // Case labels are decimal forms of the hexadecimal TRANSACTION_ constants; for
                // example case 34 is TRANSACTION_killApplicationProcess, 0x22.
                switch (code) {
                    default:
                        // Codes not listed go to Binder.onTransact, which handles Binder's own
                        // system codes and returns false for anything else.
                        return super.onTransact(code, data, reply, flags);
                    case 34: {
                        // enforceInterface consumes the token the proxy wrote first and throws
                        // SecurityException if it differs from DESCRIPTOR. It has to come before
                        // any argument read, or the reads would start at the token.
                        data.enforceInterface(DESCRIPTOR);
                        String processName = data.readString();
                        int userId = data.readInt();
                        this.killApplicationProcess(processName, userId);
                        // writeNoException runs only after the implementation returns normally. If
                        // killApplicationProcess throws, this header is never written and the
                        // exception leaves onTransact.
                        reply.writeNoException();
                        return true;
                    }
                    case 33: {
                        data.enforceInterface(DESCRIPTOR);
                        String packageName = data.readString();
                        this.killPackage(packageName);
                        reply.writeNoException();
                        return true;
                    }
                    case 32: {
                        data.enforceInterface(DESCRIPTOR);
                        ComponentName component;
                        // A leading int of 0 means the caller sent null. Any nonzero value means a
                        // ComponentName parcel follows at the current read position.
                        if (data.readInt() != 0) {
                            component = ComponentName.CREATOR.createFromParcel(data);
                        } else {
                            component = null;
                        }
                        int userId = data.readInt();
                        ComponentName resolved = this.resolveComponent(component, userId);
                        reply.writeNoException();
                        if (resolved != null) {
                            reply.writeInt(1);
                            // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking this as
                            // a return value. The proxy writes its arguments with flag 0.
                            resolved.writeToParcel(reply, 1);
                        } else {
                            // The 0 flag is how null travels back. The proxy reads it and returns
                            // null without reading further.
                            reply.writeInt(0x0);
                        }
                        return true;
                    }
                    case 31: {
                        data.enforceInterface(DESCRIPTOR);
                        // readStrongBinder gives the implementation a binder with the same
                        // identity the caller holds, which is what lets a token act as a lookup
                        // key across processes.
                        IBinder token = data.readStrongBinder();
                        int userId = data.readInt();
                        int uid = this.getUidForToken(token, userId);
                        reply.writeNoException();
                        reply.writeInt(uid);
                        return true;
                    }
                    case 30: {
                        data.enforceInterface(DESCRIPTOR);
                        IBinder token = data.readStrongBinder();
                        int userId = data.readInt();
                        String packageName = this.getCallingPackageName(token, userId);
                        reply.writeNoException();
                        // writeString accepts null, so a missing package name needs no separate
                        // presence flag.
                        reply.writeString(packageName);
                        return true;
                    }
                    case 29: {
                        data.enforceInterface(DESCRIPTOR);
                        IBinder token = data.readStrongBinder();
                        int userId = data.readInt();
                        this.setActivityStopped(token, userId);
                        reply.writeNoException();
                        return true;
                    }
                    case 28: {
                        data.enforceInterface(DESCRIPTOR);
                        IBinder token = data.readStrongBinder();
                        String resolvedType = data.readString();
                        // asFresh reaches the implementation as the exact int the caller passed;
                        // nothing here narrows it to 0 or 1.
                        int asFresh = data.readInt();
                        // createTypedArray returns null when the proxy wrote a null array (length
                        // -1), so intents may be null here.
                        Intent[] intents = data.createTypedArray(Intent.CREATOR);
                        int intentFlags = data.readInt();
                        int userId = data.readInt();
                        this.sendIntentsToActivity(token, resolvedType, asFresh, intents, intentFlags, userId);
                        reply.writeNoException();
                        return true;
                    }
                    case 27: {
                        data.enforceInterface(DESCRIPTOR);
                        IBinder token = data.readStrongBinder();
                        int userId = data.readInt();
                        ComponentName activity = this.getActivityForToken(token, userId);
                        reply.writeNoException();
                        if (activity != null) {
                            reply.writeInt(1);
                            activity.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0x0);
                        }
                        return true;
                    }
                    case 26: {
                        data.enforceInterface(DESCRIPTOR);
                        IBinder token = data.readStrongBinder();
                        int userId = data.readInt();
                        String appName = this.getAppNameForToken(token, userId);
                        reply.writeNoException();
                        reply.writeString(appName);
                        return true;
                    }
                    case 25: {
                        data.enforceInterface(DESCRIPTOR);
                        PendingResultData resultData;
                        if (data.readInt() != 0) {
                            // PendingResultData is rebuilt through its CREATOR only when the flag
                            // is nonzero. A 0 flag gives publishResult a null argument.
                            resultData = PendingResultData.CREATOR.createFromParcel(data);
                        } else {
                            resultData = null;
                        }
                        this.publishResult(resultData);
                        reply.writeNoException();
                        return true;
                    }
                    case 24: {
                        data.enforceInterface(DESCRIPTOR);
                        Intent who;
                        // Two flagged parcelables are read one after the other. Each flag must be
                        // consumed right before its body, or the second read would begin in the
                        // middle of the first object.
                        if (data.readInt() != 0) {
                            who = Intent.CREATOR.createFromParcel(data);
                        } else {
                            who = null;
                        }
                        PendingResultData how;
                        if (data.readInt() != 0) {
                            how = PendingResultData.CREATOR.createFromParcel(data);
                        } else {
                            how = null;
                        }
                        // userId is read after both parcelables, matching sendActivityResult's
                        // write order.
                        int userId = data.readInt();
                        this.sendActivityResult(who, how, userId);
                        reply.writeNoException();
                        return true;
                    }
                    case 23: {
                        data.enforceInterface(DESCRIPTOR);
                        String processName = data.readString();
                        int userId = data.readInt();
                        // Looked up by process name and user id. A null result becomes a 0 flag so
                        // the proxy can return null.
                        RunningServiceInfo serviceInfo = this.getRunningService(processName, userId);
                        reply.writeNoException();
                        if (serviceInfo != null) {
                            reply.writeInt(1);
                            serviceInfo.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0x0);
                        }
                        return true;
                    }
                    case 22: {
                        data.enforceInterface(DESCRIPTOR);
                        String processName = data.readString();
                        int userId = data.readInt();
                        RunningAppProcessInfo processInfo = this.getRunningAppProcess(processName, userId);
                        reply.writeNoException();
                        if (processInfo != null) {
                            reply.writeInt(1);
                            processInfo.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0x0);
                        }
                        return true;
                    }
                    case 21: {
                        data.enforceInterface(DESCRIPTOR);
                        // Only the provider token is read; releaseProvider carries no user id.
                        IBinder providerToken = data.readStrongBinder();
                        this.releaseProvider(providerToken);
                        reply.writeNoException();
                        return true;
                    }
                    case 20: {
                        data.enforceInterface(DESCRIPTOR);
                        IBinder token = data.readStrongBinder();
                        this.activityResumed(token);
                        reply.writeNoException();
                        return true;
                    }
                    case 19: {
                        data.enforceInterface(DESCRIPTOR);
                        IBinder token = data.readStrongBinder();
                        this.finishActivity(token);
                        reply.writeNoException();
                        return true;
                    }
                    case 18: {
                        data.enforceInterface(DESCRIPTOR);
                        IBinder token = data.readStrongBinder();
                        this.activityIdle(token);
                        reply.writeNoException();
                        return true;
                    }
                    case 17: {
                        data.enforceInterface(DESCRIPTOR);
                        int userId = data.readInt();
                        // userId is read before the two binders, mirroring linkActivityToken. The
                        // stub and activity tokens are distinguished only by the order they are
                        // read.
                        IBinder stubToken = data.readStrongBinder();
                        IBinder activityToken = data.readStrongBinder();
                        this.linkActivityToken(userId, stubToken, activityToken);
                        reply.writeNoException();
                        return true;
                    }
                    case 16: {
                        data.enforceInterface(DESCRIPTOR);
                        int maxNum = data.readInt();
                        String processName = data.readString();
                        int userId = data.readInt();
                        List<ActivityManager.RunningTaskInfo> tasks = this.getRunningTasks(maxNum, processName, userId);
                        reply.writeNoException();
                        // writeTypedList writes -1 for a null list, otherwise the count followed
                        // by each element. The proxy's createTypedArrayList undoes exactly this.
                        reply.writeTypedList(tasks);
                        return true;
                    }
                    case 15: {
                        data.enforceInterface(DESCRIPTOR);
                        IBinder token = data.readStrongBinder();
                        // The proxy writes 1 or 0 for the boolean, and any nonzero value is
                        // decoded as true.
                        boolean isForeground = data.readInt() != 0;
                        int userId = data.readInt();
                        int result = this.setProcessForeground(token, isForeground, userId);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case 14: {
                        data.enforceInterface(DESCRIPTOR);
                        Intent service;
                        if (data.readInt() != 0) {
                            service = Intent.CREATOR.createFromParcel(data);
                        } else {
                            service = null;
                        }
                        String resolvedType = data.readString();
                        int userId = data.readInt();
                        IBinder binder = this.peekService(service, resolvedType, userId);
                        reply.writeNoException();
                        // writeStrongBinder accepts null, so no presence flag is needed for the
                        // binder result.
                        reply.writeStrongBinder(binder);
                        return true;
                    }
                    case 13: {
                        data.enforceInterface(DESCRIPTOR);
                        Intent intent;
                        if (data.readInt() != 0) {
                            intent = Intent.CREATOR.createFromParcel(data);
                        } else {
                            intent = null;
                        }
                        String resolvedType = data.readString();
                        int userId = data.readInt();
                        Intent resolved = this.resolveIntent(intent, resolvedType, userId);
                        reply.writeNoException();
                        if (resolved != null) {
                            reply.writeInt(1);
                            resolved.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0x0);
                        }
                        return true;
                    }
                    case 12: {
                        data.enforceInterface(DESCRIPTOR);
                        ProviderInfo providerInfo;
                        // providerInfo is rebuilt with the platform ProviderInfo.CREATOR when the
                        // flag is nonzero. The acquired provider binder is then sent back directly
                        // with writeStrongBinder.
                        if (data.readInt() != 0) {
                            providerInfo = ProviderInfo.CREATOR.createFromParcel(data);
                        } else {
                            providerInfo = null;
                        }
                        IBinder provider = this.acquireProvider(providerInfo);
                        reply.writeNoException();
                        reply.writeStrongBinder(provider);
                        return true;
                    }
                    case 11: {
                        data.enforceInterface(DESCRIPTOR);
                        ComponentName component;
                        if (data.readInt() != 0) {
                            component = ComponentName.CREATOR.createFromParcel(data);
                        } else {
                            component = null;
                        }
                        // After the flagged ComponentName come the service binder, userId and
                        // trimMemoryLevel, in the order publishService writes them.
                        IBinder binder = data.readStrongBinder();
                        int userId = data.readInt();
                        int trimMemoryLevel = data.readInt();
                        this.publishService(component, binder, userId, trimMemoryLevel);
                        reply.writeNoException();
                        return true;
                    }
                    case 10: {
                        data.enforceInterface(DESCRIPTOR);
                        Intent service;
                        if (data.readInt() != 0) {
                            service = Intent.CREATOR.createFromParcel(data);
                        } else {
                            service = null;
                        }
                        String resolvedType = data.readString();
                        int userId = data.readInt();
                        int result = this.stopService(service, resolvedType, userId);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case 9: {
                        data.enforceInterface(DESCRIPTOR);
                        Intent service;
                        if (data.readInt() != 0) {
                            service = Intent.CREATOR.createFromParcel(data);
                        } else {
                            service = null;
                        }
                        String resolvedType = data.readString();
                        int userId = data.readInt();
                        ComponentName started = this.startService(service, resolvedType, userId);
                        reply.writeNoException();
                        if (started != null) {
                            reply.writeInt(1);
                            started.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0x0);
                        }
                        return true;
                    }
                    case 8: {
                        data.enforceInterface(DESCRIPTOR);
                        // Rewraps the received binder. For a caller in another process this yields
                        // an IServiceConnection proxy whose calls go back over Binder. A null
                        // binder yields null.
                        IServiceConnection conn = IServiceConnection.Stub.asInterface(data.readStrongBinder());
                        int userId = data.readInt();
                        this.unbindService(conn, userId);
                        reply.writeNoException();
                        return true;
                    }
                    case 7: {
                        data.enforceInterface(DESCRIPTOR);
                        Intent service;
                        if (data.readInt() != 0) {
                            service = Intent.CREATOR.createFromParcel(data);
                        } else {
                            service = null;
                        }
                        // The connection binder is read after the flagged intent and before
                        // resolvedType, matching the proxy's write order.
                        IServiceConnection conn = IServiceConnection.Stub.asInterface(data.readStrongBinder());
                        String resolvedType = data.readString();
                        int userId = data.readInt();
                        Intent result = this.startBindService(service, conn, resolvedType, userId);
                        reply.writeNoException();
                        if (result != null) {
                            reply.writeInt(1);
                            result.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0x0);
                        }
                        return true;
                    }
                    case 6: {
                        data.enforceInterface(DESCRIPTOR);
                        // userId comes first here, then the intents array, the resolved types,
                        // resultTo, and finally the flagged options Bundle.
                        int userId = data.readInt();
                        Intent[] intents = data.createTypedArray(Intent.CREATOR);
                        String[] resolvedTypes = data.createStringArray();
                        IBinder resultTo = data.readStrongBinder();
                        Bundle options;
                        if (data.readInt() != 0) {
                            options = Bundle.CREATOR.createFromParcel(data);
                        } else {
                            options = null;
                        }
                        int result = this.startActivities(userId, intents, resolvedTypes, resultTo, options);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case 5: {
                        data.enforceInterface(DESCRIPTOR);
                        // Read order is userId, flagged intent, resolvedType, resultTo, resultWho,
                        // requestCode, startFlags, then the flagged options. All eight must stay
                        // aligned with the proxy.
                        int userId = data.readInt();
                        Intent intent;
                        if (data.readInt() != 0) {
                            intent = Intent.CREATOR.createFromParcel(data);
                        } else {
                            intent = null;
                        }
                        String resolvedType = data.readString();
                        IBinder resultTo = data.readStrongBinder();
                        String resultWho = data.readString();
                        int requestCode = data.readInt();
                        int startFlags = data.readInt();
                        Bundle options;
                        if (data.readInt() != 0) {
                            options = Bundle.CREATOR.createFromParcel(data);
                        } else {
                            options = null;
                        }
                        int result = this.startActivity(userId, intent, resolvedType, resultTo, resultWho, requestCode, startFlags, options);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case 4: {
                        data.enforceInterface(DESCRIPTOR);
                        Intent intent;
                        if (data.readInt() != 0) {
                            intent = Intent.CREATOR.createFromParcel(data);
                        } else {
                            intent = null;
                        }
                        int userId = data.readInt();
                        this.startActivityForIntent(intent, userId);
                        reply.writeNoException();
                        return true;
                    }
                    case 3: {
                        data.enforceInterface(DESCRIPTOR);
                        String packageName = data.readString();
                        String permissionName = data.readString();
                        int userId = data.readInt();
                        // The boolean is turned into 1 or 0 before it is written, and the proxy's
                        // nonzero check turns it back.
                        int granted = this.checkPackagePermission(packageName, permissionName, userId) ? 1 : 0;
                        reply.writeNoException();
                        reply.writeInt(granted);
                        return true;
                    }
                    case 2: {
                        data.enforceInterface(DESCRIPTOR);
                        String packageName = data.readString();
                        String reason = data.readString();
                        int userId = data.readInt();
                        this.forceStopPackage(packageName, reason, userId);
                        reply.writeNoException();
                        return true;
                    }
                    case 1: {
                        data.enforceInterface(DESCRIPTOR);
                        String packageName = data.readString();
                        String processName = data.readString();
                        int userId = data.readInt();
                        // Package name, process name and user id are read in the order the proxy
                        // writes them. A null config is answered with a 0 flag below.
                        AppConfig config = this.getAppConfig(packageName, processName, userId);
                        reply.writeNoException();
                        if (config != null) {
                            reply.writeInt(1);
                            config.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0x0);
                        }
                        return true;
                    }
                }
            }
            // Reply to INTERFACE_TRANSACTION: the descriptor string on its own, with no exception
            // header in front of it.
            reply.writeString(DESCRIPTOR);
            return true;
        }

        /**
         * The Stub is its own binder, so passing it over Binder hands out a reference to this
         * object.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side of the interface. Each method obtains two pooled Parcels, writes the token
         * and arguments, makes a blocking transact with its TRANSACTION_ code, calls
         * readException, reads the result, and recycles both Parcels in finally.
         */
        public static class Proxy implements IActivityManager {

            /**
             * Every call is sent through this binder. The field is public and not final, so
             * assigning it redirects all later calls from this Proxy.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Returns the remote binder, not this Proxy, so passing the Proxy over Binder again
             * forwards the original service reference.
             */
            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public AppConfig getAppConfig(String packageName, String processName, int userId) throws RemoteException {
                // Both Parcels come from a pool. The finally block returns them even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                AppConfig result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(processName);
                    data.writeInt(userId);
                    // Blocks until the serving side's onTransact has run and written the reply,
                    // because DEFAULT_CODE is 0 rather than the one-way flag.
                    this.remote.transact(TRANSACTION_getAppConfig, data, reply, DEFAULT_CODE);
                    // This must be read before any result. It consumes the header from
                    // writeNoException and throws here if the serving side reported an exception.
                    reply.readException();
                    // Mirrors the stub's 1/0 flag: 0 means the implementation returned null, and
                    // nothing more is read.
                    if (reply.readInt() != 0) {
                        result = (AppConfig) AppConfig.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    // The reply is recycled before data, and only after the result has been read;
                    // reading from reply after recycle is not allowed.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void forceStopPackage(String packageName, String reason, int userId) {
                // The outer try lets the checked RemoteException from transact leave a method that
                // does not declare it. sneakyThrow rethrows the same exception object, so callers
                // can still catch RemoteException.
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    try {
                        // This literal must match DESCRIPTOR exactly, because enforceInterface on
                        // the serving side compares the two.
                        data.writeInterfaceToken("com.zenvolix.lib.system.server.am.IFActivityManagerService");
                        data.writeString(packageName);
                        data.writeString(reason);
                        data.writeInt(userId);
                        this.remote.transact(TRANSACTION_forceStopPackage, data, reply, DEFAULT_CODE);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable e) {
                    // sneakyThrow never returns. The throw keyword is there only so the compiler's
                    // flow analysis sees the method end here.
                    throw sneakyThrow(e);
                }
            }

            @Override
            public boolean checkPackagePermission(String packageName, String permissionName, int userId) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    boolean result;
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeString(packageName);
                        data.writeString(permissionName);
                        data.writeInt(userId);
                        this.remote.transact(TRANSACTION_checkPackagePermission, data, reply, DEFAULT_CODE);
                        reply.readException();
                        // Any nonzero int counts as true, which matches the stub writing 1 for
                        // granted.
                        result = reply.readInt() != 0;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }

                    return result;
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void startActivityForIntent(Intent intent, int userId) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        // A null intent is sent as a lone 0 int, which case 4 in onTransact turns
                        // back into null.
                        if (intent != null) {
                            data.writeInt(1);
                            intent.writeToParcel(data, 0x0);
                        } else {
                            data.writeInt(0);
                        }

                        data.writeInt(userId);
                        this.remote.transact(TRANSACTION_startActivityForIntent, data, reply, DEFAULT_CODE);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public int startActivity(int userId, Intent intent, String resolvedType, IBinder resultTo, String resultWho, int requestCode, int startFlags, Bundle options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // userId is written before the intent here, which differs from
                    // startActivityForIntent and must match case 5's read order.
                    data.writeInt(userId);
                    if (intent != null) {
                        data.writeInt(1);
                        // Flag 0 marks an ordinary argument write, as opposed to the return-value
                        // flag the stub uses.
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    data.writeString(resolvedType);
                    // resultTo may be null; writeStrongBinder handles null without a presence
                    // flag.
                    data.writeStrongBinder(resultTo);
                    data.writeString(resultWho);
                    data.writeInt(requestCode);
                    data.writeInt(startFlags);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.remote.transact(TRANSACTION_startActivity, data, reply, DEFAULT_CODE);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public int startActivities(int userId, Intent[] intents, String[] resolvedTypes, IBinder resultTo, Bundle options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    // writeTypedArray writes -1 for a null array and otherwise the length followed
                    // by each element with its own presence flag.
                    data.writeTypedArray(intents, 0);
                    data.writeStringArray(resolvedTypes);
                    data.writeStrongBinder(resultTo);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.remote.transact(TRANSACTION_startActivities, data, reply, DEFAULT_CODE);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public Intent startBindService(Intent service, IServiceConnection conn, String resolvedType, int userId) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Intent result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The presence flag is fixed at 1 and service is written without a null check,
                    // so a non-null service is a precondition of this method.
                    data.writeInt(1);
                    service.writeToParcel(data, 0x0);

                    IBinder connBinder;
                    // A null conn is sent as a null binder, and the stub's
                    // IServiceConnection.Stub.asInterface then passes null to the implementation.
                    if (conn != null) {
                        connBinder = conn.asBinder();
                    } else {
                        connBinder = null;
                    }

                    data.writeStrongBinder(connBinder);
                    data.writeString(resolvedType);
                    data.writeInt(userId);
                    this.remote.transact(TRANSACTION_startBindService, data, reply, DEFAULT_CODE);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = (Intent) Intent.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void unbindService(IServiceConnection conn, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // conn.asBinder() is called directly, so a non-null conn is required here.
                    data.writeStrongBinder(conn.asBinder());
                    data.writeInt(userId);
                    this.remote.transact(TRANSACTION_unbindService, data, reply, DEFAULT_CODE);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public ComponentName startService(Intent service, String resolvedType, int userId) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    ComponentName result;
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        // Here service may be null and then crosses as a 0 flag.
                        if (service != null) {
                            data.writeInt(1);
                            service.writeToParcel(data, 0x0);
                        } else {
                            data.writeInt(0);
                        }

                        data.writeString(resolvedType);
                        data.writeInt(userId);
                        this.remote.transact(TRANSACTION_startService, data, reply, DEFAULT_CODE);
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = (ComponentName) ComponentName.CREATOR.createFromParcel(reply);
                        } else {
                            result = null;
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }

                    return result;
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public int stopService(Intent service, String resolvedType, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The flag is fixed at 1, so a non-null service is required for stopService
                    // through this proxy.
                    data.writeInt(1);
                    service.writeToParcel(data, 0);

                    data.writeString(resolvedType);
                    data.writeInt(userId);
                    this.remote.transact(TRANSACTION_stopService, data, reply, DEFAULT_CODE);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void publishService(ComponentName component, IBinder binder, int userId, int trimMemoryLevel) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // component is written with a fixed flag of 1, so it must be non-null when
                    // this is called.
                    data.writeInt(1);
                    component.writeToParcel(data, 0);

                    data.writeStrongBinder(binder);
                    data.writeInt(userId);
                    data.writeInt(trimMemoryLevel);
                    this.remote.transact(TRANSACTION_publishService, data, reply, DEFAULT_CODE);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public IBinder peekService(Intent service, String resolvedType, int userId) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // service is written with a fixed flag of 1, so a non-null intent is required.
                    data.writeInt(1);
                    service.writeToParcel(data, 0x0);

                    data.writeString(resolvedType);
                    data.writeInt(userId);
                    this.remote.transact(TRANSACTION_peekService, data, reply, DEFAULT_CODE);
                    reply.readException();
                    // The binder comes back without a flag. A null result arrives as null from
                    // readStrongBinder.
                    result = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public int setProcessForeground(IBinder token, boolean isForeground, int userId) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    // Encodes the boolean as 1 or 0; case 15 decodes any nonzero value as true.
                    data.writeInt(isForeground ? 1 : 0);
                    data.writeInt(userId);
                    this.remote.transact(TRANSACTION_setProcessForeground, data, reply, DEFAULT_CODE);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public int getUidForToken(IBinder token, int userId) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The token is written as a strong binder so the serving side can match it by
                    // identity. userId follows it.
                    data.writeStrongBinder(token);
                    data.writeInt(userId);
                    this.remote.transact(TRANSACTION_getUidForToken, data, reply, DEFAULT_CODE);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public String getCallingPackageName(IBinder token, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    data.writeInt(userId);
                    this.remote.transact(TRANSACTION_getCallingPackageName, data, reply, DEFAULT_CODE);
                    reply.readException();
                    // readString returns null when the serving side wrote null, so callers should
                    // expect a possible null.
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public String getAppNameForToken(IBinder token, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    data.writeInt(userId);
                    this.remote.transact(TRANSACTION_getAppNameForToken, data, reply, DEFAULT_CODE);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public ComponentName getActivityForToken(IBinder token, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                ComponentName result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    data.writeInt(userId);
                    this.remote.transact(TRANSACTION_getActivityForToken, data, reply, DEFAULT_CODE);
                    reply.readException();
                    // A 0 flag means the serving side found no ComponentName for this token.
                    if (reply.readInt() != 0) {
                        result = (ComponentName) ComponentName.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public RunningAppProcessInfo getRunningAppProcess(String processName, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                RunningAppProcessInfo result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(processName);
                    data.writeInt(userId);
                    this.remote.transact(TRANSACTION_getRunningAppProcess, data, reply, DEFAULT_CODE);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        // The AppConfig-style 1/0 flag applies here too: only a nonzero flag is
                        // followed by a RunningAppProcessInfo parcel.
                        result = (RunningAppProcessInfo) RunningAppProcessInfo.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public RunningServiceInfo getRunningService(String processName, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                RunningServiceInfo result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(processName);
                    data.writeInt(userId);
                    this.remote.transact(TRANSACTION_getRunningService, data, reply, DEFAULT_CODE);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = (RunningServiceInfo) RunningServiceInfo.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum, String processName, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                List<ActivityManager.RunningTaskInfo> result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Order is maxNum, processName, userId, matching case 16.
                    data.writeInt(maxNum);
                    data.writeString(processName);
                    data.writeInt(userId);
                    this.remote.transact(TRANSACTION_getRunningTasks, data, reply, DEFAULT_CODE);
                    reply.readException();
                    // createTypedArrayList returns null when the stub wrote -1 for a null list, so
                    // the result may be null as well as empty.
                    result = reply.createTypedArrayList(ActivityManager.RunningTaskInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public Intent resolveIntent(Intent intent, String resolvedType, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Intent result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Unlike resolveComponent, a null intent is permitted here and travels as a 0
                    // flag.
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    data.writeString(resolvedType);
                    data.writeInt(userId);
                    this.remote.transact(TRANSACTION_resolveIntent, data, reply, DEFAULT_CODE);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = (Intent) Intent.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public ComponentName resolveComponent(ComponentName service, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                ComponentName result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The flag is fixed at 1 and service is written directly, so a non-null
                    // ComponentName is required.
                    data.writeInt(1);
                    service.writeToParcel(data, 0);
                    data.writeInt(userId);
                    this.remote.transact(TRANSACTION_resolveComponent, data, reply, DEFAULT_CODE);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = (ComponentName) ComponentName.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void finishActivity(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, with no user id, matching case 19.
                    data.writeStrongBinder(token);
                    this.remote.transact(TRANSACTION_finishActivity, data, reply, DEFAULT_CODE);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void activityResumed(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    this.remote.transact(TRANSACTION_activityResumed, data, reply, DEFAULT_CODE);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void activityIdle(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    this.remote.transact(TRANSACTION_activityIdle, data, reply, DEFAULT_CODE);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void setActivityStopped(IBinder token, int userId) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The token comes first and then userId, matching case 29.
                    data.writeStrongBinder(token);
                    data.writeInt(userId);
                    this.remote.transact(TRANSACTION_setActivityStopped, data, reply, DEFAULT_CODE);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void sendIntentsToActivity(IBinder token, String resolvedType, int asFresh, Intent[] intents, int flags, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    data.writeString(resolvedType);
                    // asFresh is written as a raw int immediately after resolvedType and before
                    // the intents array.
                    data.writeInt(asFresh);
                    // A null intents array is sent as length -1 and arrives as null through
                    // createTypedArray.
                    data.writeTypedArray(intents, 0);
                    data.writeInt(flags);
                    data.writeInt(userId);
                    this.remote.transact(TRANSACTION_sendIntentsToActivity, data, reply, DEFAULT_CODE);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void sendActivityResult(Intent who, PendingResultData how, int userId) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // who may be null and then crosses as a 0 flag.
                    if (who != null) {
                        data.writeInt(1);
                        who.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // how is written under a fixed flag of 1 with no null check, so a non-null
                    // PendingResultData is required.
                    data.writeInt(1);
                    how.writeToParcel(data, 0);

                    data.writeInt(userId);
                    this.remote.transact(TRANSACTION_sendActivityResult, data, reply, DEFAULT_CODE);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public IBinder acquireProvider(ProviderInfo providerInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder result;
                try {
                    // This literal must match DESCRIPTOR exactly; enforceInterface on the serving
                    // side compares them.
                    data.writeInterfaceToken("com.zenvolix.lib.system.server.am.IFActivityManagerService");
                    // providerInfo is written under a fixed flag of 1, so it must be non-null.
                    data.writeInt(1);
                    providerInfo.writeToParcel(data, 0x0);
                    this.remote.transact(TRANSACTION_acquireProvider, data, reply, DEFAULT_CODE);
                    reply.readException();
                    result = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void releaseProvider(IBinder providerToken) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the provider binder is sent, with no user id, matching case 21.
                    data.writeStrongBinder(providerToken);
                    this.remote.transact(TRANSACTION_releaseProvider, data, reply, DEFAULT_CODE);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void publishResult(PendingResultData resultData) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Null resultData is accepted and sent as a 0 flag, which case 25 turns back
                    // into null.
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.remote.transact(TRANSACTION_publishResult, data, reply, DEFAULT_CODE);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void linkActivityToken(int userId, IBinder stubToken, IBinder activityToken) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // userId is written first, then stubToken, then activityToken. Both tokens are
                    // binders, so only this order tells them apart on the serving side.
                    data.writeInt(userId);
                    data.writeStrongBinder(stubToken);
                    data.writeStrongBinder(activityToken);
                    this.remote.transact(TRANSACTION_linkActivityToken, data, reply, DEFAULT_CODE);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void killPackage(String packageName) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        // Only the package name is sent; case 33 reads nothing else.
                        data.writeString(packageName);
                        this.remote.transact(TRANSACTION_killPackage, data, reply, DEFAULT_CODE);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void killApplicationProcess(String processName, int userId) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        // processName is written before userId, matching case 34.
                        data.writeString(processName);
                        data.writeInt(userId);
                        this.remote.transact(TRANSACTION_killApplicationProcess, data, reply, DEFAULT_CODE);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            // Rethrows any throwable (including checked RemoteException) without declaring it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is erased at compile time, so no check runs and the original
                // throwable is thrown as is. The RuntimeException return type exists only so
                // callers can write throw sneakyThrow(e).
                throw (T) thrown;
            }
        }
    }
}

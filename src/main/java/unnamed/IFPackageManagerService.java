/*
 * Defines a Binder IPC contract for a package-manager service and implements both ends of its wire
 * protocol. Callers get an implementation through Stub.asInterface: inside the service's own
 * process that is the Stub subclass itself, and elsewhere it is a Proxy. The Proxy marshals each
 * call into a Parcel that holds the interface token, then the arguments in a fixed order, and
 * sends it under a numeric transaction code. Stub.onTransact checks the token, reads the same
 * fields in the same order, calls the concrete implementation and writes a no-exception header
 * followed by the result. Nullable objects travel behind an int marker (1 present, 0 absent),
 * booleans as 1 or 0 and lists as typed lists, so for any method the proxy's writes and the stub's
 * reads must change together.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zenvolix.lib.common.pm.InstallOption;
import com.zenvolix.lib.common.pm.InstallResult;
import com.zenvolix.lib.common.pm.InstalledPackage;
import com.zenvolix.lib.system.server.pm.FPackage;
import com.zenvolix.lib.system.server.pm.FPackageSettings;

import java.util.List;

/**
 * Every method here is reached either by a direct local call or through a Binder transaction. The
 * methods declared without throws RemoteException are still remote calls in the Proxy, which
 * rethrows transport failures unchecked through sneakyThrow.
 */
public interface IFPackageManagerService extends IInterface {
    ApplicationInfo getApplicationInfo(String pkg, int flags, int userId) ;
    PackageInfo getPackageInfo(String pkg, int flags, int userId) ;
    void forceStopPackage(String pkg) ;
    void setPackageEnabled(String pkg, boolean enable, int userId) ;
    void clearUserData(int userId) throws RemoteException ;
    List<ProviderInfo> queryContentProviders(String processName, int uid, int flags, int userId) throws RemoteException ;
    List<ResolveInfo> queryIntentReceivers(Intent intent, int flags, int userId) ;
    void deletePackageCache(String packageName, int userId) ;
    List<InstalledPackage> getInstalledPackages(int userId) ;
    ProviderInfo getProviderInfo(ComponentName componentName, int flags, int userId) throws RemoteException ;
    int getPackageUid(String packageName, int userId) throws RemoteException ;
    InstallResult installPackage(String packagePath, InstallOption option, int userId) throws RemoteException ;
    /**
     * Returns one int, not an array: the stub writes it with writeInt and the proxy reads it back
     * with readInt, with no null marker in between.
     */
    int getPackageGids(String packageName, int userId) throws RemoteException ;
    void deleteApplicationCacheFiles(String packageName, int userId) throws RemoteException ;
    boolean isPackageAvailable(String packageName, int userId) throws RemoteException ;
    boolean isPackageInstalled(String packageName) throws RemoteException ;
    ActivityInfo getActivityInfo(ComponentName componentName, int flags, int userId) throws RemoteException ;
    ResolveInfo resolveActivity(Intent intent, int flags, String resolvedType, int userId) ;
    void setApplicationEnabled(String packageName, int userId) ;
    ResolveInfo resolveIntent(Intent intent, int flags, String resolvedType, int userId) ;
    ActivityInfo getReceiverInfo(ComponentName componentName, int flags, int userId) throws RemoteException ;
    ProviderInfo resolveContentProvider(String authority, int flags, int userId) throws RemoteException ;
    boolean isSafeMode() ;
    String[] getPackagesForUid(int uid, int userId) throws RemoteException ;
    /**
     * In the remote case the receiver works on an object that FPackage.CREATOR builds from the
     * parcel. A local call made through asInterface passes the caller's own instance.
     */
    void addPackage(FPackage fpkg) throws RemoteException ;
    ResolveInfo resolveReceiver(Intent intent, String resolvedType, int flags, int userId) throws RemoteException ;
    FPackageSettings getPackageSettings(String pkg) throws RemoteException ;
    List<ResolveInfo> queryIntentActivities(Intent intent, int flags, String resolvedType, int userId) ;
    void clearPackageData(String packageName, int userId) ;
    List<ApplicationInfo> getInstalledApplications(int flags, int userId) throws RemoteException ;
    ServiceInfo getServiceInfo(ComponentName componentName, int flags, int userId) throws RemoteException ;
    int getPackageUserId(String packageName) ;
    void systemReady() ;
    void deletePackage(String packageName) throws RemoteException ;
    List<ResolveInfo> queryIntentServices(Intent intent, int flags, String resolvedType, int userId) throws RemoteException ;
    List<PackageInfo> getInstalledPackageInfos(int flags, int userId) throws RemoteException ;

    /**
     * Server-side base: a concrete service extends Stub, implements the interface methods and is
     * handed out as its own Binder. Incoming transactions arrive in onTransact, which dispatches
     * on the code to the abstract methods.
     */
    public static abstract class Stub extends Binder implements IFPackageManagerService {
        /**
         * Interface token that the proxy writes first into every request and that enforceInterface
         * checks in each stub case. It is also the key for attachInterface and
         * queryLocalInterface, so changing it affects both the token check and local lookup, and
         * peers built with the old value stop matching.
         */
        private static final String DESCRIPTOR = "com.zenvolix.lib.system.server.pm.IFPackageManagerService";
        /**
         * Serves as the int 0 on the wire, meaning an absent object or false. NO_ERROR + 1, which
         * is 1, marks a present object or true, and it is also passed as the writeToParcel flags
         * value, which equals Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
         */
        public static final int NO_ERROR = 0;
        /**
         * Transaction codes run from 1 to 36 with no repeats. Proxy and stub must agree on each
         * one, and none may collide with framework-reserved codes such as INTERFACE_TRANSACTION,
         * which the switch handles separately.
         */
        static final int TRANSACTION_addPackage = 32;
        static final int TRANSACTION_clearPackageData = 22;
        static final int TRANSACTION_clearUserData = 24;
        static final int TRANSACTION_deleteApplicationCacheFiles = 21;
        static final int TRANSACTION_deletePackage = 19;
        static final int TRANSACTION_deletePackageCache = 18;
        static final int TRANSACTION_forceStopPackage = 34;
        static final int TRANSACTION_getActivityInfo = 8;
        static final int TRANSACTION_getApplicationInfo = 5;
        static final int TRANSACTION_getInstalledApplications = 11;
        static final int TRANSACTION_getInstalledPackageInfos = 12;
        static final int TRANSACTION_getInstalledPackages = 26;
        static final int TRANSACTION_getPackageGids = 29;
        static final int TRANSACTION_getPackageInfo = 6;
        static final int TRANSACTION_getPackageSettings = 31;
        static final int TRANSACTION_getPackageUid = 28;
        static final int TRANSACTION_getPackageUserId = 30;
        static final int TRANSACTION_getPackagesForUid = 27;
        static final int TRANSACTION_getProviderInfo = 10;
        static final int TRANSACTION_getReceiverInfo = 9;
        static final int TRANSACTION_getServiceInfo = 7;
        static final int TRANSACTION_installPackage = 17;
        static final int TRANSACTION_isPackageAvailable = 25;
        static final int TRANSACTION_isPackageInstalled = 36;
        static final int TRANSACTION_isSafeMode = 35;
        static final int TRANSACTION_queryContentProviders = 16;
        static final int TRANSACTION_queryIntentActivities = 13;
        static final int TRANSACTION_queryIntentReceivers = 15;
        static final int TRANSACTION_queryIntentServices = 14;
        static final int TRANSACTION_resolveActivity = 2;
        static final int TRANSACTION_resolveContentProvider = 3;
        static final int TRANSACTION_resolveIntent = 1;
        static final int TRANSACTION_resolveReceiver = 4;
        static final int TRANSACTION_setApplicationEnabled = 20;
        static final int TRANSACTION_setPackageEnabled = 33;
        static final int TRANSACTION_systemReady = 23;

        @Override
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when the Binder is used in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a raw IBinder into the interface. A null input gives null, and a Binder owned by
         * this process gives the stub itself, so calls skip parceling. Anything else, such as a
         * Binder from another process, is wrapped in a new Proxy.
         */
        public static IFPackageManagerService asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
            // The instanceof test covers a local interface registered under the same descriptor by
            // a class that does not implement this interface. Such an object is reached through a
            // Proxy instead of being cast.
            if (iin == null || !(iin instanceof IFPackageManagerService)) {
                return new Proxy(obj);
            }
            return (IFPackageManagerService) iin;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Request layout: intent marker and Intent, flags, resolvedType, userId. Example:
                // a null intent from the proxy arrives as marker 0, so intent stays null and the
                // next readInt correctly yields the flags.
                case TRANSACTION_resolveIntent: {
                    ResolveInfo result ;
                    data.enforceInterface(DESCRIPTOR);
                    // The marker int must be consumed whether or not an Intent follows. Reading
                    // the Intent without reading the marker first would shift every later field by
                    // one int.
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    int infoFlags = data.readInt();
                    String resolvedType = data.readString();
                    int userId = data.readInt();
                    result = resolveIntent(intent, infoFlags, resolvedType, userId);
                    reply.writeNoException();
                    // After the header the reply holds 1 followed by the ResolveInfo, or only 0
                    // when the implementation returned null. The proxy mirrors this and returns
                    // null when it reads 0.
                    if (result != null) {
                        reply.writeInt(NO_ERROR + 1);
                        result.writeToParcel(reply, NO_ERROR + 1);
                    } else {
                        reply.writeInt(NO_ERROR);
                    }
                    return true;
                }
                // Same wire layout as resolveIntent: intent marker, flags, resolvedType, userId.
                // Only the code differs, and that routes the request to resolveActivity.
                case TRANSACTION_resolveActivity: {
                    ResolveInfo result ;
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    int infoFlags = data.readInt();
                    String resolvedType = data.readString();
                    int userId = data.readInt();
                    result = resolveActivity(intent, infoFlags, resolvedType, userId);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(NO_ERROR + 1);
                        result.writeToParcel(reply, NO_ERROR + 1);
                    } else {
                        reply.writeInt(NO_ERROR);
                    }
                    return true;
                }
                // The authority travels as a plain string with no marker. A null authority passes
                // through writeString and readString as null.
                case TRANSACTION_resolveContentProvider: {
                    ProviderInfo result ;
                    data.enforceInterface(DESCRIPTOR);
                    String authority = data.readString();
                    int infoFlags = data.readInt();
                    int userId = data.readInt();
                    result = resolveContentProvider(authority, infoFlags, userId);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(NO_ERROR + 1);
                        result.writeToParcel(reply, NO_ERROR + 1);
                    } else {
                        reply.writeInt(NO_ERROR);
                    }
                    return true;
                }
                // Unlike resolveIntent and resolveActivity, this request puts resolvedType before
                // flags. The proxy's resolveReceiver writes in the same order, so both sides must
                // change together.
                case TRANSACTION_resolveReceiver: {
                    ResolveInfo result ;
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    String resolvedType = data.readString();
                    int infoFlags = data.readInt();
                    int userId = data.readInt();
                    result = resolveReceiver(intent, resolvedType, infoFlags, userId);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(NO_ERROR + 1);
                        result.writeToParcel(reply, NO_ERROR + 1);
                    } else {
                        reply.writeInt(NO_ERROR);
                    }
                    return true;
                }
                // Lookup by package name: string, flags, userId, with the usual 1/0 marker in
                // front of the returned ApplicationInfo.
                case TRANSACTION_getApplicationInfo: {
                    ApplicationInfo result ;
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int infoFlags = data.readInt();
                    int userId = data.readInt();
                    result = getApplicationInfo(packageName, infoFlags, userId);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(NO_ERROR + 1);
                        result.writeToParcel(reply, NO_ERROR + 1);
                    } else {
                        reply.writeInt(NO_ERROR);
                    }
                    return true;
                }
                // Same request layout as getApplicationInfo. The PackageInfo result uses the same
                // marker scheme.
                case TRANSACTION_getPackageInfo: {
                    PackageInfo result ;
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int infoFlags = data.readInt();
                    int userId = data.readInt();
                    result = getPackageInfo(packageName, infoFlags, userId);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(NO_ERROR + 1);
                        result.writeToParcel(reply, NO_ERROR + 1);
                    } else {
                        reply.writeInt(NO_ERROR);
                    }
                    return true;
                }
                // The component lookups for service, activity, receiver and provider share one
                // layout: component marker and ComponentName, flags, userId. This side accepts
                // marker 0 and passes a null component on to the implementation.
                case TRANSACTION_getServiceInfo: {
                    ServiceInfo result ;
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName component = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    int infoFlags = data.readInt();
                    int userId = data.readInt();
                    result = getServiceInfo(component, infoFlags, userId);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(NO_ERROR + 1);
                        result.writeToParcel(reply, NO_ERROR + 1);
                    } else {
                        reply.writeInt(NO_ERROR);
                    }
                    return true;
                }
                case TRANSACTION_getActivityInfo: {
                    ActivityInfo result ;
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName component = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    int infoFlags = data.readInt();
                    int userId = data.readInt();
                    result = getActivityInfo(component, infoFlags, userId);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(NO_ERROR + 1);
                        result.writeToParcel(reply, NO_ERROR + 1);
                    } else {
                        reply.writeInt(NO_ERROR);
                    }
                    return true;
                }
                // Receivers are described by ActivityInfo, so this case reads and writes
                // ActivityInfo for its result, exactly as getActivityInfo does.
                case TRANSACTION_getReceiverInfo: {
                    ActivityInfo result ;
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName component = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    int infoFlags = data.readInt();
                    int userId = data.readInt();
                    result = getReceiverInfo(component, infoFlags, userId);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(NO_ERROR + 1);
                        result.writeToParcel(reply, NO_ERROR + 1);
                    } else {
                        reply.writeInt(NO_ERROR);
                    }
                    return true;
                }
                case TRANSACTION_getProviderInfo: {
                    ProviderInfo result ;
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName component = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    int infoFlags = data.readInt();
                    int userId = data.readInt();
                    result = getProviderInfo(component, infoFlags, userId);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(NO_ERROR + 1);
                        result.writeToParcel(reply, NO_ERROR + 1);
                    } else {
                        reply.writeInt(NO_ERROR);
                    }
                    return true;
                }
                // List results have no separate marker. writeTypedList writes a count, -1 for a
                // null list, followed by each element, and the proxy rebuilds the list with
                // createTypedArrayList, which gives null back for -1.
                case TRANSACTION_getInstalledApplications: {
                    List<ApplicationInfo> result;
                    data.enforceInterface(DESCRIPTOR);
                    int infoFlags = data.readInt();
                    int userId = data.readInt();
                    result = getInstalledApplications(infoFlags, userId);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                // Same list encoding as getInstalledApplications, with PackageInfo elements.
                case TRANSACTION_getInstalledPackageInfos: {
                    List<PackageInfo> result;
                    data.enforceInterface(DESCRIPTOR);
                    int infoFlags = data.readInt();
                    int userId = data.readInt();
                    result = getInstalledPackageInfos(infoFlags, userId);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                // Request layout matches resolveIntent. Because the result is a typed list, an
                // empty match set (count 0) and a null return (count -1) stay distinguishable to
                // the caller.
                case TRANSACTION_queryIntentActivities: {
                    List<ResolveInfo> result;
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    int infoFlags = data.readInt();
                    String resolvedType = data.readString();
                    int userId = data.readInt();
                    result = queryIntentActivities(intent, infoFlags, resolvedType, userId);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_queryIntentServices: {
                    List<ResolveInfo> result;
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    int infoFlags = data.readInt();
                    String resolvedType = data.readString();
                    int userId = data.readInt();
                    result = queryIntentServices(intent, infoFlags, resolvedType, userId);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                // This query has no resolvedType field: only the intent marker, flags and userId
                // are read, so its proxy must not write one.
                case TRANSACTION_queryIntentReceivers: {
                    List<ResolveInfo> result;
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    int infoFlags = data.readInt();
                    int userId = data.readInt();
                    result = queryIntentReceivers(intent, infoFlags, userId);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                // The result goes back as a typed list of ProviderInfo, so a null list and an
                // empty one arrive differently at the proxy.
                case TRANSACTION_queryContentProviders: {
                    List<ProviderInfo> result;
                    data.enforceInterface(DESCRIPTOR);
                    // The four fields are read as name, uid, flags, userId, and passed to the
                    // interface's i, j and k in that order.
                    String processName = data.readString();
                    int uid = data.readInt();
                    int infoFlags = data.readInt();
                    int userId = data.readInt();
                    result = queryContentProviders(processName, uid, infoFlags, userId);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                // Request layout: path string, option marker and InstallOption, then an int passed
                // as userId. The InstallResult comes back behind the same 1/0 marker as other
                // single-object results.
                case TRANSACTION_installPackage: {
                    InstallResult result ;
                    data.enforceInterface(DESCRIPTOR);
                    String packagePath = data.readString();
                    InstallOption option = data.readInt() != 0 ? InstallOption.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    result = installPackage(packagePath, option, userId);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(NO_ERROR + 1);
                        result.writeToParcel(reply, NO_ERROR + 1);
                    } else {
                        reply.writeInt(NO_ERROR);
                    }
                    return true;
                }
                // In void operations the reply holds only the no-exception header, which the proxy
                // consumes with readException.
                case TRANSACTION_deletePackageCache: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    deletePackageCache(packageName, userId);
                    reply.writeNoException();
                    return true;
                }
                // Takes only the package name. Unlike deletePackageCache, no userId is read.
                case TRANSACTION_deletePackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    deletePackage(packageName);
                    reply.writeNoException();
                    return true;
                }
                // Reads a package name and userId. No enabled flag is sent, which sets it apart
                // from setPackageEnabled.
                case TRANSACTION_setApplicationEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    setApplicationEnabled(packageName, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteApplicationCacheFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    deleteApplicationCacheFiles(packageName, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearPackageData: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    clearPackageData(packageName, userId);
                    reply.writeNoException();
                    return true;
                }
                // This case has no braces because it declares no locals. Nothing follows the token
                // in the request.
                case TRANSACTION_systemReady:
                    data.enforceInterface(DESCRIPTOR);
                    systemReady();
                    reply.writeNoException();
                    return true;
                // The only argument is the userId; no package name is sent.
                case TRANSACTION_clearUserData: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    clearUserData(userId);
                    reply.writeNoException();
                    return true;
                }
                // Booleans travel as int 1 or 0. For example, a true result is written as 1, and
                // the proxy turns any nonzero value back into true.
                case TRANSACTION_isPackageAvailable: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    boolean result = isPackageAvailable(packageName, userId);
                    reply.writeNoException();
                    reply.writeInt(result ? NO_ERROR + 1 : NO_ERROR);
                    return true;
                }
                // InstalledPackage elements are written with writeTypedList and read on the proxy
                // side through InstalledPackage.CREATOR.
                case TRANSACTION_getInstalledPackages: {
                    List<InstalledPackage> result;
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    result = getInstalledPackages(userId);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                // writeStringArray encodes a null array differently from an empty one, and the
                // proxy's createStringArray reverses that encoding.
                case TRANSACTION_getPackagesForUid: {
                    data.enforceInterface(DESCRIPTOR);
                    int uid = data.readInt();
                    int userId = data.readInt();
                    String[] result = getPackagesForUid(uid, userId);
                    reply.writeNoException();
                    reply.writeStringArray(result);
                    return true;
                }
                // Plain int results are written with no marker, so null cannot be signalled. Any
                // sentinel value is up to the implementation.
                case TRANSACTION_getPackageUid: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    int result = getPackageUid(packageName, userId);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getPackageGids: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    int result = getPackageGids(packageName, userId);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Only the package name is sent, and the returned int is written as is.
                case TRANSACTION_getPackageUserId: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int result = getPackageUserId(packageName);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // FPackageSettings follows the single-object pattern: marker 1 and writeToParcel,
                // or marker 0 for null.
                case TRANSACTION_getPackageSettings: {
                    FPackageSettings result ;
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    result = getPackageSettings(packageName);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(NO_ERROR + 1);
                        result.writeToParcel(reply, NO_ERROR + 1);
                    } else {
                        reply.writeInt(NO_ERROR);
                    }
                    return true;
                }
                // The FPackage argument is rebuilt from the parcel when its marker is nonzero and
                // passed as null otherwise. The reply carries only the header.
                case TRANSACTION_addPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    FPackage fPackage = data.readInt() != 0 ? FPackage.CREATOR.createFromParcel(data) : null;
                    addPackage(fPackage);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPackageEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    // Any nonzero int counts as enabled, which matches the proxy writing 1 for
                    // true and 0 for false.
                    boolean enable = data.readInt() != 0;
                    int userId = data.readInt();
                    setPackageEnabled(packageName, enable, userId);
                    reply.writeNoException();
                    return true;
                }
                // Takes only the package name, with no userId.
                case TRANSACTION_forceStopPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    forceStopPackage(packageName);
                    reply.writeNoException();
                    return true;
                }
                // No arguments follow the token, and the result is a 1/0 int.
                case TRANSACTION_isSafeMode: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isSafeMode();
                    reply.writeNoException();
                    reply.writeInt(result ? NO_ERROR + 1 : NO_ERROR);
                    return true;
                }
                // A check by package name only, using the same 1/0 boolean encoding as
                // isPackageAvailable.
                case TRANSACTION_isPackageInstalled: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    boolean result = isPackageInstalled(packageName);
                    reply.writeNoException();
                    reply.writeInt(result ? NO_ERROR + 1 : NO_ERROR);
                    return true;
                }
                // IBinder.INTERFACE_TRANSACTION
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query with the token string and no
                    // header, which lets a client holding only the IBinder identify the service.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Binder.onTransact handles the framework's own codes and returns false for
                    // any code it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation. Each method fills a request Parcel in the field order its
         * stub case reads, sends it with a blocking transact (flags 0), reads the reply and
         * recycles both parcels. Each method that the interface declares without throws
         * RemoteException wraps its body in catch Throwable and rethrows through sneakyThrow, so
         * Binder failures still reach the caller as exceptions.
         */
        public static class Proxy implements IFPackageManagerService {

            /**
             * The Binder passed to the constructor. Every call in this class transacts on it.
             */
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped Binder rather than the proxy, since that Binder is what
                // identifies the service across processes.
                return this.mRemote;
            }

            @Override // com.zenvolix.lib.system.server.pm.IFPackageManagerService
            public ApplicationInfo getApplicationInfo(String pkg, int flags, int userId) {
                Parcel _data;
                // The outer try only catches Throwable for sneakyThrow; the inner try/finally does
                // the parcel cleanup.
                try {
                    _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        // The token must come first, because the stub's enforceInterface reads it
                        // before any argument and rejects a mismatch with a SecurityException.
                        _data.writeInterfaceToken(Stub.DESCRIPTOR);
                        _data.writeString(pkg);
                        _data.writeInt(flags);
                        _data.writeInt(userId);
                        // Flags 0 makes this a two-way call that blocks until the service has
                        // written its reply.
                        if (!this.mRemote.transact(TRANSACTION_getApplicationInfo, _data, _reply, 0)) {
                            int i = Stub.NO_ERROR;
                        }
                        // Rethrows an exception the service reported in the reply header. This
                        // must happen before the marker is read, because the marker sits after the
                        // header.
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            return ApplicationInfo.CREATOR.createFromParcel(_reply);
                        }
                        return null;
                    } finally {
                        // The return expression is evaluated before finally runs, so the
                        // ApplicationInfo is fully read before this parcel goes back to the pool.
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable t) {
                    // sneakyThrow always throws, so the throw keyword here only tells the compiler
                    // that the method cannot fall through. RemoteException thus leaves a method
                    // that does not declare it.
                    throw sneakyThrow(t);
                }
            }
            @Override // com.zenvolix.lib.system.server.pm.IFPackageManagerService
            public PackageInfo getPackageInfo(String pkg, int flags, int userId) {
                Parcel _data;
                try {
                    _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(Stub.DESCRIPTOR);
                        _data.writeString(pkg);
                        _data.writeInt(flags);
                        _data.writeInt(userId);
                        if (!this.mRemote.transact(TRANSACTION_getPackageInfo, _data, _reply, 0)) {
                            int i = Stub.NO_ERROR;
                        }
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            return PackageInfo.CREATOR.createFromParcel(_reply);
                        }
                        return null;
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }
            @Override // com.zenvolix.lib.system.server.pm.IFPackageManagerService
            public void forceStopPackage(String pkg) {
                Parcel _data;
                try {
                    _data =  Parcel.obtain();
                    Parcel _reply =  Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(Stub.DESCRIPTOR);
                        _data.writeString(pkg);
                        if (!this.mRemote.transact(TRANSACTION_forceStopPackage, _data, _reply, 0)) {
                            int i = Stub.NO_ERROR;
                        }
                        _reply.readException();
                        return;
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }
            @Override // com.zenvolix.lib.system.server.pm.IFPackageManagerService
            public void setPackageEnabled(String pkg, boolean enable, int userId) {
                Parcel _data;
                try {
                    _data =  Parcel.obtain();
                    Parcel _reply =  Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(Stub.DESCRIPTOR);
                        _data.writeString(pkg);
                        // Encodes the flag as 1 or 0. With enable == false the int written is 0,
                        // and the stub's readInt() != 0 turns it back into false.
                        int enabledValue = 1;
                        if (!enable) {
                            enabledValue = 0;
                        }
                        _data.writeInt(enabledValue);
                        _data.writeInt(userId);
                        if (!this.mRemote.transact(TRANSACTION_setPackageEnabled, _data, _reply, 0)) {
                            int i = Stub.NO_ERROR;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }
            @Override
            public void clearUserData(int userId) throws android.os.RemoteException {
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(userId);
                    if (!this.mRemote.transact(TRANSACTION_clearUserData, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<ProviderInfo> queryContentProviders(String processName, int uid, int flags, int userId) throws RemoteException {
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(processName);
                    _data.writeInt(uid);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    if (!this.mRemote.transact(TRANSACTION_queryContentProviders, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                    // A list written as null by the stub comes back null here, and an empty one
                    // comes back as an empty list.
                    return _reply.createTypedArrayList(ProviderInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<ResolveInfo> queryIntentReceivers(Intent intent, int flags, int userId) {
                Parcel _data;
                try {
                    _data =  Parcel.obtain();
                    Parcel _reply =  Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(Stub.DESCRIPTOR);
                        // The 1/0 marker lets a null intent cross the boundary. The stub reads the
                        // marker first and only then decides whether to unparcel an Intent.
                        if (intent != null) {
                            _data.writeInt(1);
                            intent.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }
                        _data.writeInt(flags);
                        _data.writeInt(userId);
                        if (!this.mRemote.transact(TRANSACTION_queryIntentReceivers, _data, _reply, 0)) {
                            int i = Stub.NO_ERROR;
                        }
                        _reply.readException();
                        return _reply.createTypedArrayList(ResolveInfo.CREATOR);
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            @Override
            public void deletePackageCache(String packageName, int userId) {
                Parcel _data;
                try {
                    _data =  Parcel.obtain();
                    Parcel _reply =  Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(Stub.DESCRIPTOR);
                        _data.writeString(packageName);
                        _data.writeInt(userId);
                        if (!this.mRemote.transact(TRANSACTION_deletePackageCache, _data, _reply, 0)) {
                            int i = Stub.NO_ERROR;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            @Override
            public List<InstalledPackage> getInstalledPackages(int userId) {
                Parcel _data;
                try {
                    _data =  Parcel.obtain();
                    Parcel _reply =  Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(Stub.DESCRIPTOR);
                        _data.writeInt(userId);
                        if (!this.mRemote.transact(TRANSACTION_getInstalledPackages, _data, _reply, 0)) {
                            int i = Stub.NO_ERROR;
                        }
                        _reply.readException();
                        return _reply.createTypedArrayList(InstalledPackage.CREATOR);
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            @Override
            public ProviderInfo getProviderInfo(ComponentName componentName, int flags, int userId) throws RemoteException {
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(1);
                    componentName.writeToParcel(_data, 0);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    if (!this.mRemote.transact(TRANSACTION_getProviderInfo, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        return ProviderInfo.CREATOR.createFromParcel(_reply);
                    }
                    return null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPackageUid(String packageName, int userId) throws RemoteException {
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    if (!this.mRemote.transact(TRANSACTION_getPackageUid, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public InstallResult installPackage(String path, InstallOption option, int flags) throws RemoteException {
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(path);
                    if (option != null) {
                        _data.writeInt(1);
                        option.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(flags);
                    if (!this.mRemote.transact(TRANSACTION_installPackage, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        return InstallResult.CREATOR.createFromParcel(_reply);
                    }
                    return null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPackageGids(String packageName, int userId) throws RemoteException {
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    if (!this.mRemote.transact(TRANSACTION_getPackageGids, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteApplicationCacheFiles(String packageName, int userId) throws RemoteException {
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    if (!this.mRemote.transact(TRANSACTION_deleteApplicationCacheFiles, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPackageAvailable(String packageName, int userId) throws RemoteException {
                // result starts false and becomes true only when the reply int is nonzero. If
                // readException throws, no value is returned at all.
                boolean result = false;
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    if (!this.mRemote.transact(TRANSACTION_isPackageAvailable, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPackageInstalled(String packageName) throws RemoteException {
                // Same boolean decoding as isPackageAvailable, but only the package name is sent.
                boolean result = false;
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    if (!this.mRemote.transact(TRANSACTION_isPackageInstalled, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ActivityInfo getActivityInfo(ComponentName componentName, int flags, int userId) throws RemoteException {
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(1);
                    componentName.writeToParcel(_data, 0);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    if (!this.mRemote.transact(TRANSACTION_getActivityInfo, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        return ActivityInfo.CREATOR.createFromParcel(_reply);
                    }
                    return null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ResolveInfo resolveActivity(Intent intent, int flags, String resolvedType, int userId) {
                Parcel _data;
                try {
                    _data =  Parcel.obtain();
                    Parcel _reply =  Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(Stub.DESCRIPTOR);
                        if (intent != null) {
                            _data.writeInt(1);
                            intent.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }
                        _data.writeInt(flags);
                        _data.writeString(resolvedType);
                        _data.writeInt(userId);
                        if (!this.mRemote.transact(TRANSACTION_resolveActivity, _data, _reply, 0)) {
                            int i = Stub.NO_ERROR;
                        }
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            return ResolveInfo.CREATOR.createFromParcel(_reply);
                        }
                        return null;
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            @Override
            public void setApplicationEnabled(String packageName, int userId) {
                Parcel _data;
                try {
                    _data =  Parcel.obtain();
                    Parcel _reply =  Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(Stub.DESCRIPTOR);
                        _data.writeString(packageName);
                        _data.writeInt(userId);
                        if (!this.mRemote.transact(TRANSACTION_setApplicationEnabled, _data, _reply, 0)) {
                            int i = Stub.NO_ERROR;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            @Override
            public ResolveInfo resolveIntent(Intent intent, int flags, String resolvedType, int userId) {
                Parcel _data;
                try {
                    _data =  Parcel.obtain();
                    Parcel _reply =  Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(Stub.DESCRIPTOR);
                        if (intent != null) {
                            _data.writeInt(1);
                            intent.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }
                        _data.writeInt(flags);
                        _data.writeString(resolvedType);
                        _data.writeInt(userId);
                        if (!this.mRemote.transact(TRANSACTION_resolveIntent, _data, _reply, 0)) {
                            int i = Stub.NO_ERROR;
                        }
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            return ResolveInfo.CREATOR.createFromParcel(_reply);
                        }
                        return null;
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            @Override
            public ActivityInfo getReceiverInfo(ComponentName component, int flags, int userId) throws RemoteException {
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(1);
                    component.writeToParcel(_data, 0);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    if (!this.mRemote.transact(TRANSACTION_getReceiverInfo, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        return ActivityInfo.CREATOR.createFromParcel(_reply);
                    }
                    return null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ProviderInfo resolveContentProvider(String name, int flags, int userId) throws RemoteException {
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    if (!this.mRemote.transact(TRANSACTION_resolveContentProvider, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        return ProviderInfo.CREATOR.createFromParcel(_reply);
                    }
                    return null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isSafeMode() {
                // Here the parcels are obtained inside the outer try, so a failure in
                // Parcel.obtain also goes through sneakyThrow. result stays false unless the reply
                // int is nonzero.
                boolean result = false;
                try {
                    Parcel _data =  Parcel.obtain();
                    Parcel _reply =  Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(Stub.DESCRIPTOR);
                        if (!this.mRemote.transact(TRANSACTION_isSafeMode, _data, _reply, 0)) {
                            int i = Stub.NO_ERROR;
                        }
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            @Override
            public String[] getPackagesForUid(int uid, int userId) throws RemoteException {
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeInt(userId);
                    if (!this.mRemote.transact(TRANSACTION_getPackagesForUid, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                    return _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addPackage(FPackage fPackage) throws RemoteException {
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (fPackage!= null) {
                        _data.writeInt(1);
                        fPackage.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_addPackage, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ResolveInfo resolveReceiver(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(1);
                    intent.writeToParcel(_data, 0);
                    _data.writeString(resolvedType);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    if (!this.mRemote.transact(TRANSACTION_resolveReceiver, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        return ResolveInfo.CREATOR.createFromParcel(_reply);
                    }
                    return null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public FPackageSettings getPackageSettings(String pkg) throws RemoteException {
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(pkg);
                    if (!this.mRemote.transact(TRANSACTION_getPackageSettings, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        return FPackageSettings.CREATOR.createFromParcel(_reply);
                    }
                    return null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<ResolveInfo> queryIntentActivities(Intent intent, int flags, String resolvedType, int userId) {
                Parcel _data;
                try {
                    _data =  Parcel.obtain();
                    Parcel _reply =  Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(Stub.DESCRIPTOR);
                        if (intent != null) {
                            _data.writeInt(1);
                            intent.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }
                        _data.writeInt(flags);
                        _data.writeString(resolvedType);
                        _data.writeInt(userId);
                        if (!this.mRemote.transact(TRANSACTION_queryIntentActivities, _data, _reply, 0)) {
                            int i = Stub.NO_ERROR;
                        }
                        _reply.readException();
                        return _reply.createTypedArrayList(ResolveInfo.CREATOR);
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            @Override
            public void clearPackageData(String packageName, int userId) {
                Parcel _data;
                try {
                    _data =  Parcel.obtain();
                    Parcel _reply =  Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(Stub.DESCRIPTOR);
                        _data.writeString(packageName);
                        _data.writeInt(userId);
                        if (!this.mRemote.transact(TRANSACTION_clearPackageData, _data, _reply, 0)) {
                            int i = Stub.NO_ERROR;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            @Override
            public List<ApplicationInfo> getInstalledApplications(int flags, int userId) throws RemoteException {
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    if (!this.mRemote.transact(TRANSACTION_getInstalledApplications, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                    return _reply.createTypedArrayList(ApplicationInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ServiceInfo getServiceInfo(ComponentName componentName, int flags, int userId) throws RemoteException {
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(1);
                    componentName.writeToParcel(_data, 0);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    if (!this.mRemote.transact(TRANSACTION_getServiceInfo, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        return ServiceInfo.CREATOR.createFromParcel(_reply);
                    }
                    return null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPackageUserId(String packageName) {
                try {
                    Parcel _data =  Parcel.obtain();
                    Parcel _reply =  Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(Stub.DESCRIPTOR);
                        _data.writeString(packageName);
                        if (!this.mRemote.transact(TRANSACTION_getPackageUserId, _data, _reply, 0)) {
                            int i = Stub.NO_ERROR;
                        }
                        _reply.readException();
                        return _reply.readInt();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            @Override
            public void systemReady() {
                try {
                    Parcel _data =  Parcel.obtain();
                    Parcel _reply =  Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(Stub.DESCRIPTOR);
                        if (!this.mRemote.transact(TRANSACTION_systemReady, _data, _reply, 0)) {
                            int i = Stub.NO_ERROR;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            @Override
            public void deletePackage(String packageName) throws RemoteException {
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    if (!this.mRemote.transact(TRANSACTION_deletePackage, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<ResolveInfo> queryIntentServices(Intent intent, int flags, String resolvedType, int userId) throws RemoteException {
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(flags);
                    _data.writeString(resolvedType);
                    _data.writeInt(userId);
                    if (!this.mRemote.transact(TRANSACTION_queryIntentServices, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                    return _reply.createTypedArrayList(ResolveInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<PackageInfo> getInstalledPackageInfos(int flags, int userId) throws RemoteException {
                Parcel _data =  Parcel.obtain();
                Parcel _reply =  Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    if (!this.mRemote.transact(TRANSACTION_getInstalledPackageInfos, _data, _reply, 0)) {
                        int i = Stub.NO_ERROR;
                    }
                    _reply.readException();
                    return _reply.createTypedArrayList(PackageInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            // Rethrows any throwable unchecked, so a RemoteException passes through methods that do not declare it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is erased at runtime, so it never fails. The declared
                // RuntimeException return type lets callers write throw sneakyThrow(t), which
                // tells the compiler that control does not continue.
                throw (T) thrown;
            }
        }
    }
}

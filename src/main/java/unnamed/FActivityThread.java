/*
 * A binder interface with thirteen operations: app thread lookup, startup and system-ready
 * signals, provider binders, receiver scheduling, service attach, bind, check, schedule, unbind
 * and finish, task id, and URI type lookup. Stub is the receiving end: it unpacks each numbered
 * transaction, calls the matching method and writes the reply. Proxy is the sending end: it writes
 * the same codes and argument layout. Both sides must agree on the descriptor, the transaction
 * numbers and the field order, including the int presence flag placed before each nullable
 * parcelable. asInterface picks between the local object and a Proxy.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Binder;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zenvolix.lib.FCore;
import com.zenvolix.lib.common.am.ReceiverData;
import com.zenvolix.mirror.android.app.ActivityThreadContext;

public interface FActivityThread extends IInterface {

    /**
     * Transaction 1. The returned binder goes back through writeStrongBinder.
     */
    IBinder getAppThread() throws RemoteException;

    /**
     * Transaction 2, with no arguments and no result.
     */
    void onStartup() throws RemoteException;

    /**
     * Transaction 3, with no arguments and no result.
     */
    void onSystemReady() throws RemoteException;

    /**
     * Transaction 4. On the receiving side, a 0 presence flag arrives as a null info.
     */
    IBinder getProvider(ProviderInfo info) throws RemoteException;

    /**
     * Transaction 5. The data is flagged like every other nullable parcelable.
     */
    void scheduleReceiver(ReceiverData data) throws RemoteException;

    /**
     * Transaction 6. The boolean result travels as an int, 1 for true and 0 for false.
     */
    boolean attachService(IBinder token, ServiceInfo serviceInfo, Intent intent) throws RemoteException;

    /**
     * Transaction 7. The token is sent first, then the flagged intent.
     */
    IBinder bindService(IBinder service, Intent intent) throws RemoteException;

    /**
     * Transaction 8. bindFlag and bindId follow the intent in that order, and the int result is
     * returned unchanged.
     */
    int checkService(IBinder service, Intent intent, int bindFlag, int bindId) throws RemoteException;

    /**
     * Transaction 9. Only the token is sent.
     */
    void finishService(IBinder service) throws RemoteException;

    /**
     * Transaction 10. The token is sent first, then the flagged intent.
     */
    void scheduleService(IBinder service, Intent intent) throws RemoteException;

    /**
     * Transaction 11. The boolean result is encoded as 1 or 0.
     */
    boolean unbindService(IBinder service, Intent intent) throws RemoteException;

    /**
     * Transaction 13. Code 12 has no method here; Stub handles it itself.
     */
    void setTaskId(int taskId) throws RemoteException;

    /**
     * Transaction 14. A null uri is sent as the flag 0 alone.
     */
    String getType(Uri uri) throws RemoteException;

    /**
     * The receiving end: subclasses implement the operations, and this class maps incoming codes
     * onto them.
     */
    abstract class Stub extends Binder implements FActivityThread {
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under the descriptor, so that queryLocalInterface with the
            // same string finds it in-process.
            this.attachInterface(this, "com.zenvolix.lib.system.server.IFActivityThread");
        }

        /**
         * Null gives null. A binder in this process is cast back to the interface, so calls skip
         * parceling. Any other binder is wrapped in a new Proxy.
         */
        public static FActivityThread asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.zenvolix.lib.system.server.IFActivityThread");
            if (iin instanceof FActivityThread) {
                return (FActivityThread) iin;
            }
            return new Proxy(obj);
        }

        /**
         * The stub is itself the binder it exposes.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each numbered case calls enforceInterface first, which throws a SecurityException
            // when the caller's token does not match, before any argument is read.
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query. It is answered with
                // the descriptor string and needs no token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.zenvolix.lib.system.server.IFActivityThread");
                    return true;
                }
                case 1: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFActivityThread");
                    IBinder binder = getAppThread();
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
                }
                case 2:
                    data.enforceInterface("com.zenvolix.lib.system.server.IFActivityThread");
                    onStartup();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.zenvolix.lib.system.server.IFActivityThread");
                    onSystemReady();
                    reply.writeNoException();
                    return true;
                case 4: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFActivityThread");
                    ProviderInfo providerInfo;
                    // A nullable parcelable is preceded by an int: nonzero means the object
                    // follows, and 0 means null. The same pattern is used by every case below and
                    // mirrored by the Proxy writers.
                    if (data.readInt() != 0) {
                        providerInfo = ProviderInfo.CREATOR.createFromParcel(data);
                    } else {
                        providerInfo = null;
                    }
                    IBinder provider = getProvider(providerInfo);
                    reply.writeNoException();
                    reply.writeStrongBinder(provider);
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFActivityThread");
                    ReceiverData receiverData;
                    if (data.readInt() != 0) {
                        receiverData = ReceiverData.CREATOR.createFromParcel(data);
                    } else {
                        receiverData = null;
                    }
                    scheduleReceiver(receiverData);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFActivityThread");
                    // Fields are read in the order Proxy writes them: token, then the flagged
                    // service info, then the flagged intent.
                    IBinder token = data.readStrongBinder();
                    ServiceInfo serviceInfo;
                    if (data.readInt() != 0) {
                        serviceInfo = ServiceInfo.CREATOR.createFromParcel(data);
                    } else {
                        serviceInfo = null;
                    }
                    Intent intent;
                    if (data.readInt() != 0) {
                        intent = Intent.CREATOR.createFromParcel(data);
                    } else {
                        intent = null;
                    }
                    Boolean flag = attachService(token, serviceInfo, intent);
                    reply.writeNoException();
                    // The result goes back as 1 or 0, and Proxy reads any nonzero value as true.
                    reply.writeInt(flag ? 1 : 0);
                    return true;
                }
                case 7: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFActivityThread");
                    IBinder token = data.readStrongBinder();
                    Intent intent;
                    if (data.readInt() != 0) {
                        intent = Intent.CREATOR.createFromParcel(data);
                    } else {
                        intent = null;
                    }
                    IBinder binder = bindService(token, intent);
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
                }
                case 8: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFActivityThread");
                    IBinder token = data.readStrongBinder();
                    Intent intent;
                    if (data.readInt() != 0) {
                        intent = Intent.CREATOR.createFromParcel(data);
                    } else {
                        intent = null;
                    }
                    // bindFlag and bindId are read after the intent, which matches the write order
                    // in checkService.
                    int bindFlag = data.readInt();
                    int bindId = data.readInt();
                    int result = checkService(token, intent, bindFlag, bindId);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 9: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFActivityThread");
                    IBinder token = data.readStrongBinder();
                    finishService(token);
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFActivityThread");
                    IBinder token = data.readStrongBinder();
                    Intent intent;
                    if (data.readInt() != 0) {
                        intent = Intent.CREATOR.createFromParcel(data);
                    } else {
                        intent = null;
                    }
                    scheduleService(token, intent);
                    reply.writeNoException();
                    return true;
                }
                case 11: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFActivityThread");
                    IBinder token = data.readStrongBinder();
                    Intent intent;
                    if (data.readInt() != 0) {
                        intent = Intent.CREATOR.createFromParcel(data);
                    } else {
                        intent = null;
                    }
                    Boolean flag = unbindService(token, intent);
                    reply.writeNoException();
                    reply.writeInt(flag ? 1 : 0);
                    return true;
                }
                case 12: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFActivityThread");
                    IBinder token = data.readStrongBinder();

                    // Code 12 maps to no abstract method. It carries a token and an optional
                    // Configuration, and it is handled inline here.
                    Configuration config = null;
                    if (data.readInt() != 0) {
                        config = Configuration.CREATOR.createFromParcel(data);
                    }
                    // With no configuration, or with no running service under the token, the call
                    // is only acknowledged with an empty reply.
                    if (config != null) {
                        // Deliver the configuration change to the running service and wait until it is handled
                        Service service = (Service) ((ActivityThreadContext) ActivityThreadHook.currentActivityThreadProxy.getValue()).mServices().get(token);
                        if (service != null) {
                            // block() holds this binder thread until the condition, which is
                            // handed to the posted task, is opened. The reply is written only
                            // after that happens, so the caller waits for the change to be
                            // processed.
                            ConditionVariable condition = new ConditionVariable();
                            EngineUtils.post(FCore.Companion.getContext(), new ServiceConfigTask(service, config, condition));
                            condition.block();
                        }
                    }
                    reply.writeNoException();
                    return true;
                }
                case 13: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFActivityThread");
                    int taskId = data.readInt();
                    setTaskId(taskId);
                    reply.writeNoException();
                    return true;
                }
                case 14: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFActivityThread");
                    Uri uri;
                    if (data.readInt() != 0) {
                        uri = Uri.CREATOR.createFromParcel(data);
                    } else {
                        uri = null;
                    }
                    String retString = getType(uri);
                    reply.writeNoException();
                    reply.writeString(retString);
                    return true;
                }
            }
            // Codes not listed above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }


        /**
         * The sending end. Each method obtains two pooled parcels, writes the token and the
         * arguments in the order Stub reads them, and makes a blocking two-way transact with flags
         * 0. Both parcels are recycled in finally, even when the call throws.
         */
        public static class Proxy implements FActivityThread {
            /**
             * The remote binder that every call is sent through; asBinder returns it.
             */
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public IBinder getProvider(ProviderInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenvolix.lib.system.server.IFActivityThread");
                    // The flag 1 is written unconditionally and writeToParcel is called on info,
                    // so info must be non-null here.
                    data.writeInt(1);
                    info.writeToParcel(data, 0);
                    boolean status = mRemote.transact(4, data, reply, 0);
                    // readException rethrows any exception the remote side wrote into the reply,
                    // before the result is read.
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder bindService(IBinder service, Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenvolix.lib.system.server.IFActivityThread");
                    data.writeStrongBinder(service);
                    // A null intent is sent as the flag 0 alone, which Stub turns back into null.
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean status = mRemote.transact(7, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int checkService(IBinder service, Intent intent, int bindFlag, int bindId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenvolix.lib.system.server.IFActivityThread");
                    data.writeStrongBinder(service);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Written after the intent, in the order Stub reads them for code 8.
                    data.writeInt(bindFlag);
                    data.writeInt(bindId);
                    boolean status = mRemote.transact(8, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean attachService(IBinder token, ServiceInfo serviceInfo, Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenvolix.lib.system.server.IFActivityThread");
                    data.writeStrongBinder(token);
                    if (serviceInfo != null) {
                        data.writeInt(1);
                        serviceInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean status = mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    // Any nonzero reply int counts as true.
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean unbindService(IBinder service, Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenvolix.lib.system.server.IFActivityThread");
                    data.writeStrongBinder(service);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean status = mRemote.transact(11, data, reply, 0);
                    reply.readException();
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTaskId(int taskId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenvolix.lib.system.server.IFActivityThread");
                    data.writeInt(taskId);
                    // Uses code 13. Code 12 is skipped because Stub handles it directly and Proxy
                    // never sends it.
                    boolean status = mRemote.transact(13, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSystemReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenvolix.lib.system.server.IFActivityThread");
                    boolean status = mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getType(Uri uri) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenvolix.lib.system.server.IFActivityThread");
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean status = mRemote.transact(14, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStartup() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenvolix.lib.system.server.IFActivityThread");
                    boolean status = mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getAppThread() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenvolix.lib.system.server.IFActivityThread");
                    boolean status = mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void scheduleService(IBinder service, Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenvolix.lib.system.server.IFActivityThread");
                    data.writeStrongBinder(service);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean status = mRemote.transact(10, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void finishService(IBinder service) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenvolix.lib.system.server.IFActivityThread");
                    data.writeStrongBinder(service);
                    boolean status = mRemote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void scheduleReceiver(ReceiverData receiverData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenvolix.lib.system.server.IFActivityThread");
                    // As in getProvider, the flag 1 is written unconditionally, so receiverData
                    // must be non-null.
                    data.writeInt(1);
                    receiverData.writeToParcel(data, 0);
                    boolean status = mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

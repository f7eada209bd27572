package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The engine's system monitor service ("system_monitor_manager"): callbacks (ISystemMonitor
 * binders) register with it and receive the notifications sent through it. Binder interface in
 * the shape AIDL generates.
 */
public interface SystemMonitorInterface extends IInterface {
    String DESCRIPTOR = "com.zenvolix.lib.system.server.IFSystemMonitorService";

    void registerCallback(IBinder binder) throws RemoteException;

    void notifyService(String serviceName, String description) throws RemoteException;

    abstract class Stub extends Binder implements SystemMonitorInterface {
        /**
         * The codes follow declaration order from FIRST_CALL_TRANSACTION, and Stub and Proxy must
         * agree. Reordering the methods breaks callers that use the other numbering.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_notifyService = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the descriptor query without enforceInterface, since this request
                // carries no interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback:
                    // Throws SecurityException when the caller's token is not DESCRIPTOR, so the
                    // method is never run for a mismatched interface.
                    data.enforceInterface(DESCRIPTOR);
                    registerCallback(data.readStrongBinder());
                    break;
                case TRANSACTION_notifyService:
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the Proxy's write order: serviceName, then description. Either
                    // string may be null.
                    notifyService(data.readString(), data.readString());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Marks success, so the Proxy's readException returns normally.
            reply.writeNoException();
            return true;
        }

        public static class Proxy implements SystemMonitorInterface {
            private final IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Takes ownership of data: both parcels are recycled here, even when transact throws,
             * and data must not be used afterwards.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make this a synchronous call that waits for the reply.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(IBinder binder) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeStrongBinder(binder);
                call(TRANSACTION_registerCallback, data);
            }

            @Override
            public void notifyService(String serviceName, String description) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(serviceName);
                data.writeString(description);
                call(TRANSACTION_notifyService, data);
            }
        }
    }
}

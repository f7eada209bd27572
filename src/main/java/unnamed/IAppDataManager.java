package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.zenvolix.lib.common.FMessageResult;

/**
 * The engine's app data service ("data_manager"): exports a clone's data to a zip file and imports
 * it back. Binder interface in the shape AIDL generates.
 */
public interface IAppDataManager extends IInterface {
    /**
     * Both ends must use this exact string, since enforceInterface checks the token against it.
     */
    String DESCRIPTOR = "com.zenvolix.lib.system.server.data.IFDataManagerService";

    FMessageResult exportAppData(int userId, String packageName, String outFile) throws RemoteException;

    FMessageResult importAppData(int userId, String inFile) throws RemoteException;

    abstract class Stub extends Binder implements IAppDataManager {
        /**
         * These codes are the wire contract; both ends must agree on them.
         */
        static final int TRANSACTION_exportAppData = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_importAppData = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            FMessageResult result;
            switch (code) {
                // Answers a query for the interface descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_exportAppData:
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the order Proxy writes: userId, packageName, outFile.
                    result = exportAppData(data.readInt(), data.readString(), data.readString());
                    break;
                case TRANSACTION_importAppData:
                    data.enforceInterface(DESCRIPTOR);
                    result = importAppData(data.readInt(), data.readString());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Reply layout: the exception header, then 1 and the result, or 0 for null. Proxy.call
            // reads it back the same way.
            reply.writeNoException();
            if (result != null) {
                reply.writeInt(1);
                result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
            return true;
        }

        public static class Proxy implements IAppDataManager {
            private final IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Recycles data as well as reply, so callers must not touch data afterwards.
             */
            private FMessageResult call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make a two-way call that blocks until the reply arrives.
                    // readException rethrows a remote failure.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? FMessageResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public FMessageResult exportAppData(int userId, String packageName, String outFile) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(userId);
                data.writeString(packageName);
                data.writeString(outFile);
                return call(TRANSACTION_exportAppData, data);
            }

            @Override
            public FMessageResult importAppData(int userId, String inFile) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(userId);
                data.writeString(inFile);
                return call(TRANSACTION_importAppData, data);
            }
        }
    }
}

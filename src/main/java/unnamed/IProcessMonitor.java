package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback a client registers with the process manager to hear of every process start.
 */
public interface IProcessMonitor extends IInterface {
    String DESCRIPTOR = "com.zenvolix.lib.system.server.IProcessMonitor";

    void processStarted(String packageName, String processName, int userId) throws RemoteException;

    abstract class Stub extends Binder implements IProcessMonitor {
        /**
         * Equal to IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_processStarted = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. In the same process the local Stub is returned as is;
         * otherwise it is wrapped in a Proxy.
         */
        public static IProcessMonitor asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IProcessMonitor) {
                return (IProcessMonitor) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_processStarted) {
                data.enforceInterface(DESCRIPTOR);
                // Read in the order Proxy writes: packageName, processName, userId.
                processStarted(data.readString(), data.readString(), data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Obtained through asInterface.
         */
        static class Proxy implements IProcessMonitor {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void processStarted(String packageName, String processName, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(processName);
                    data.writeInt(userId);
                    // Flags 0 make this synchronous: the caller waits until the client's
                    // processStarted returns.
                    remote.transact(TRANSACTION_processStarted, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

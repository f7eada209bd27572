/*
 * A Binder interface with one call, report(serviceName, description), plus the stub and proxy that
 * carry that call across processes. A caller wraps a remote IBinder in ISystemMonitorProxy. Its
 * report method writes the interface token and both strings into a Parcel, then transacts with
 * TRANSACTION_report. On the receiving side, ISystemMonitorStub.onTransact checks the token, reads
 * the two strings back and calls the subclass's report. It then writes a no-exception reply, which
 * the proxy reads so that any recorded remote error is rethrown locally.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISystemMonitor extends IInterface {
    void report(final String serviceName, final String description) throws RemoteException;

    abstract class ISystemMonitorStub extends Binder implements ISystemMonitor {

        /**
         * The proxy writes this interface token and the stub checks it with enforceInterface. Both
         * sides must use the same string, otherwise the call is rejected instead of being
         * dispatched.
         */
        private static final String DESCRIPTOR = "com.zenvolix.lib.system.server.ISystemMonitor";
        static final int TRANSACTION_report = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_OFFSET;

        static {
            TRANSACTION_OFFSET = 0;
        }

        public ISystemMonitorStub() {
            // Registers this stub as the local implementation for DESCRIPTOR, so a same-process
            // lookup by that descriptor can return the object directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


        @Override
        public boolean onTransact(int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks which interface this binder serves, and it is answered
            // with the descriptor without any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else {
                if (code == ISystemMonitorStub.TRANSACTION_report) {
                    data.enforceInterface(DESCRIPTOR);
                    // Read order must match the proxy's write order: serviceName, then description.
                    String serviceName = data.readString();
                    String description = data.readString();
                    report(serviceName, description);
                    reply.writeNoException();
                    return true;
                } else {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class ISystemMonitorProxy implements ISystemMonitor {

            public IBinder remote;

            public ISystemMonitorProxy(final IBinder obj) {
                this.remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }


            @Override
            public void report(final String serviceName, final String description) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    data.writeString(description);
                    if (!remote.transact(ISystemMonitorStub.TRANSACTION_report, data, reply, 0)) {
                        // value is read but not used
                        int offset = ISystemMonitorStub.TRANSACTION_OFFSET;
                    }
                    // Rethrows an exception that the stub recorded in the reply. After
                    // writeNoException it returns normally.
                    reply.readException();

                } finally {
                    // Both parcels go back to the pool in finally, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();

                }
            }
        }
    }
}

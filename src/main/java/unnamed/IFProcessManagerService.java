/*
 * Defines a Binder interface for managing app processes and holds both ends of its IPC: a Stub
 * that a service extends to receive calls, and a Proxy that clients use to send them. asInterface
 * picks between the two: a binder from the same process yields the local Stub directly, and any
 * other binder is wrapped in a Proxy. Each Proxy method writes the interface token and its
 * arguments into a Parcel, sends a numbered transaction and reads the reply. On the Stub side,
 * onTransact checks the token, reads the arguments in the same order, calls the implementation and
 * writes the result back. Transaction numbers, argument order and result encoding must stay
 * identical on both sides.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zenvolix.lib.common.ProcessRecord;

import java.util.List;

/**
 * Implementations receive calls through Stub.onTransact, and callers in other processes reach them
 * through Stub.Proxy, so each method here can also be a remote call whose arguments and results
 * must survive parcelling.
 */
public interface IFProcessManagerService extends IInterface {
    /**
     * Over IPC the ints are carried purely by position, so the names each side gives them don't
     * change which value arrives. A null return reaches a remote caller as null by way of a 0
     * presence marker.
     */
    ProcessRecord startProcessLocked(String pkg, String process, int userId, int pid, int flags);

    void startProcessIfNeeded(String pkg, String process, int userId);

    ProcessRecord getProcessRecord(String pkg, String process, int userId);

    /**
     * Monitors are sent as raw binders with writeStrongBinder, so the service receives a handle
     * that refers back to the object in the registering process.
     */
    void registerMonitor(IBinder binder) throws RemoteException;

    void unregisterMonitor(IBinder binder) throws RemoteException;

    ProcessRecord getProcessRecordByPid(int pid);

    int getUserIdByPid(int pid) throws RemoteException;

    List<ProcessRecord> getProcessList(String pkg, int appId) throws RemoteException;

    void killProcesses(String pkg, int appId);

    /**
     * Only the interface token is sent, so the name that comes back is produced entirely by the
     * service-side implementation.
     */
    String getCallingProcessName();

    void killAllProcesses();

    void killPackage(String pkg);

    /**
     * Base class for the service side: it is a Binder that attaches itself under the descriptor
     * and decodes incoming transactions into calls on the interface methods a subclass supplies.
     */
    abstract class Stub extends Binder implements IFProcessManagerService {

        /**
         * Zero serves two roles below. As the transact flags it requests an ordinary call that
         * waits for a reply rather than a one-way call. In replies it is the marker written when a
         * ProcessRecord result is null.
         */
        public static final int DEFAULT_FLAGS;

        static {
            DEFAULT_FLAGS = 0;
        }

        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return the object
            // itself, which is what allows asInterface to skip the proxy within one process.
            this.attachInterface(this, "com.zenvolix.lib.system.server.IFProcessManagerService");
        }

        public static IFProcessManagerService asInterface(IBinder obj) {
            // Null in gives null out, so a caller holding no service binder must check the result
            // before using it.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.zenvolix.lib.system.server.IFProcessManagerService");
            // A match means the service lives in this process, so returning it directly avoids
            // parcelling and runs the implementation on the calling thread.
            if (iin instanceof IFProcessManagerService) {
                return (IFProcessManagerService) iin;
            }
            // Any other binder, such as one from another process, is wrapped so that calls go
            // through transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the binder, so this instance is the object handed to other
            // processes.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case number must match the code its Proxy method passes to transact. For
            // example, startProcessLocked uses 1, getProcessRecord 2 and startProcessIfNeeded 3,
            // which differs from the declaration order in the interface.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // The interface query must answer with the same descriptor that the constructor
                    // attaches and that the proxy writes as its token.
                    reply.writeString("com.zenvolix.lib.system.server.IFProcessManagerService");
                    return true;
                }
                case 1: {
                    // enforceInterface checks the token the proxy wrote first and throws if it
                    // names a different interface, which is why every case calls it before reading
                    // any argument.
                    data.enforceInterface("com.zenvolix.lib.system.server.IFProcessManagerService");
                    String pkg = data.readString();
                    String process = data.readString();
                    int userId = data.readInt();
                    // Reads must follow the proxy's write order exactly: two strings, then three
                    // ints. The second int, named appId here, receives the value the proxy writes
                    // from its pid parameter.
                    int appId = data.readInt();
                    int flag = data.readInt();
                    ProcessRecord result = this.startProcessLocked(pkg, process, userId, appId, flag);
                    // The no-exception header goes before the payload because the proxy calls
                    // readException before reading anything else.
                    reply.writeNoException();
                    if (result != null) {
                        // A ProcessRecord result is encoded as a presence int followed by the
                        // parcelled object, and the proxy unparcels only when that int is nonzero.
                        // The flag 1 passed to writeToParcel is the return-value write flag.
                        reply.writeInt(1);
                        result.writeToParcel(reply, 1);
                    } else {
                        // For a null result only the 0 marker is written, and the proxy returns
                        // null without touching ProcessRecord.CREATOR.
                        reply.writeInt(DEFAULT_FLAGS);
                    }
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFProcessManagerService");
                    String pkg = data.readString();
                    String process = data.readString();
                    int userId = data.readInt();
                    ProcessRecord result = this.getProcessRecord(pkg, process, userId);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(DEFAULT_FLAGS);
                    }
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFProcessManagerService");
                    String pkg = data.readString();
                    String process = data.readString();
                    int userId = data.readInt();
                    this.startProcessIfNeeded(pkg, process, userId);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFProcessManagerService");
                    // readStrongBinder gives the implementation a usable handle to the binder the
                    // caller wrote, or null if the caller wrote null.
                    IBinder binder = data.readStrongBinder();
                    this.registerMonitor(binder);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFProcessManagerService");
                    IBinder binder = data.readStrongBinder();
                    this.unregisterMonitor(binder);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFProcessManagerService");
                    int pid = data.readInt();
                    ProcessRecord result = this.getProcessRecordByPid(pid);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(DEFAULT_FLAGS);
                    }
                    return true;
                }
                case 7: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFProcessManagerService");
                    int pid = data.readInt();
                    int result = this.getUserIdByPid(pid);
                    reply.writeNoException();
                    // The int result follows the header with no presence marker, since a primitive
                    // cannot be null.
                    reply.writeInt(result);
                    return true;
                }
                case 8: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFProcessManagerService");
                    String pkg = data.readString();
                    int appId = data.readInt();
                    List<ProcessRecord> result = this.getProcessList(pkg, appId);
                    reply.writeNoException();
                    // writeTypedList writes the list size and then each element behind its own
                    // presence marker. A null list is written as size -1, which
                    // createTypedArrayList on the proxy turns back into null.
                    reply.writeTypedList(result);
                    return true;
                }
                case 9: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFProcessManagerService");
                    String pkg = data.readString();
                    int appId = data.readInt();
                    this.killProcesses(pkg, appId);
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFProcessManagerService");
                    String name = this.getCallingProcessName();
                    reply.writeNoException();
                    // A null name is carried through writeString and read back as null.
                    reply.writeString(name);
                    return true;
                }
                case 11: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFProcessManagerService");
                    this.killAllProcesses();
                    reply.writeNoException();
                    return true;
                }
                case 12: {
                    data.enforceInterface("com.zenvolix.lib.system.server.IFProcessManagerService");
                    String pkg = data.readString();
                    this.killPackage(pkg);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder.onTransact, which handles the framework's own codes and
            // returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side: holds the remote binder and turns each interface call into one synchronous
         * transaction with the matching code.
         */
        public static class Proxy implements IFProcessManagerService {

            /**
             * Set once by the constructor, and used by every call and by asBinder.
             */
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than the proxy, so passing this interface on to
                // another call sends the original service handle.
                return this.mRemote;
            }

            @Override
            public ProcessRecord startProcessLocked(String pkg, String process, int userId, int pid, int flag) {
                // The outer try routes any failure, including a RemoteException from transact,
                // through sneakyThrow, because this method does not declare RemoteException.
                try {
                    ProcessRecord result;
                    // Parcels come from a pool. The inner finally returns both to it even when
                    // transact or unparcelling throws, and result is taken out of the reply before
                    // that happens.
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        // The token must be written first because the stub's enforceInterface
                        // reads it before any argument.
                        _data.writeInterfaceToken("com.zenvolix.lib.system.server.IFProcessManagerService");
                        _data.writeString(pkg);
                        _data.writeString(process);
                        _data.writeInt(userId);
                        _data.writeInt(pid);
                        _data.writeInt(flag);
                        // Code 1 selects case 1 in onTransact, and flags 0 make the call block
                        // until the service has written its reply.
                        if (!this.mRemote.transact(1, _data, _reply, DEFAULT_FLAGS)) {
                            // no default implementation to fall back on
                            int unused = DEFAULT_FLAGS;
                        }
                        // readException rethrows any exception the service reported in the reply
                        // header; otherwise it consumes the header so that the next read is the
                        // presence int.
                        _reply.readException();
                        // Trace: if the service returns null, the reply holds the header and then
                        // 0, this test fails, and null is returned.
                        if (0 != _reply.readInt()) {
                            result = ProcessRecord.CREATOR.createFromParcel(_reply);
                        } else {
                            result = null;
                        }
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return result;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public void startProcessIfNeeded(String pkg, String process, int userId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.zenvolix.lib.system.server.IFProcessManagerService");
                        _data.writeString(pkg);
                        _data.writeString(process);
                        _data.writeInt(userId);
                        // Code 3 is used even though this method is declared second, and the reply
                        // carries only the exception header.
                        if (!this.mRemote.transact(3, _data, _reply, DEFAULT_FLAGS)) {
                            // no default implementation to fall back on
                            int unused = DEFAULT_FLAGS;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public ProcessRecord getProcessRecord(String pkg, String process, int userId) {
                try {
                    ProcessRecord result;
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.zenvolix.lib.system.server.IFProcessManagerService");
                        _data.writeString(pkg);
                        _data.writeString(process);
                        _data.writeInt(userId);
                        // Code 2 must match the case that reads two strings and then an int.
                        if (!this.mRemote.transact(2, _data, _reply, DEFAULT_FLAGS)) {
                            // no default implementation to fall back on
                            int unused = DEFAULT_FLAGS;
                        }
                        _reply.readException();
                        if (0 != _reply.readInt()) {
                            result = ProcessRecord.CREATOR.createFromParcel(_reply);
                        } else {
                            result = null;
                        }
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return result;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public void registerMonitor(IBinder binder) throws RemoteException {
                // Unlike the wrapped methods, this one declares RemoteException, so failures from
                // transact propagate as checked exceptions without sneakyThrow.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.zenvolix.lib.system.server.IFProcessManagerService");
                    // Writing the binder as a strong reference lets the service call back into the
                    // object passed here.
                    _data.writeStrongBinder(binder);
                    if (!this.mRemote.transact(4, _data, _reply, DEFAULT_FLAGS)) {
                        // no default implementation to fall back on
                        int unused = DEFAULT_FLAGS;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterMonitor(IBinder binder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.zenvolix.lib.system.server.IFProcessManagerService");
                    _data.writeStrongBinder(binder);
                    if (!this.mRemote.transact(5, _data, _reply, DEFAULT_FLAGS)) {
                        // no default implementation to fall back on
                        int unused = DEFAULT_FLAGS;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ProcessRecord getProcessRecordByPid(int pid) {
                try {
                    ProcessRecord result;
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.zenvolix.lib.system.server.IFProcessManagerService");
                        _data.writeInt(pid);
                        // For code 6, only the pid follows the token.
                        if (!this.mRemote.transact(6, _data, _reply, DEFAULT_FLAGS)) {
                            // no default implementation to fall back on
                            int unused = DEFAULT_FLAGS;
                        }
                        _reply.readException();
                        if (0 != _reply.readInt()) {
                            result = ProcessRecord.CREATOR.createFromParcel(_reply);
                        } else {
                            result = null;
                        }
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return result;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public int getUserIdByPid(int pid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.zenvolix.lib.system.server.IFProcessManagerService");
                    _data.writeInt(pid);
                    if (!this.mRemote.transact(7, _data, _reply, DEFAULT_FLAGS)) {
                        // no default implementation to fall back on
                        int unused = DEFAULT_FLAGS;
                    }
                    _reply.readException();
                    // The value is read before the finally block recycles the reply, and it
                    // survives recycling because it is a primitive.
                    int result = _reply.readInt();
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<ProcessRecord> getProcessList(String pkg, int appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.zenvolix.lib.system.server.IFProcessManagerService");
                    _data.writeString(pkg);
                    _data.writeInt(appId);
                    if (!this.mRemote.transact(8, _data, _reply, DEFAULT_FLAGS)) {
                        // no default implementation to fall back on
                        int unused = DEFAULT_FLAGS;
                    }
                    _reply.readException();
                    // Builds a new ArrayList from the reply, or null if the service returned a
                    // null list.
                    List<ProcessRecord> result = _reply.createTypedArrayList(ProcessRecord.CREATOR);
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void killProcesses(String pkg, int appId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.zenvolix.lib.system.server.IFProcessManagerService");
                        _data.writeString(pkg);
                        _data.writeInt(appId);
                        // Code 9 pairs with case 9, which reads a string and then an int.
                        if (!this.mRemote.transact(9, _data, _reply, DEFAULT_FLAGS)) {
                            // no default implementation to fall back on
                            int unused = DEFAULT_FLAGS;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public String getCallingProcessName() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.zenvolix.lib.system.server.IFProcessManagerService");
                        // Code 10 sends no arguments beyond the token.
                        if (!this.mRemote.transact(10, _data, _reply, DEFAULT_FLAGS)) {
                            // no default implementation to fall back on
                            int unused = DEFAULT_FLAGS;
                        }
                        _reply.readException();
                        // The string is read inside the inner try, so it exists before the reply
                        // is recycled.
                        String result = _reply.readString();
                        return result;
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public void killAllProcesses() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.zenvolix.lib.system.server.IFProcessManagerService");
                        // For code 11 there are no arguments, and only the exception header comes
                        // back.
                        if (!this.mRemote.transact(11, _data, _reply, DEFAULT_FLAGS)) {
                            // no default implementation to fall back on
                            int unused = DEFAULT_FLAGS;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public void killPackage(String pkg) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.zenvolix.lib.system.server.IFProcessManagerService");
                        _data.writeString(pkg);
                        // Code 12 pairs with case 12, which reads one string.
                        if (!this.mRemote.transact(12, _data, _reply, DEFAULT_FLAGS)) {
                            // no default implementation to fall back on
                            int unused = DEFAULT_FLAGS;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            // Rethrows a checked exception (e.g. RemoteException) from a method that does not declare it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast is unchecked and erased, so no ClassCastException occurs and the
                // original throwable propagates unchanged. The method never returns normally; its
                // RuntimeException return type only lets callers write throw so that the compiler
                // accepts the control flow.
                throw (T) thrown;
            }
        }
    }
}

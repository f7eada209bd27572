/*
 * Defines a Binder IPC contract for querying and managing users as FUserInfo records, with a Stub
 * that decodes incoming transactions and a Proxy that encodes outgoing calls. A client passes an
 * IBinder to Stub.asInterface and gets back either the local object, when it lives in the same
 * process, or a Proxy. The Proxy writes the interface token and the arguments into a Parcel,
 * transacts with a fixed code, and reads back an exception marker and the result. On the receiving
 * side, onTransact checks the token, reads the arguments in the same order, calls the
 * implementation and writes a reply the Proxy can parse. Both sides must agree on DESCRIPTOR, on
 * the transaction codes and on each call's Parcel layout.
 */
package unnamed;

import android.os.Parcel;
import android.os.RemoteException;

import com.zenvolix.lib.common.user.FUserInfo;

import java.util.List;

public interface IUserManager extends android.os.IInterface {
    List<FUserInfo> getUsers();

    List<FUserInfo> getAllUsers() throws RemoteException;

    FUserInfo getUserInfo(int userId);

    boolean isUserEnabled(int userId);

    void deleteUser(int userId) throws RemoteException;

    FUserInfo createUser(int userId);

    abstract class Stub extends android.os.Binder implements IUserManager {
        /**
         * Interface token that every Proxy call writes and that enforceInterface checks in
         * onTransact; it is also the key for queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.zenvolix.lib.system.server.user.IFUserManagerService";
        public static final int DEFAULT_CODE = 0;
        /**
         * Codes 1 to 7 each name one call, and the Proxy and onTransact must use the same code for
         * a method. Code 1 (getUser) has no Proxy method here and is handled only in onTransact.
         */
        static final int TRANSACTION_getUser = 1 + DEFAULT_CODE;
        static final int TRANSACTION_getUsers = 4 + DEFAULT_CODE;
        static final int TRANSACTION_getAllUsers = 5 + DEFAULT_CODE;
        static final int TRANSACTION_getUserInfo = 3 + DEFAULT_CODE;
        static final int TRANSACTION_isUserEnabled = 2 + DEFAULT_CODE;
        static final int TRANSACTION_deleteUser = 6 + DEFAULT_CODE;
        static final int TRANSACTION_createUser = 7 + DEFAULT_CODE;
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // return it directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from the same process gives its local IUserManager,
         * with no Parcel copying. Any other binder is wrapped in a new Proxy on each call.
         */
        public static IUserManager asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IUserManager) {
                return (IUserManager) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IUserManager {
            /**
             * Binder of the remote object; every Proxy call transacts through it.
             */
            public android.os.IBinder remote;

            public Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            /**
             * Sends only the token. The reply holds the exception marker followed by a typed list,
             * which createTypedArrayList rebuilds using FUserInfo.CREATOR.
             */
            @Override
            public List<FUserInfo> getUsers() {
                try {
                    // Both Parcels are taken from the pool and recycled in finally, even when
                    // transact or readException throws.
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        boolean _status = remote.transact(TRANSACTION_getUsers, _data, _reply, DEFAULT_CODE);
                        if (!_status) {
                            // no default implementation to fall back to
                            int defaultCode = DEFAULT_CODE;
                        }
                        // Throws here if the remote side wrote an exception instead of
                        // writeNoException, so reading the result is skipped.
                        _reply.readException();
                        return _reply.createTypedArrayList(FUserInfo.CREATOR);
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable e) {
                    // Any failure, including a checked RemoteException that this method does not
                    // declare, is rethrown unchanged.
                    throw rethrow(e);
                }
            }

            /**
             * Uses the same Parcel layout as getUsers but its own code, and RemoteException
             * propagates directly because it is declared.
             */
            @Override
            public List<FUserInfo> getAllUsers() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(TRANSACTION_getAllUsers, _data, _reply, DEFAULT_CODE);
                    if (!_status) {
                        // no default implementation to fall back to
                        int defaultCode = DEFAULT_CODE;
                    }
                    _reply.readException();
                    return _reply.createTypedArrayList(FUserInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public FUserInfo getUserInfo(int userId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    FUserInfo _result;
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        // The user id follows the token, and onTransact reads it with readInt at
                        // the same position.
                        _data.writeInt(userId);
                        boolean _status = remote.transact(TRANSACTION_getUserInfo, _data, _reply, DEFAULT_CODE);
                        if (!_status) {
                            // no default implementation to fall back to
                            int defaultCode = DEFAULT_CODE;
                        }
                        _reply.readException();
                        // A leading int marks presence: nonzero means an FUserInfo follows, zero
                        // means null. For example, a reply int of 0 gives null and nothing more is
                        // read.
                        if (_reply.readInt() != 0) {
                            _result = FUserInfo.CREATOR.createFromParcel(_reply);
                        } else {
                            _result = null;
                        }
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return _result;
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }

            @Override
            public boolean isUserEnabled(int userId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    boolean _result;
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeInt(userId);
                        boolean _status = remote.transact(TRANSACTION_isUserEnabled, _data, _reply, DEFAULT_CODE);
                        if (!_status) {
                            // no default implementation to fall back to
                            int defaultCode = DEFAULT_CODE;
                        }
                        _reply.readException();
                        // The boolean travels as an int: 1 means true and 0 means false.
                        _result = _reply.readInt() != 0;
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return _result;
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }

            @Override
            public void deleteUser(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    boolean _status = remote.transact(TRANSACTION_deleteUser, _data, _reply, DEFAULT_CODE);
                    if (!_status) {
                        // no default implementation to fall back to
                        int defaultCode = DEFAULT_CODE;
                    }
                    // The reply carries only the exception marker, so nothing more is read.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public FUserInfo createUser(int userId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeInt(userId);
                        remote.transact(TRANSACTION_createUser, _data, _reply, DEFAULT_CODE);
                        _reply.readException();
                        // Uses the same presence flag as getUserInfo: nonzero reads an FUserInfo,
                        // zero returns null.
                        return _reply.readInt() != 0 ? FUserInfo.CREATOR.createFromParcel(_reply) : null;
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }

            // Rethrows checked exceptions from methods that do not declare them.
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The unchecked cast lets a checked Throwable escape through a generic type
                // parameter. The declared RuntimeException is never produced; the return type only
                // lets callers write throw rethrow(e).
                throw (T) thrown;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // INTERFACE_TRANSACTION is answered with the descriptor, so a caller can ask the
            // binder which interface it serves.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                case TRANSACTION_getUser: {
                    // enforceInterface rejects a Parcel whose token differs from DESCRIPTOR before
                    // any argument is read.
                    data.enforceInterface(descriptor);
                    int userId = data.readInt();
                    // Code 1 casts this Stub to UserManagerService and reads its users map
                    // directly under its lock, instead of calling getUserInfo. For any other
                    // subclass the cast throws ClassCastException.
                    UserManagerService service = (UserManagerService) this;
                    FUserInfo _result;
                    synchronized (service.lock) {
                        _result = service.users.get(userId);
                    }
                    reply.writeNoException();
                    // Writes the presence flag, then the object with flag 1
                    // (PARCELABLE_WRITE_RETURN_VALUE), matching the Proxy's readInt check.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getUsers: {
                    data.enforceInterface(descriptor);
                    List<FUserInfo> _result = this.getUsers();
                    reply.writeNoException();
                    // writeTypedList pairs with createTypedArrayList on the Proxy side.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getAllUsers: {
                    data.enforceInterface(descriptor);
                    List<FUserInfo> _result = this.getAllUsers();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getUserInfo: {
                    data.enforceInterface(descriptor);
                    int userId = data.readInt();
                    FUserInfo _result = this.getUserInfo(userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_isUserEnabled: {
                    data.enforceInterface(descriptor);
                    int userId = data.readInt();
                    boolean _result = this.isUserEnabled(userId);
                    reply.writeNoException();
                    // Encodes true as 1 and false as 0, to match the Proxy's readInt() != 0 test.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_deleteUser: {
                    data.enforceInterface(descriptor);
                    int userId = data.readInt();
                    this.deleteUser(userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_createUser: {
                    data.enforceInterface(descriptor);
                    int userId = data.readInt();
                    FUserInfo _result = this.createUser(userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Codes not listed above go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}

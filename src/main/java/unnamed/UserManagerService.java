/*
 * Keeps per-user records in memory, keyed by user id, and stores them as a marshalled Parcel list
 * in the user info file. ServiceHolder hands out an IUserManager: a local instance in the server
 * process, or else the binder registered as "user_manager". systemReady loads the file.
 * getUserInfo creates and saves a record for an unknown id, and deleteUser removes a record and
 * the user's directories. Writers take lock and then the users monitor, in that order, while the
 * read methods take only users.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.AtomicFile;

import com.zenvolix.lib.FCore;
import com.zenvolix.lib.abs.ISystemService;
import com.zenvolix.lib.common.user.FUserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class UserManagerService extends IUserManager.Stub implements ISystemService {

    public static IUserManager service;

    public final static ServiceHolder holder = new ServiceHolder();

    public static final class ServiceHolder {
        public final IUserManager getService() {
            // A local Binder's ping succeeds, so a service created in the server process is
            // reused. A remote binder that fails the ping causes a fresh lookup.
            if (service != null && service.asBinder().pingBinder()) {
                return service;
            }
            if (FCore.Companion.isServer()) {
                service = new UserManagerService();
            } else {
                final IBinder binder = FCore.Companion.get().getService("user_manager");
                if (binder == null) {
                    service = null;
                } else {
                    // A non-null local interface means the binder lives in this process; otherwise
                    // a Proxy sends the calls over the binder.
                    final IInterface iface = binder.queryLocalInterface("com.zenvolix.lib.system.server.user.IFUserManagerService");
                    if ((iface != null) && (iface instanceof IUserManager)) {
                        service = (IUserManager) iface;
                    } else {
                        service = new IUserManager.Stub.Proxy(binder);
                    }
                }
            }

            // With no service binder there is nothing to call.
            if (service == null) {
                throw new IllegalStateException("user_manager is not available");
            }
            return service;
        }
    }

    /**
     * Records by user id, guarded by their own monitor. saveUsers reads this map while its callers
     * hold that monitor.
     */
    public final HashMap<Integer, FUserInfo> users = new HashMap<>();

    public final Object lock = new Object();

    @Override
    public void systemReady() {
        synchronized (lock) {
            Parcel parcel = Parcel.obtain();
            FileInputStream inputStream = null;
            try {
                final File usersFile = StoragePaths.INSTANCE.getUserInfoFile();
                // A missing file leaves the map unchanged, and the finally block still recycles
                // the parcel.
                if (!usersFile.exists()) {
                    return;
                }
                final FileInputStream fileInputStream = new FileInputStream(StoragePaths.INSTANCE.getUserInfoFile());
                inputStream = fileInputStream;
                ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
                byte[] buff = new byte[100];
                int rc = 0;
                // Reads up to 100 bytes at a time until read() returns -1 at the end of the file.
                while ((rc = fileInputStream.read(buff, 0, 100)) > 0) {
                    swapStream.write(buff, 0, rc);
                }

                final byte[] in_b = swapStream.toByteArray();
                parcel.unmarshall(in_b, 0, in_b.length);
                // unmarshall leaves the read position at the end of the data, so it is reset
                // before the list is read.
                parcel.setDataPosition(0);

                ArrayList<FUserInfo> userInfos = parcel.createTypedArrayList(FUserInfo.CREATOR);
                if (null == userInfos) {
                    return;
                }

                synchronized (users) {
                    // The map is cleared only after the list has parsed. A read or parse error is
                    // printed and swallowed, and it leaves the earlier records in place.
                    users.clear();
                    for (FUserInfo loadUser : userInfos) {
                        users.put(loadUser.id, loadUser);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                parcel.recycle();
                CloseUtils.closeQuietly(inputStream);
            }
        }
    }

    @Override
    public void systemStarted() {

    }

    @Override
    public void deleteUser(int userId) throws RemoteException {
        synchronized (lock) {
            synchronized (users) {
                HookSettings.holder.get().removeUser(userId);
                users.remove(userId);
                saveUsers();

                // For user 3 this deletes "data/user/3" under the base directory, then the
                // directory from getUserDir(3).
                FileDeleter.INSTANCE.delete(
                        new File(StoragePaths.getBaseDir(),
                                String.format(
                                        Locale.CHINA,
                                        "data/user/%d",
                                        userId
                                )
                        )
                );
                FileDeleter.INSTANCE.delete(StoragePaths.INSTANCE.getUserDir(userId));
            }
        }
    }


    @Override
    public boolean isUserEnabled(int userId) {
        // -1 counts as enabled without a lookup. Any other id counts when a record exists for it,
        // whatever that record's status.
        if (userId == -1) {
            return true;
        }
        synchronized (users) {
            return users.get(userId) != null;
        }
    }

    @Override
    public List<FUserInfo> getAllUsers() {
        synchronized (users) {
            // Returns a copy, so callers can change the list without touching the map. Unlike
            // getUsers, it includes ids below 0.
            return new ArrayList<>(users.values());
        }
    }

    @Override
    public List getUsers() {
        List<FUserInfo> userInfos = new ArrayList<>();
        synchronized (users) {
            Iterator<FUserInfo> iterator = users.values().iterator();
            while (iterator.hasNext()) {
                FUserInfo service = iterator.next();
                if (service.id >= 0) {
                    userInfos.add(service);
                }
            }
            return userInfos;
        }
    }

    @Override
    public FUserInfo getUserInfo(int userId) {
        final FUserInfo serviceUser;
        synchronized (lock) {
            // Get-or-create: an unknown id gets an enabled record stamped with the current time,
            // which is saved at once. For -1 no record is created, so null comes back unless a
            // record for -1 was stored.
            if (!isUserEnabled(userId)) {
                serviceUser = new FUserInfo();
                serviceUser.id = userId;
                serviceUser.status = UserStatus.ENABLE;
                serviceUser.createTime = System.currentTimeMillis();
                synchronized (users) {
                    users.put(userId, serviceUser);
                    saveUsers();
                }
            } else {
                synchronized (lock) {
                    serviceUser = users.get(userId);
                }
            }
            return serviceUser;
        }
    }

    /**
     * Creates the user with this id (an existing one is returned as it is) and its directory.
     */
    @Override
    public FUserInfo createUser(int userId) {
        synchronized (lock) {
            FUserInfo userInfo = getUserInfo(userId);
            // The directory is created even when the record already existed.
            StoragePaths.INSTANCE.getUserDir(userId).mkdirs();
            return userInfo;
        }
    }

    public final void saveUsers() {
        Parcel parcel = Parcel.obtain();
        // AtomicFile writes to a new file and commits it in finishWrite. On an IOException,
        // failWrite drops the partial write, so the earlier file stays.
        AtomicFile userAtomicFile = new AtomicFile(StoragePaths.INSTANCE.getUserInfoFile());
        try {
            parcel.writeTypedList(new ArrayList<>(users.values()));
            FileOutputStream outputStream = null;
            try {
                outputStream = userAtomicFile.startWrite();
                outputStream.write(parcel.marshall());
                userAtomicFile.finishWrite(outputStream);
            } catch (IOException e) {
                e.printStackTrace();
                userAtomicFile.failWrite(outputStream);
            } finally {
                CloseUtils.closeQuietly(outputStream);
            }
        } finally {
            parcel.recycle();
        }
    }
}

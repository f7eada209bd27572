/*
 * Holds one package's settings (its parsed package, install option, flags and per-user states
 * keyed by user id) and moves them through a Parcel. writeToParcel writes a version header, then
 * the name, flags, option, user entries and finally the package. The Parcel constructor reads that
 * layout back, or reads an older headerless layout that begins with the package. saveToCache
 * marshals the current state under a key built from the package name, and getUserState hands out
 * adjusted copies of a user's state.
 */
package com.zenvolix.lib.system.server.pm;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenvolix.lib.common.pm.InstallOption;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import unnamed.PackageCache;
import unnamed.PackagePolicy;

public final class FPackageSettings implements Parcelable {

    /**
     * Always passes full as true, so a parcel read through it includes the package.
     */
    public final static Parcelable.Creator<FPackageSettings> CREATOR;
    public FPackage pkg;
    public InstallOption installOption;
    /**
     * Keyed by user id; setUserInstalled adds entries on demand, and getUserState treats a missing
     * key as a default state.
     */
    public Map<Integer, FPackageUserState> userStates;
    public int flags;
    public int version;
    public String packageName;

    static {
        CREATOR = new Parcelable.Creator<FPackageSettings>() {
            @Override
            public FPackageSettings createFromParcel(Parcel source) {
                Intrinsics.checkNotNullParameter(source, "source");
                return new FPackageSettings(source, true);
            }

            @Override
            public FPackageSettings[] newArray(int size) {
                return new FPackageSettings[size];
            }
        };
    }

    /**
     * Starts at version 100 with no user entries; packageName and installOption stay unset until
     * their setters run, and writeToParcel throws until both are set.
     */
    public FPackageSettings() {
        version = 100;
        userStates = new HashMap<>();
    }

    /**
     * Throws UninitializedPropertyAccessException when no option has been set, so the return after
     * the throw is never reached.
     */
    public final InstallOption getInstallOption() {
        InstallOption installOption = this.installOption;
        if (installOption != null) {
            return installOption;
        }
        Intrinsics.throwUninitializedPropertyAccessException("installOption");
        return null;
    }

    /**
     * Serializes with writeToParcel and stores the bytes under "_f_package_" plus the package
     * name, e.g. "_f_package_com.example.app". Any throwable, such as one from a null pkg or an
     * unset name or option, is printed and yields false, and the parcel is recycled either way.
     * Holding this object's monitor serializes concurrent calls to this method.
     */
    public final boolean saveToCache() {
        synchronized (this) {
            boolean save = false;
            Parcel parcel = Parcel.obtain();
            Intrinsics.checkNotNullExpressionValue(parcel, "obtain()");
            try {
                writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                FPackage fPackage = this.pkg;
                Intrinsics.checkNotNull(fPackage);
                String pkgName = fPackage.packageName;
                Intrinsics.checkNotNullExpressionValue(pkgName, "pkg!!.packageName");
                PackageCache.storage.putBytes(Intrinsics.stringPlus("_f_package_", pkgName), parcel.marshall());
                save = true;
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                parcel.recycle();
            }
            return save;
        }
    }

    /**
     * The first int picks the layout. At 100 or above it reads the name, flags, option and user
     * entries, and reads the package only when full is true. Below 100 with full set, it rereads
     * from position 0 in package-first order and takes the name from the package. Below 100
     * without full, it throws. When full is false, pkg stays null.
     */
    public FPackageSettings(Parcel data, boolean full) {
        Intrinsics.checkNotNullParameter(data, "data");
        version = 100;
        userStates = new HashMap<>();
        int storedVersion = data.readInt();
        version = storedVersion;
        if (storedVersion < 100 && full) {
            // Older layout without a version header: read again from the start, package first.
            version = 100;
            data.setDataPosition(0);
            this.pkg = (FPackage) data.readParcelable(FPackage.class.getClassLoader());
            flags = data.readInt();
            Parcelable option = data.readParcelable(InstallOption.class.getClassLoader());
            Intrinsics.checkNotNull(option);
            Intrinsics.checkNotNullExpressionValue(option, "data.readParcelable(Inst\u2026class.java.classLoader)!!");
            setInstallOption((InstallOption) option);
            // Each entry is a boxed Integer key read with readValue followed by a user state, the
            // same pairs writeToParcel's loop writes.
            int userCount = data.readInt();
            userStates = new HashMap<>(userCount);
            for (int i = 0; i < userCount; i++) {
                Integer userId = (Integer) data.readValue(Integer.TYPE.getClassLoader());
                Parcelable userState = data.readParcelable(FPackageUserState.class.getClassLoader());
                Intrinsics.checkNotNull(userState);
                Intrinsics.checkNotNullExpressionValue(userState, "data.readParcelable(FPac\u2026class.java.classLoader)!!");
                this.userStates.put(userId, (FPackageUserState) userState);
            }
            FPackage fPackage = this.pkg;
            Intrinsics.checkNotNull(fPackage);
            String name = fPackage.packageName;
            Intrinsics.checkNotNullExpressionValue(name, "pkg!!.packageName");
            setPackageName(name);
        } else if (storedVersion < 100) {
            // The headerless layout takes its name from the package, so it can only be parsed in
            // full mode.
            throw new RuntimeException(Intrinsics.stringPlus("don't support version: ", Integer.valueOf(version)));
        } else {
            String name = data.readString();
            Intrinsics.checkNotNull(name);
            Intrinsics.checkNotNullExpressionValue(name, "data.readString()!!");
            setPackageName(name);
            flags = data.readInt();
            Parcelable option = data.readParcelable(InstallOption.class.getClassLoader());
            Intrinsics.checkNotNull(option);
            Intrinsics.checkNotNullExpressionValue(option, "data.readParcelable(Inst\u2026class.java.classLoader)!!");
            setInstallOption((InstallOption) option);
            int userCount = data.readInt();
            userStates = new HashMap<>(userCount);
            for (int i = 0; i < userCount; i++) {
                Integer userId = (Integer) data.readValue(Integer.TYPE.getClassLoader());
                Parcelable userState = data.readParcelable(FPackageUserState.class.getClassLoader());
                Intrinsics.checkNotNull(userState);
                Intrinsics.checkNotNullExpressionValue(userState, "data.readParcelable(FPac\u2026class.java.classLoader)!!");
                this.userStates.put(userId, (FPackageUserState) userState);
            }
            if (full) {
                this.pkg = (FPackage) data.readParcelable(FPackage.class.getClassLoader());
            }
        }
    }

    public final void setPackageName(String packageName) {
        Intrinsics.checkNotNullParameter(packageName, "<set-?>");
        this.packageName = packageName;
    }

    public final void setInstallOption(InstallOption installOption) {
        Intrinsics.checkNotNullParameter(installOption, "<set-?>");
        this.installOption = installOption;
    }

    /**
     * A user without an entry first gets a new default state (enabled, not hidden), so each new
     * user id adds one map entry.
     */
    public final void setUserInstalled(boolean installed, int userId) {
        FPackageUserState fPackageUserState = userStates.get(userId);
        if (fPackageUserState == null) {
            fPackageUserState = new FPackageUserState();
            userStates.put(userId, fPackageUserState);
        }
        fPackageUserState.installed = installed;
    }

    /**
     * Returns a copy, never the stored object: a copy of the user's entry, or of a fresh default
     * when there is none. installed is forced true when the install option has flag 4 and the
     * enabled policy contains this package, and always for user id -1. For example, user 5 with no
     * entry and no policy match gets installed false and enabled true.
     */
    public final FPackageUserState getUserState(int userId) {
        FPackageUserState fPackageUserState = userStates.get(userId);
        if (fPackageUserState == null) {
            fPackageUserState = new FPackageUserState();
        }
        FPackageUserState result = new FPackageUserState(fPackageUserState);
        if (getInstallOption().isFlag(4)) {
            PackagePolicy policy = PackagePolicy.instance;
            FPackage fPackage = this.pkg;
            Intrinsics.checkNotNull(fPackage);
            if (policy.containsPackage(fPackage.packageName) && policy.isEnabled()) {
                result.installed = true;
            }
        }
        if (userId == -1) {
            result.installed = true;
        }
        return result;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the version 100 branch of the Parcel constructor; because the package
     * comes last, that constructor can leave it unread when full is false.
     */
    public void writeToParcel(Parcel dest, int parcelFlags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        dest.writeInt(version);
        String name = packageName;
        if (name == null) {
            Intrinsics.throwUninitializedPropertyAccessException("packageName");
            name = null;
        }
        dest.writeString(name);
        dest.writeInt(flags);
        dest.writeParcelable(getInstallOption(), parcelFlags);
        dest.writeInt(userStates.size());
        for (Map.Entry<Integer, FPackageUserState> next : userStates.entrySet()) {
            Integer key = next.getKey();
            FPackageUserState value = next.getValue();
            dest.writeValue(key);
            dest.writeParcelable(value, parcelFlags);
        }
        dest.writeParcelable(this.pkg, parcelFlags);
    }
}

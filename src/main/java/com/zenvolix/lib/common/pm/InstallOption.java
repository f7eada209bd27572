package com.zenvolix.lib.common.pm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a package is installed: a set of flag bits, kept with the package's settings.
 */
public final class InstallOption implements Parcelable {
    /** Installed from a package that is installed on the device. */
    public static final int FLAG_SYSTEM = 1;
    /** Installed from an APK file. */
    public static final int FLAG_STORAGE = 2;

    public int flags;

    public InstallOption() {
    }

    public InstallOption(int flags) {
        this.flags = flags;
    }

    /**
     * True if any bit of flag is set in flags. With flags = 2, isFlag(FLAG_SYSTEM) is false and
     * isFlag(FLAG_STORAGE) is true. flags = 0 matches nothing.
     */
    public boolean isFlag(int flag) {
        return (flags & flag) != 0;
    }

    protected InstallOption(Parcel in) {
        flags = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int f) {
        dest.writeInt(flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InstallOption> CREATOR = new Creator<InstallOption>() {
        @Override
        public InstallOption createFromParcel(Parcel in) {
            return new InstallOption(in);
        }

        @Override
        public InstallOption[] newArray(int size) {
            return new InstallOption[size];
        }
    };
}

package com.zenvolix.lib.common.pm;

import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One package installed for one engine user, with its package info as that user sees it.
 */
public final class InstalledPackage implements Parcelable {
    public PackageInfo packageInfo;
    public int userId;

    public InstalledPackage(PackageInfo packageInfo, int userId) {
        this.packageInfo = packageInfo;
        this.userId = userId;
    }

    protected InstalledPackage(Parcel in) {
        // A leading 1 or 0 says whether a PackageInfo follows, which lets packageInfo be null.
        // This must match writeToParcel.
        packageInfo = in.readInt() != 0 ? PackageInfo.CREATOR.createFromParcel(in) : null;
        userId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (packageInfo != null) {
            dest.writeInt(1);
            // Written directly without a class name, so the reader must use PackageInfo.CREATOR
            // rather than readParcelable.
            packageInfo.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InstalledPackage> CREATOR = new Creator<InstalledPackage>() {
        @Override
        public InstalledPackage createFromParcel(Parcel in) {
            return new InstalledPackage(in);
        }

        @Override
        public InstalledPackage[] newArray(int size) {
            return new InstalledPackage[size];
        }
    };
}

package com.zenvolix.lib.common.pm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of an install: success, the package name when known, and a message on failure.
 */
public final class InstallResult implements Parcelable {
    public boolean success;
    public String packageName;
    public String msg;

    public InstallResult() {
    }

    /**
     * Sets only success and packageName; msg keeps whatever an earlier installError put there.
     */
    public InstallResult installSuccess(String packageName) {
        this.success = true;
        this.packageName = packageName;
        return this;
    }

    /**
     * Sets only success and msg; packageName keeps whatever an earlier installSuccess put there.
     */
    public InstallResult installError(String msg) {
        this.success = false;
        this.msg = msg;
        return this;
    }

    protected InstallResult(Parcel in) {
        // success is a single byte here, matching writeByte below.
        success = in.readByte() != 0;
        packageName = in.readString();
        msg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(success ? (byte) 1 : 0);
        dest.writeString(packageName);
        dest.writeString(msg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "InstallResult{success=" + success + ", packageName=" + packageName + ", msg=" + msg + "}";
    }

    public static final Creator<InstallResult> CREATOR = new Creator<InstallResult>() {
        @Override
        public InstallResult createFromParcel(Parcel in) {
            return new InstallResult(in);
        }

        @Override
        public InstallResult[] newArray(int size) {
            return new InstallResult[size];
        }
    };
}

/*
 * Carries one user's installed, enabled and hidden flags for a package. The flags are copied
 * either through a Parcel, as three bytes in that order, or directly from another instance.
 */
package com.zenvolix.lib.system.server.pm;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class FPackageUserState implements Parcelable {
    public boolean enabled;
    public boolean hidden;
    public boolean installed;

    public final static Parcelable.Creator<FPackageUserState> CREATOR;


    static {
        CREATOR = new Parcelable.Creator<FPackageUserState>() {
            @Override
            public FPackageUserState createFromParcel(Parcel in) {
                Intrinsics.checkNotNullParameter(in, "source");
                return new FPackageUserState(in);
            }

            @Override
            public FPackageUserState[] newArray(int size) {
                return new FPackageUserState[size];
            }
        };
    }

    /**
     * A new state is enabled but neither installed nor hidden; the settings class gives these
     * defaults to users without an entry.
     */
    public FPackageUserState() {
        enabled = true;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        dest.writeByte(this.installed ? (byte) 1 : 0);
        dest.writeByte(this.enabled ? (byte) 1 : 0);
        dest.writeByte(this.hidden ? (byte) 1 : 0);
    }

    /**
     * Reads the bytes in the order writeToParcel writes them; any nonzero byte counts as true.
     */
    public FPackageUserState(Parcel in) {
        Intrinsics.checkNotNullParameter(in, "in");
        this.installed = in.readByte() != 0;
        this.enabled = in.readByte() != 0;
        this.hidden = in.readByte() != 0;
    }

    /**
     * Used by getUserState, so callers receive an independent copy of the stored flags.
     */
    public FPackageUserState(FPackageUserState userState) {
        Intrinsics.checkNotNullParameter(userState, "state");
        this.installed = userState.installed;
        this.enabled = userState.enabled;
        this.hidden = userState.hidden;
    }
}

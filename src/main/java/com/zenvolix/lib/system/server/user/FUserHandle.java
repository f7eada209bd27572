/*
 * Wraps a single user id that travels through a Parcel as one int and is compared, hashed and
 * printed by that id alone.
 */
package com.zenvolix.lib.system.server.user;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class FUserHandle implements Parcelable {
    public final static Parcelable.Creator<FUserHandle> CREATOR;

    public final int userId;

    static {
        CREATOR = new Parcelable.Creator<FUserHandle>() {
            @Override
            public FUserHandle createFromParcel(Parcel in) {
                Intrinsics.checkNotNullParameter(in, "in");
                return new FUserHandle(in);
            }

            @Override
            public FUserHandle[] newArray(int size) {
                return new FUserHandle[size];
            }
        };
    }

    public FUserHandle(Parcel in) {
        Intrinsics.checkNotNullParameter(in, "in");
        this.userId = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeInt(userId);
    }

    /**
     * Two handles are equal exactly when their ids match; null gives false, and so does any object
     * that is not an FUserHandle, through the caught ClassCastException.
     */
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        try {
            return userId == ((FUserHandle) object).userId;
        } catch (ClassCastException unused) {
            return false;
        }
    }

    /**
     * Returns the id itself, so equal handles always hash alike.
     */
    @Override // java.lang.Object
    public int hashCode() {
        return userId;
    }

    /**
     * Prints as UserHandle{7} for user id 7.
     */
    @Override // java.lang.Object
    public String toString() {
        return "UserHandle{" + userId + "}";
    }
}

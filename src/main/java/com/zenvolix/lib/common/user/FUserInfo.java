/*
 * Carries a user's numeric id, name, creation time and status across process boundaries as a
 * Parcelable, with writeToParcel and the Parcel constructor sharing one field order: int, string,
 * long, int.
 */
package com.zenvolix.lib.common.user;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.UserStatus;

public class FUserInfo implements Parcelable {
    /**
     * user ID
     */
    public int id;
    /**
     * user name
     */
    public String name;
    /**
     * Creation time.
     */
    public long createTime;
    /**
     * Parcelled as its enum ordinal, with -1 standing for null, so reordering the UserStatus
     * constants changes how previously written parcels decode.
     */
    public UserStatus status;

    public FUserInfo(){

    }

    /**
     * Reads in exactly the order writeToParcel writes; a stored -1 gives a null status, and any
     * other value indexes UserStatus.values().
     */
    public FUserInfo(Parcel source) {
        id = source.readInt();
        name = source.readString();
        createTime = source.readLong();
        int st = source.readInt();
        status = st == -1 ? null : UserStatus.values()[st];
    }

    public static final Creator<FUserInfo> CREATOR = new Creator<FUserInfo>() {
        @Override
        public FUserInfo createFromParcel(Parcel source) {
            return new FUserInfo(source);
        }

        @Override
        public FUserInfo[] newArray(int size) {
            return new FUserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeLong(createTime);
        dest.writeInt(status == null ? -1 : status.ordinal());
    }

}

package com.zenvolix.lib.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer of an engine call that succeeds or fails with a message (e.g. the app data service).
 */
public class FMessageResult implements Parcelable {
    public boolean success;
    public String msg;

    public FMessageResult(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    protected FMessageResult(Parcel in) {
        // success travels as an int, 1 or 0. InstallResult sends its flag as a byte, so the two
        // formats are not interchangeable.
        success = in.readInt() != 0;
        msg = in.readString();
    }

    public static FMessageResult buildError(String msg) {
        return new FMessageResult(false, msg);
    }

    public static FMessageResult buildSuccess() {
        // A success carries a null message; writeString and readString keep that null across the
        // Parcel.
        return new FMessageResult(true, null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(success ? 1 : 0);
        dest.writeString(msg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "FMessageResult{success=" + success + ", msg=" + msg + "}";
    }

    public static final Creator<FMessageResult> CREATOR = new Creator<FMessageResult>() {
        @Override
        public FMessageResult createFromParcel(Parcel in) {
            return new FMessageResult(in);
        }

        @Override
        public FMessageResult[] newArray(int size) {
            return new FMessageResult[size];
        }
    };
}

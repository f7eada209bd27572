package com.zenvolix.lib.common.am

import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable

/** The result of a receiver or activity handed back to the engine's activity manager. */
class PendingResultData() : Parcelable {
    var resultCode = 0
    var resultData: String? = null
    var resultExtras: Bundle? = null
    var token: IBinder? = null
    var userId = 0

    constructor(source: Parcel) : this() {
        resultCode = source.readInt()
        resultData = source.readString()
        // The bundle is read with this class's loader. Its position between resultData and token
        // must match writeToParcel.
        resultExtras = source.readBundle(javaClass.classLoader)
        // The token travels as a live binder, so the reader gets a reference to the same object,
        // not a copy.
        token = source.readStrongBinder()
        userId = source.readInt()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resultCode)
        dest.writeString(resultData)
        dest.writeBundle(resultExtras)
        dest.writeStrongBinder(token)
        dest.writeInt(userId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PendingResultData> {
            override fun createFromParcel(source: Parcel) = PendingResultData(source)
            override fun newArray(size: Int) = arrayOfNulls<PendingResultData>(size)
        }
    }
}

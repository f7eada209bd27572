package com.zenvolix.lib.common.job

import android.content.ComponentName
import android.os.Parcel
import android.os.Parcelable

/**
 * A clone's job scheduled on the host: the clone's own job id and service, and the virtual id the
 * host knows it by.
 */
class JobRecord(
    val realJobId: Int,
    val virtualJobId: Int,
    val packageName: String?,
    val service: ComponentName?,
    val userId: Int
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        ComponentName.readFromParcel(parcel),
        parcel.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(realJobId)
        dest.writeInt(virtualJobId)
        dest.writeString(packageName)
        ComponentName.writeToParcel(service, dest)
        dest.writeInt(userId)
    }

    override fun describeContents(): Int = 0

    /**
     * Prints the clone's id and then the host's, e.g. "JobRecord{p/0 7 -> 1003, null}".
     */
    override fun toString(): String = "JobRecord{$packageName/$userId $realJobId -> $virtualJobId, $service}"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<JobRecord> {
            override fun createFromParcel(source: Parcel) = JobRecord(source)
            override fun newArray(size: Int) = arrayOfNulls<JobRecord>(size)
        }
    }
}

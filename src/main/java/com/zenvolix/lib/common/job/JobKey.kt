package com.zenvolix.lib.common.job

import android.os.Parcel
import android.os.Parcelable

/** A clone's job as the clone knows it: its own job id, its package and its user. */
data class JobKey(val jobId: Int, val packageName: String?, val userId: Int) : Parcelable {

    /**
     * Arguments come in writeToParcel's order. As a data class, all three fields count for
     * equality: the same job id in another package or user is a different key.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString(), parcel.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(jobId)
        dest.writeString(packageName)
        dest.writeInt(userId)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<JobKey> {
            override fun createFromParcel(source: Parcel) = JobKey(source)
            override fun newArray(size: Int) = arrayOfNulls<JobKey>(size)
        }
    }
}

package com.zenvolix.lib.common.am

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Parcel
import android.os.Parcelable

/** A broadcast to deliver to a clone's receiver in its slot. */
class ReceiverData() : Parcelable {
    var intent: Intent? = null
    var activityInfo: ActivityInfo? = null
    var data: PendingResultData? = null

    constructor(source: Parcel) : this() {
        // Any of the three may be null; writeParcelable and readParcelable carry that null. The
        // order must match writeToParcel.
        intent = source.readParcelable(Intent::class.java.classLoader)
        activityInfo = source.readParcelable(ActivityInfo::class.java.classLoader)
        // The nested PendingResultData brings its binder token along with it.
        data = source.readParcelable(PendingResultData::class.java.classLoader)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intent, flags)
        dest.writeParcelable(activityInfo, flags)
        dest.writeParcelable(data, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ReceiverData> {
            override fun createFromParcel(source: Parcel) = ReceiverData(source)
            override fun newArray(size: Int) = arrayOfNulls<ReceiverData>(size)
        }
    }
}

package com.zenvolix.lib.common.am

import android.app.ActivityManager
import android.os.Parcel
import android.os.Parcelable

/** The running services of one clone user, as the host's ActivityManager would list them. */
class RunningServiceInfo() : Parcelable {
    @JvmField
    var mRunningServiceInfoList: MutableList<ActivityManager.RunningServiceInfo>? = ArrayList()

    constructor(source: Parcel) : this() {
        mRunningServiceInfoList = source.createTypedArrayList(ActivityManager.RunningServiceInfo.CREATOR)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(mRunningServiceInfoList)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RunningServiceInfo> {
            override fun createFromParcel(source: Parcel) = RunningServiceInfo(source)
            override fun newArray(size: Int) = arrayOfNulls<RunningServiceInfo>(size)
        }
    }
}

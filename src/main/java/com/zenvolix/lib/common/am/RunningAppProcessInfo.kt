package com.zenvolix.lib.common.am

import android.app.ActivityManager
import android.os.Parcel
import android.os.Parcelable

/** The running processes of one clone user, as the host's ActivityManager would list them. */
class RunningAppProcessInfo() : Parcelable {
    @JvmField
    var mAppProcessInfoList: MutableList<ActivityManager.RunningAppProcessInfo>? = ArrayList()

    constructor(source: Parcel) : this() {
        mAppProcessInfoList = source.createTypedArrayList(ActivityManager.RunningAppProcessInfo.CREATOR)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(mAppProcessInfoList)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RunningAppProcessInfo> {
            override fun createFromParcel(source: Parcel) = RunningAppProcessInfo(source)
            override fun newArray(size: Int) = arrayOfNulls<RunningAppProcessInfo>(size)
        }
    }
}

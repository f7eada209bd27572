package com.zenvolix.lib.common

import android.os.Parcel
import android.os.Parcelable

/**
 * What a proxy slot needs to become a clone's process: who it runs and in which slot.
 */
class AppConfig() : Parcelable {
    var packageName: String? = null
    var processName: String? = null
    /**
     * fpid starts at -1, unlike the other ids, which start at 0.
     */
    var fpid = -1
    var fuid = 0
    var uid = 0
    var userId = 0

    /**
     * Reads the fields in exactly the order writeToParcel writes them; change both together or
     * every later field is misread.
     */
    constructor(source: Parcel) : this() {
        packageName = source.readString()
        processName = source.readString()
        fpid = source.readInt()
        fuid = source.readInt()
        uid = source.readInt()
        userId = source.readInt()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(packageName)
        dest.writeString(processName)
        dest.writeInt(fpid)
        dest.writeInt(fuid)
        dest.writeInt(uid)
        dest.writeInt(userId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AppConfig> {
            override fun createFromParcel(source: Parcel) = AppConfig(source)
            override fun newArray(size: Int) = arrayOfNulls<AppConfig>(size)
        }
    }
}

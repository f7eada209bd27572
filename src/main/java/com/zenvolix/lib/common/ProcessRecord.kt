package com.zenvolix.lib.common

import android.content.pm.ApplicationInfo
import android.os.ConditionVariable
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import com.zenvolix.lib.client.proxy.FManifest
import unnamed.FActivityThread

/**
 * A clone's process running in a proxy slot ":sc<fpid>" of the host. Only the identity fields
 * travel in a Parcel; the lock and the binders stay with the server's copy.
 */
class ProcessRecord(val info: ApplicationInfo, val processName: String) : Parcelable {

    val packageName: String get() = info.packageName

    var uid = 0
    var pid = 0
    var fpid = 0
    var fuid = 0
    var callingFUid = 0
    var userId = 0

    /**
     * The lock and the two binder fields are not parcelled. A record read from a Parcel gets a
     * fresh, closed lock and null binders.
     */
    val initLock = ConditionVariable()
    var fActivityThread: FActivityThread? = null
    var appThread: IInterface? = null

    /**
     * Builds a new AppConfig on each read, so changing the result leaves this record untouched.
     */
    val clientConfig: AppConfig
        get() = AppConfig().also {
            it.packageName = packageName
            it.processName = processName
            it.fpid = fpid
            it.fuid = fuid
            it.uid = uid
            it.userId = userId
        }

    /**
     * Derived from fpid alone, so it only names a real slot once fpid has been set.
     */
    val providerAuthority: String get() = FManifest.getProxyAuthorities(fpid)

    fun kill() {
        // pid stays 0 until it is set, so kill on a record whose process never started does
        // nothing.
        if (pid > 0) {
            Process.killProcess(pid)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(info, flags)
        dest.writeString(processName)
        dest.writeInt(uid)
        dest.writeInt(pid)
        dest.writeInt(fpid)
        dest.writeInt(fuid)
        dest.writeInt(callingFUid)
        dest.writeInt(userId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProcessRecord> {
            override fun createFromParcel(source: Parcel): ProcessRecord {
                // Reads in writeToParcel's order. The !! throws if the Parcel holds no info or no
                // process name.
                val info = source.readParcelable<ApplicationInfo>(ApplicationInfo::class.java.classLoader)!!
                return ProcessRecord(info, source.readString()!!).apply {
                    uid = source.readInt()
                    pid = source.readInt()
                    fpid = source.readInt()
                    fuid = source.readInt()
                    callingFUid = source.readInt()
                    userId = source.readInt()
                }
            }

            override fun newArray(size: Int) = arrayOfNulls<ProcessRecord>(size)
        }
    }
}

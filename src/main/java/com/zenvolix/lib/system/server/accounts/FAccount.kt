package com.zenvolix.lib.system.server.accounts

import android.accounts.Account
import android.os.Parcel
import android.os.Parcelable

/**
 * One account of a virtual user: the account itself, its password, user data, auth tokens,
 * per-package visibility and the clone package that added it.
 */
class FAccount() : Parcelable {
    @JvmField var name: String = ""
    @JvmField var type: String = ""
    @JvmField var password: String? = null
    @JvmField var userData: HashMap<String, String> = HashMap()
    @JvmField var authTokens: HashMap<String, String> = HashMap()
    @JvmField var visibility: HashMap<String, Int> = HashMap()
    @JvmField var lastAuthenticatedMs: Long = 0
    @JvmField var packageName: String? = null

    /**
     * Only name and type are taken. Password, data, tokens and visibility start empty.
     */
    constructor(account: Account) : this() {
        name = account.name
        type = account.type
    }

    /**
     * This builds a new Account on each call. Account rejects an empty name or type, so an
     * FAccount that is still at its defaults cannot produce one.
     */
    fun account(): Account = Account(name, type)

    override fun describeContents(): Int = 0

    /**
     * The field order here must match the Parcel constructor exactly, because the reader takes
     * values back by position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(type)
        dest.writeString(password)
        dest.writeMap(userData)
        dest.writeMap(authTokens)
        dest.writeMap(visibility)
        dest.writeLong(lastAuthenticatedMs)
        dest.writeString(packageName)
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    constructor(parcel: Parcel) : this() {
        name = parcel.readString() ?: ""
        type = parcel.readString() ?: ""
        password = parcel.readString()
        userData = parcel.readHashMap(javaClass.classLoader) as HashMap<String, String>
        authTokens = parcel.readHashMap(javaClass.classLoader) as HashMap<String, String>
        visibility = parcel.readHashMap(javaClass.classLoader) as HashMap<String, Int>
        lastAuthenticatedMs = parcel.readLong()
        packageName = parcel.readString()
    }

    override fun toString(): String = "FAccount{$name, $type, package=$packageName}"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FAccount> {
            override fun createFromParcel(source: Parcel) = FAccount(source)
            override fun newArray(size: Int) = arrayOfNulls<FAccount>(size)
        }
    }
}

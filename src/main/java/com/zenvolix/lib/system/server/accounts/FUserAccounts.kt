package com.zenvolix.lib.system.server.accounts

import android.accounts.Account

/**
 * The accounts of one virtual user. Reads and writes are made under [lock].
 */
class FUserAccounts(@JvmField val userId: Int) {
    @JvmField val lock = Any()
    @JvmField val accounts: MutableList<FAccount> = ArrayList()

    /**
     * This is the live list, not a copy, so callers read it under lock.
     */
    val accountList: List<FAccount> get() = accounts

    fun getAccounts(): Array<Account> = synchronized(lock) { accounts.map { it.account() }.toTypedArray() }

    /**
     * Accounts match on both name and type. The first match wins.
     */
    fun findAccount(account: Account): FAccount? = accounts.firstOrNull { it.name == account.name && it.type == account.type }

    /** The token map of the account; an unknown account gets a map that is not kept. */
    fun authTokensOf(account: Account): MutableMap<String, String> = findAccount(account)?.authTokens ?: HashMap()
}

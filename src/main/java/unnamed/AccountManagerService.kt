package unnamed

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AuthenticatorDescription
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.accounts.IAccountManagerResponse
import android.app.IServiceConnection
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import android.util.AtomicFile
import com.zenvolix.lib.FCore
import com.zenvolix.lib.abs.ISystemService
import com.zenvolix.lib.system.server.accounts.FAccount
import com.zenvolix.lib.system.server.accounts.FUserAccounts
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import org.xmlpull.v1.XmlPullParser

/**
 * The engine's account service (also reached as AccountsService and AccountStore): the accounts of
 * each virtual user, kept in memory and saved per user, and the sessions that talk to a clone's
 * account authenticator.
 */
class AccountManagerService : ISystemService {

    @JvmField
    val context: Context = FCore.getContext()

    @JvmField
    val authenticatorRegistry = AuthenticatorRegistry()

    /** Tokens of authenticators with custom tokens, kept until they expire. */
    @JvmField
    val tokenCaches: MutableList<TokenCache> = ArrayList()

    /**
     * Guarded by synchronized(users); each FUserAccounts is guarded by its own lock.
     */
    private val users = HashMap<Int, FUserAccounts>()
    /**
     * Session ids start at 1 and only grow for this service instance.
     */
    private val sessionIds = AtomicLong()

    class AuthenticatorInfo(@JvmField val description: AuthenticatorDescription, @JvmField val component: ComponentName)

    /** Authenticator services of the clones, by account type. */
    inner class AuthenticatorRegistry {
        @JvmField
        val types: MutableMap<String, AuthenticatorInfo> = HashMap()

        /** Reads the authenticators of the user's clones from their services' meta-data. */
        fun refresh(userId: Int): Map<String, AuthenticatorInfo> {
            val intent = Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)
            // A null result is treated as no services.
            val services = HookSettings.getInstance().queryIntentServices(intent, PackageManager.GET_META_DATA, null, userId)
            for (resolveInfo in services.orEmpty()) {
                val info = resolveInfo.serviceInfo
                // A service whose meta-data cannot be loaded is skipped.
                val parser = try {
                    info.loadXmlMetaData(context.packageManager, AccountManager.AUTHENTICATOR_META_DATA_NAME)
                } catch (e: Exception) {
                    null
                } ?: continue
                parser.use {
                    var event = it.next()
                    // Skips to the first start tag; a document with none adds nothing.
                    while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) event = it.next()
                    // Only an account-authenticator root is accepted.
                    if (event != XmlPullParser.START_TAG || it.name != "account-authenticator") return@use
                    // Without android:accountType the service is left out.
                    val type = it.getAttributeValue(ANDROID_NS, "accountType") ?: return@use
                    val description = AuthenticatorDescription(
                        type, info.packageName,
                        it.getAttributeResourceValue(ANDROID_NS, "label", 0),
                        it.getAttributeResourceValue(ANDROID_NS, "icon", 0),
                        it.getAttributeResourceValue(ANDROID_NS, "smallIcon", 0),
                        it.getAttributeResourceValue(ANDROID_NS, "accountPreferences", 0),
                        it.getAttributeBooleanValue(ANDROID_NS, "customTokens", false)
                    )
                    // A later service with the same type replaces the earlier one; refresh only
                    // adds or replaces entries.
                    synchronized(types) { types[type] = AuthenticatorInfo(description, ComponentName(info.packageName, info.name)) }
                }
            }
            // Returns the live shared map, not a copy; readers should lock types as bind does.
            return types
        }
    }

    class TokenCache(
        @JvmField val account: Account,
        @JvmField val userId: Int,
        @JvmField val authTokenType: String?,
        @JvmField val callerPackage: String?,
        @JvmField val token: String,
        @JvmField val expiryMs: Long
    )

    override fun systemReady() {}

    override fun systemStarted() {}

    fun newSessionId(): Long = sessionIds.incrementAndGet()

    /** The accounts of the user, read from its saved file the first time. */
    fun getUserAccounts(userId: Int): FUserAccounts? = synchronized(users) {
        // getOrPut under the lock loads each user's file once; the result is never null.
        users.getOrPut(userId) { loadAccounts(userId) }
    }

    private fun accountsFile(userId: Int) = File(StoragePaths.getUserDir(userId), "accounts.conf")

    private fun loadAccounts(userId: Int): FUserAccounts {
        val accounts = FUserAccounts(userId)
        val file = accountsFile(userId)
        // A user with no file gets an empty set, which is cached.
        if (!file.exists()) return accounts
        val parcel = Parcel.obtain()
        try {
            val data = AtomicFile(file).readFully()
            // unmarshall leaves the position at the end, so it must be rewound before reading.
            parcel.unmarshall(data, 0, data.size)
            parcel.setDataPosition(0)
            parcel.createTypedArrayList(FAccount.CREATOR)?.let { accounts.accounts.addAll(it) }
        } catch (e: Exception) {
            // A corrupt file leaves the user with no accounts, and the next save overwrites it.
            EngineUtils.e(TAG, "loadAccounts error: $e")
        } finally {
            parcel.recycle()
        }
        return accounts
    }

    /** Writes every loaded user's accounts to its own file. */
    fun saveAccounts() {
        // A snapshot taken under the lock, so file writes do not hold users.
        val all = synchronized(users) { ArrayList(users.values) }
        for (accounts in all) {
            val parcel = Parcel.obtain()
            val file = AtomicFile(accountsFile(accounts.userId))
            // The user directory must exist before startWrite.
            file.baseFile.parentFile?.mkdirs()
            val out = file.startWrite()
            try {
                // Serialized under the user's lock for a consistent snapshot; file IO happens
                // outside it.
                synchronized(accounts.lock) { parcel.writeTypedList(accounts.accounts) }
                out.write(parcel.marshall())
                file.finishWrite(out)
            } catch (e: Exception) {
                // failWrite discards the partial write and keeps the previous file.
                file.failWrite(out)
                EngineUtils.e(TAG, "saveAccounts error: $e")
            } finally {
                parcel.recycle()
            }
        }
    }

    fun addAccountExplicitly(account: Account, password: String?, extras: Bundle?, visibility: Map<String, Int>?, userId: Int): Boolean {
        val accounts = getUserAccounts(userId) ?: return false
        synchronized(accounts.lock) {
            // An existing account with the same name and type is not replaced.
            if (accounts.findAccount(account) != null) return false
            val userAccount = FAccount(account)
            userAccount.password = password
            // The owner is the calling process's package, or null if that pid has no process
            // record.
            userAccount.packageName = ProcessManagerService.get().getProcessRecordByPid(Binder.getCallingPid())?.packageName
            // Only String extras are kept; other values are dropped.
            extras?.keySet()?.forEach { key -> extras.getString(key)?.let { userAccount.userData[key] = it } }
            visibility?.let { userAccount.visibility.putAll(it) }
            accounts.accounts.add(userAccount)
        }
        // Saved outside the lock; saveAccounts takes each user's lock itself.
        saveAccounts()
        return true
    }

    fun removeAccountInternal(accounts: FUserAccounts?, account: Account): Boolean {
        accounts ?: return false
        // If findAccount gives null, remove finds nothing and returns false.
        val removed = synchronized(accounts.lock) { accounts.accounts.remove(accounts.findAccount(account)) }
        if (removed) {
            // Cached tokens go too, so a re-added account with the same name cannot reuse them.
            synchronized(tokenCaches) { tokenCaches.removeAll { it.userId == accounts.userId && it.account == account } }
            saveAccounts()
        }
        return removed
    }

    /** A new password drops the account's auth tokens, as they were granted for the old one. */
    fun setPassword(account: Account, password: String?, userId: Int) {
        val accounts = getUserAccounts(userId) ?: return
        synchronized(accounts.lock) {
            // An unknown account changes nothing and saves nothing.
            val userAccount = accounts.findAccount(account) ?: return
            userAccount.password = password
            userAccount.authTokens.clear()
        }
        saveAccounts()
    }

    fun setAccountVisibility(account: Account, packageName: String, newVisibility: Int, accounts: FUserAccounts): Boolean {
        synchronized(accounts.lock) {
            val userAccount = accounts.findAccount(account) ?: return false
            userAccount.visibility[packageName] = newVisibility
        }
        saveAccounts()
        return true
    }

    fun getLegacyVisibility(account: Account, packageName: String, accounts: FUserAccounts?): Int {
        accounts ?: return AccountManager.VISIBILITY_UNDEFINED
        // A null user, an unknown account or no entry for the package all give
        // VISIBILITY_UNDEFINED.
        return synchronized(accounts.lock) { accounts.findAccount(account)?.visibility?.get(packageName) }
            ?: AccountManager.VISIBILITY_UNDEFINED
    }

    fun getPackageVisibility(account: Account, packageName: String, accounts: FUserAccounts?): Int {
        val visibility = getLegacyVisibility(account, packageName, accounts)
        // For example, no entry gives NOT_VISIBLE, while an explicit VISIBLE is returned
        // unchanged.
        return if (visibility == AccountManager.VISIBILITY_UNDEFINED) AccountManager.VISIBILITY_NOT_VISIBLE else visibility
    }

    fun getAccountsFiltered(accounts: FUserAccounts?, accountType: String, identityToken: Long, includeManagedNotVisible: Boolean): Array<Account> {
        accounts ?: return emptyArray()
        return synchronized(accounts.lock) {
            // Exact type match; the array is a copy made under the lock.
            accounts.accountList.filter { it.type == accountType }.map { it.account() }.toTypedArray()
        }
    }

    /** One account is answered by name and type, several by the intent that lets the user choose. */
    fun returnAccounts(response: IAccountManagerResponse, accounts: Array<Account>, identityToken: Long, userId: Int) {
        val result = Bundle()
        // Zero accounts give an empty bundle.
        if (accounts.size == 1) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, accounts[0].name)
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, accounts[0].type)
        } else if (accounts.size > 1) {
            result.putParcelable(
                AccountManager.KEY_INTENT,
                AccountManager.newChooseAccountIntent(null, accounts.toList(), null, null, null, null, null)
            )
        }
        sendResult(response, result)
    }

    fun sendResult(response: IAccountManagerResponse?, result: Bundle?) {
        try {
            // A null response sends nothing; a dead caller is only logged.
            response?.onResult(result)
        } catch (e: RemoteException) {
            EngineUtils.e(TAG, "failure while notifying response: $e")
        }
    }

    /**
     * A call to a clone's authenticator: [bind] connects to the authenticator service of the
     * account type and then calls [run]; the authenticator answers through this binder.
     */
    abstract inner class Session(
        @JvmField val accounts: FUserAccounts?,
        response: IAccountManagerResponse?,
        @JvmField val accountType: String?,
        @JvmField val expectActivityLaunch: Boolean,
        @JvmField val stripAuthTokenFromResult: Boolean,
        @JvmField val accountName: String?,
        authDetailsRequired: Boolean,
        @JvmField val updateLastAuthenticatedTime: Boolean,
        bindFlags: Int
    ) : IAccountAuthenticatorResponse.Stub() {
        @JvmField
        var response: IAccountManagerResponse? = response

        @JvmField
        var authenticator: IAccountAuthenticator? = null

        @JvmField
        val createdMs = System.currentTimeMillis()

        @JvmField
        val sessionId = newSessionId()

        @Throws(RemoteException::class)
        abstract fun run()

        /**
         * A session without accounts falls back to user 0.
         */
        private val userId get() = accounts?.userId ?: 0

        /** The engine's answer to binding the clone's authenticator service. */
        private val connection = object : IServiceConnection.Stub() {
            override fun connected(name: ComponentName?, service: IBinder?, dead: Boolean) {
                // A dead or null binder fails the session.
                if (dead || service == null) {
                    authenticator = null
                    onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, "disconnected")
                    return
                }
                authenticator = IAccountAuthenticator.Stub.asInterface(service)
                try {
                    // run now sees authenticator set, so it calls the authenticator instead of
                    // binding again.
                    run()
                } catch (e: RemoteException) {
                    onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, "remote exception")
                }
            }
        }

        /** Binds the clone's authenticator of the account type in this user, through the engine. */
        fun bind() {
            // Cached types first; only on a miss are the user's clones scanned again. A null type
            // gives no info.
            val info = accountType?.let { synchronized(authenticatorRegistry.types) { authenticatorRegistry.types[it] } }
                ?: accountType?.let { authenticatorRegistry.refresh(userId)[it] }
            val intent = Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setComponent(info?.component)
            // A null from startBindService counts as a bind failure.
            if (info == null || FActivityManagerService.instance.startBindService(intent, connection, null, userId) == null) {
                onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, "bind failure")
            }
        }

        protected fun close() {
            // Unbinds once; later close calls do nothing.
            if (authenticator != null) {
                authenticator = null
                FActivityManagerService.instance.unbindService(connection, userId)
            }
        }

        @Throws(RemoteException::class)
        override fun onResult(result: Bundle?) {
            if (result != null && updateLastAuthenticatedTime && result.containsKey(AccountManager.KEY_ACCOUNT_NAME)) {
                accounts?.let { synchronized(it.lock) { it.findAccount(Account(result.getString(AccountManager.KEY_ACCOUNT_NAME)!!, accountType ?: "")) } }
                    ?.lastAuthenticatedMs = System.currentTimeMillis()
            }
            // The token is removed before the result is forwarded.
            if (result != null && stripAuthTokenFromResult) {
                result.remove(AccountManager.KEY_AUTHTOKEN)
            }
            // response is cleared after the first final answer, so later results are dropped.
            val response = this.response ?: return
            // A null bundle, or an intent the caller did not expect, becomes an error.
            if (result == null || (result.containsKey(AccountManager.KEY_INTENT) && !expectActivityLaunch)) {
                this.response = null
                close()
                response.onError(AccountManager.ERROR_CODE_INVALID_RESPONSE, "null bundle returned")
                return
            }
            // An intent keeps the session open for the authenticator's follow-up answer.
            if (!result.containsKey(AccountManager.KEY_INTENT)) {
                this.response = null
                close()
            }
            response.onResult(result)
        }

        override fun onRequestContinued() {}

        override fun onError(errorCode: Int, errorMessage: String?) {
            // Only the first error is reported; later ones find response null.
            val response = this.response ?: return
            this.response = null
            close()
            try {
                response.onError(errorCode, errorMessage)
            } catch (e: RemoteException) {
                EngineUtils.e(TAG, "Session.onError: $e")
            }
        }

        /**
         * Lifetime in seconds, e.g. 2500 ms gives 2.5.
         */
        open fun toDebugString(now: Long): String =
            "Session: expectLaunch $expectActivityLaunch, connected ${authenticator != null}, " +
                "type $accountType, account $accountName, session $sessionId, " +
                "lifetime ${(now - createdMs) / 1000.0}"
    }

    /** Keeps the accounts of a type that the authenticator says have all the features. */
    inner class GetAccountsTask(
        accounts: FUserAccounts?,
        response: IAccountManagerResponse,
        type: String,
        private val features: Array<String>,
        userId: Int,
        private val identityToken: Long,
        private val includeManagedNotVisible: Boolean
    ) : Session(accounts, response, type, false, true, null, false, false, 0) {
        private var accountsOfType: Array<Account> = emptyArray()
        private val accountsWithFeatures = ArrayList<Account>()
        private var currentAccount = 0

        /**
         * Called first to bind and again from connected once the authenticator is set.
         */
        override fun run() {
            if (authenticator == null) {
                bind()
                return
            }
            accountsOfType = getAccountsFiltered(accounts, accountType!!, identityToken, includeManagedNotVisible)
            checkAccount()
        }

        private fun checkAccount() {
            // One account at a time: each hasFeatures answer arrives in onResult, which moves to
            // the next. Three accounts make three calls, then the result is sent.
            if (currentAccount >= accountsOfType.size) {
                sendResult()
                return
            }
            try {
                authenticator!!.hasFeatures(this, accountsOfType[currentAccount], features)
            } catch (e: RemoteException) {
                onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, "remote exception")
            }
        }

        /**
         * Replaces Session.onResult: each answer is one account's feature check, not the final
         * result.
         */
        override fun onResult(result: Bundle?) {
            if (result == null) {
                onError(AccountManager.ERROR_CODE_INVALID_RESPONSE, "null bundle")
                return
            }
            // A missing KEY_BOOLEAN_RESULT counts as false.
            if (result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false)) {
                accountsWithFeatures.add(accountsOfType[currentAccount])
            }
            currentAccount++
            checkAccount()
        }

        private fun sendResult() {
            val response = this.response ?: return
            this.response = null
            val result = Bundle()
            result.putParcelableArray(AccountManager.KEY_ACCOUNTS, accountsWithFeatures.toTypedArray())
            close()
            this@AccountManagerService.sendResult(response, result)
        }

        override fun toDebugString(now: Long): String =
            super.toDebugString(now) + ", getAccountsByTypeAndFeatures, " + features.joinToString(",")
    }

    /** Removes the account once its authenticator allows it. */
    inner class RemoveAccountTask(
        accounts: FUserAccounts?,
        response: IAccountManagerResponse,
        private val account: Account,
        expectActivityLaunch: Boolean
    ) : Session(accounts, response, account.type, expectActivityLaunch, true, account.name, false, false, 0) {

        override fun run() {
            if (authenticator == null) {
                bind()
                return
            }
            // A RemoteException here propagates to connected, which reports it.
            authenticator!!.getAccountRemovalAllowed(this, account)
        }

        override fun onResult(result: Bundle?) {
            // Removes only on an explicit true with no intent; an intent result is passed on
            // unchanged.
            if (result != null && result.containsKey(AccountManager.KEY_BOOLEAN_RESULT) && !result.containsKey(AccountManager.KEY_INTENT)) {
                if (result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
                    removeAccountInternal(accounts, account)
                }
            }
            // Forwards the result and closes the session unless the result holds an intent.
            super.onResult(result)
        }

        override fun toDebugString(now: Long): String = super.toDebugString(now) + ", removeAccount, account " + account
    }

    companion object {
        private const val TAG = "AccountManagerService"
        private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"

        /**
         * One shared service.
         */
        @JvmField
        var instance = AccountManagerService()
    }
}

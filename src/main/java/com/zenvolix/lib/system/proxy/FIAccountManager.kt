/*
 * Answers calls to the platform account manager's binder interface from the account store kept by
 * AccountManagerService.instance. Each nested class handles one interface method named in its
 * @ProxyMethod annotation: it unpacks os by position, takes the user id from the user space, and
 * reads or changes that user's accounts object. Account reads and writes run under that object's
 * lock, and changes are saved with saveAccounts while the lock is still held. Calls that carry an
 * IAccountManagerResponse report through it, either directly or through a task object run at once
 * on the calling thread, and then return 0. Cached custom tokens live in tokenCaches, which is
 * guarded by its own monitor.
 */
package com.zenvolix.lib.system.proxy

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AuthenticatorDescription
import android.accounts.IAccountManagerResponse
import android.os.Binder
import android.os.Bundle
import android.os.RemoteException
import com.zenvolix.lib.system.binder.FInvocationHandler
import com.zenvolix.lib.system.proxy.hook.ProxyMethod
import java.lang.reflect.Method
import java.util.Objects
import unnamed.EngineUtils
import unnamed.AccountManagerService
import unnamed.BaseMethodProxy
import unnamed.ClassNameTarget
import unnamed.HookCallback
import unnamed.MethodProxy
import unnamed.AccountResultCallback
import unnamed.AddAccountTask
import unnamed.CopyAccountTask
import unnamed.EditPropertiesTask
import unnamed.GetAuthTokenLabelTask
import unnamed.GetAuthTokenTask
import unnamed.UpdateCredentialsTask

@ClassNameTarget("android.accounts.IAccountManager")
class FIAccountManager : BaseMethodProxy() {
    
    @ProxyMethod("getPassword")
    class GetPassword : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any? {
            // The cast is to a nullable Account so that a null element reaches the requireNotNull
            // check below instead of failing the cast.
            val account = os[0] as Account?
            val userId = userSpace.userId
            // A null account throws IllegalArgumentException before any store lookup or logging
            // happens.
            requireNotNull(account, { "account is null" })
            // getUserAccounts may yield null for a user with no store; the password then stays
            // null and the caller gets null.
            val accounts = AccountManagerService.instance.getUserAccounts(userId)
            var password: String? = null
            if (accounts != null) {
                // The lookup and the field read happen under the same lock, so a concurrent change
                // to this account cannot be seen halfway through.
                synchronized(accounts.lock) {
                    val userAccount = accounts.findAccount(account)
                    if (userAccount != null) {
                        password = userAccount.password
                    }
                }
            }
            // The log runs after the lookup and records the Binder calling uid and pid, but not
            // the password.
            EngineUtils.d("AccountManagerService", "getPassword: $account, caller's uid ${Binder.getCallingUid()}, pid ${Binder.getCallingPid()}")
            return password
        }
    }
    
    @ProxyMethod("getUserData")
    class GetUserData : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any? {
            // Unlike getPassword, these casts are non-null, so a null account or key fails the
            // cast instead of producing a message.
            val account = os[0] as Account
            val key = os[1] as String
            val userId = userSpace.userId
            val accounts = AccountManagerService.instance.getUserAccounts(userId)
            // A missing store gives null, and so does a missing account, because it falls back to
            // an empty map with no keys.
            val result = if (accounts == null) {
                null
            } else {
                synchronized(accounts.lock) {
                    val userAccount = accounts.findAccount(account)
                    (userAccount?.userData ?: HashMap<String, String>())[key]
                }
            }
            // The logged text ends with the looked-up value, so user data shows up in debug logs.
            EngineUtils.d("AccountManagerService", String.format(
                "getUserData( account: %s, key: %s, callerUid: %s, pid: %s = %s", account, key, Binder.getCallingUid(), Binder.getCallingPid(), result
            ))
            return result
        }
    }
    
    @ProxyMethod("getAuthenticatorTypes")
    class GetAuthenticatorTypes : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            // Every authenticator of the user's clones, once each, whether it has accounts or not.
            val registry = AccountManagerService.instance.authenticatorRegistry
            // The registry is refreshed for this user before the snapshot, so the array reflects
            // whatever the refresh has loaded.
            registry.refresh(userSpace.userId)
            val types = ArrayList<AuthenticatorDescription>()
            // The loop copies descriptions while holding the types map's own monitor, so the
            // returned array is a snapshot that later registry changes do not touch.
            synchronized(registry.types) {
                for (info in registry.types.values) {
                    types.add(info.description)
                }
            }
            // With no registered types the result is an empty array, not null.
            return types.toTypedArray()
        }
    }
    
    @ProxyMethod("getAccountsForPackage")
    class GetAccountsForPackage : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            // Filtering uses only the package name; the uid read on the next line plays no part in
            // the result.
            val packageName = os[0] as String
            val uid = os[1] as Int
            // The !! throws NullPointerException when this user has no store, instead of returning
            // an empty array.
            val accounts = AccountManagerService.instance.getUserAccounts(userSpace.userId)!!
            val matchingAccounts = ArrayList<Account>()
            synchronized(accounts.lock) {
                for (account in accounts.accountList) {
                    // Only an exact VISIBILITY_VISIBLE entry counts. For example, with visibility
                    // {p1: VISIBLE, p2: USER_MANAGED_VISIBLE}, a query for p2 returns nothing, and
                    // so does a package with no entry.
                    val visibility = account.visibility[packageName]
                    if (visibility != null && visibility == AccountManager.VISIBILITY_VISIBLE) {
                        // account() turns the stored record into the platform Account that goes
                        // into the array.
                        matchingAccounts.add(account.account())
                    }
                }
            }
            return matchingAccounts.toTypedArray()
        }
    }
    
    @ProxyMethod("getAccountsByTypeForPackage")
    class GetAccountsByTypeForPackage : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            // Both type and package are read as nullable; the type check below treats null as a
            // match-all.
            val type = os[0] as String?
            val packageName = os[1] as String?
            val userId = userSpace.userId
            // As in getAccountsForPackage, a missing store throws here rather than returning an
            // empty array.
            val accounts = AccountManagerService.instance.getUserAccounts(userId)!!
            val matchingAccounts = ArrayList<Account>()
            synchronized(accounts.lock) {
                for (account in accounts.accountList) {
                    // A null type asks for the accounts of every type.
                    if (type == null || account.account().type == type) {
                        val visibility = account.visibility[packageName]
                        // The type filter is applied first, then the same exact-VISIBLE rule; an
                        // account must pass both to be returned.
                        if (visibility != null && visibility == AccountManager.VISIBILITY_VISIBLE) {
                            matchingAccounts.add(account.account())
                        }
                    }
                }
            }
            return matchingAccounts.toTypedArray()
        }
    }
    
    @ProxyMethod("getAccountByTypeAndFeatures")
    class GetAccountByTypeAndFeatures : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            // response and accountType are read as nullable so the requireNotNull checks can
            // reject them with named messages.
            val response = os[0] as IAccountManagerResponse?
            val accountType = os[1] as String?
            val features = os[2] as Array<String>?
            val userId = userSpace.userId
            requireNotNull(response, { "response is null" })
            requireNotNull(accountType, { "accountType is null" })
            // One new session id serves as the identity token on both paths, so the filter and the
            // reply share the same token.
            val identityToken = AccountManagerService.instance.newSessionId()
            val accounts = AccountManagerService.instance.getUserAccounts(userId)
            // With no features to check, the filtered accounts are delivered at once through
            // returnAccounts; otherwise GetAccountsTask checks the features and reports through an
            // AccountResultCallback wrapping the response.
            if (features == null || features.isEmpty()) {
                val returnAccounts =
                    AccountManagerService.instance.getAccountsFiltered(accounts, accountType, identityToken, true)
                AccountManagerService.instance.returnAccounts(response, returnAccounts, identityToken, userId)
            } else {
                // The callback carries the identity token and user id so it can finish the reply
                // the way returnAccounts does on the other path.
                val callback = AccountResultCallback(AccountManagerService.instance, response, identityToken, userId)
                val runner =
                    AccountManagerService.instance.GetAccountsTask(accounts, callback, accountType, features, userId, identityToken, true)
                // run() executes on the calling binder thread, so the hook returns only after the
                // task has finished.
                runner.run()
            }
            // The value returned is always 0; the actual answer travels through the response
            // object.
            return 0
        }
    }
    
    @ProxyMethod("getAccountsByFeatures")
    class GetAccountsByFeatures : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            val response = os[0] as IAccountManagerResponse?
            val accountType = os[1] as String?
            val features = os[2] as Array<String>?
            val userId = userSpace.userId
            requireNotNull(response, { "response is null" })
            requireNotNull(accountType, { "accountType is null" })
            val identityToken = AccountManagerService.instance.newSessionId()
            val accounts = AccountManagerService.instance.getUserAccounts(userId)
            // The branches are the mirror of getAccountByTypeAndFeatures. Here the task receives
            // the raw response and false as its final flag, where that method passes a callback
            // and true.
            if (features != null && features.isNotEmpty()) {
                val runner =
                    AccountManagerService.instance.GetAccountsTask(accounts, response, accountType, features, userId, identityToken, false)
                runner.run()
            } else {
                val returnAccounts =
                    AccountManagerService.instance.getAccountsFiltered(accounts, accountType, identityToken, false)
                // Without features, the filtered array is wrapped in a Bundle under the "accounts"
                // key and sent through sendResult, not returnAccounts.
                val result = Bundle()
                result.putParcelableArray("accounts", returnAccounts)
                AccountManagerService.instance.sendResult(response, result)
            }
            return 0
        }
    }
    
    @ProxyMethod("getAccountsAsUser")
    class GetAccountsAsUser : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            // A null type returns every account in the store; the !! on the next line throws if
            // the user has no store.
            val type = os[0] as String?
            val accounts = AccountManagerService.instance.getUserAccounts(userSpace.userId)!!
            // No package-visibility filter applies here, unlike the ForPackage variants, so every
            // account matching the type is returned.
            val matchingAccounts = ArrayList<Account>()
            synchronized(accounts.lock) {
                for (account in accounts.accountList) {
                    // A null type asks for the accounts of every type.
                    if (type == null || account.account().type == type) {
                        // Each match is converted with account() so the caller receives platform
                        // Account objects.
                        matchingAccounts.add(account.account())
                    }
                }
            }
            return matchingAccounts.toTypedArray()
        }
    }
    
    @ProxyMethod("addAccountExplicitly")
    class AddAccountExplicitly : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            val account = os[0] as Account
            val password = os[1] as String?
            val extras = os[2] as Bundle?
            val userId = userSpace.userId
            // This is the same service call used by addAccountExplicitlyWithVisibility, with null
            // in the visibility position; whatever the service returns is passed back to the
            // caller.
            return AccountManagerService.instance.addAccountExplicitly(account, password, extras, null, userId)
        }
    }
    
    @ProxyMethod("removeAccountAsUser")
    class RemoveAccountAsUser : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            // All three casts are non-null, so a null response, account or flag fails the cast
            // before the task is built.
            val response = os[0] as IAccountManagerResponse
            val account = os[1] as Account
            val expectActivityLaunch = os[2] as Boolean
            val userId = userSpace.userId
            // The store may be null; it is handed to RemoveAccountTask as it is.
            val accounts = AccountManagerService.instance.getUserAccounts(userId)
            val runner =
                AccountManagerService.instance.RemoveAccountTask(accounts, response, account, expectActivityLaunch)
            // Removal runs synchronously on this thread and reports through the response; the hook
            // itself returns 0.
            runner.run()
            return 0
        }
    }
    
    @ProxyMethod("removeAccountExplicitly")
    class RemoveAccountExplicitly : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            val account = os[0] as Account
            val userId = userSpace.userId
            // The log records the Binder caller's uid and pid before removal is attempted.
            EngineUtils.d(
                "AccountManagerService",
                "removeAccountExplicitly: $account, caller's uid ${Binder.getCallingUid()}, pid ${Binder.getCallingPid()}"
            )
            val accounts = AccountManagerService.instance.getUserAccounts(userId)
            // The result of removeAccountInternal is returned to the caller as it is.
            return AccountManagerService.instance.removeAccountInternal(accounts, account)
        }
    }
    
    @ProxyMethod("copyAccountToUser")
    class CopyAccountToUser : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            // response may be null. When it is, the failure path below reports nothing, and the
            // task receives the null.
            val response = os[0] as IAccountManagerResponse?
            val account = os[1] as Account
            // Source and target users come from os[2] and os[3], not from the calling user space.
            val userFrom = os[2] as Int
            val userTo = os[3] as Int
            // Both stores are fetched before any work begins, so a missing source or target is
            // caught before the copy starts.
            val fromAccounts = AccountManagerService.instance.getUserAccounts(userFrom)
            val toAccounts = AccountManagerService.instance.getUserAccounts(userTo)
            // If either store is missing, a client with a response gets booleanResult false; a
            // RemoteException while reporting is only logged, and 0 is still returned.
            if (fromAccounts == null || toAccounts == null) {
                if (response != null) {
                    val result = Bundle()
                    result.putBoolean("booleanResult", false)
                    try {
                        response.onResult(result)
                    } catch (e: RemoteException) {
                        EngineUtils.e("AccountManagerService", "Failed to report error back to the client.$e")
                    }
                }
                return 0
            }
            EngineUtils.i("AccountManagerService", "Copying account $account from user $userFrom to user $userTo")
            // The task receives both stores and the source user, plus the account's type and name
            // as separate arguments.
            val callback = CopyAccountTask(
                AccountManagerService.instance, fromAccounts, response, account, toAccounts, userFrom, account.type,
                account.name
            )
            // The copy runs synchronously on the calling thread.
            callback.run()
            return 0
        }
    }
    
    @ProxyMethod("invalidateAuthToken")
    class InvalidateAuthToken : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            val accountType = os[0] as String
            val authToken = os[1] as String
            val userId = userSpace.userId
            // A missing store throws here, before the token cache is touched.
            val accounts = AccountManagerService.instance.getUserAccounts(userId)!!
            synchronized(accounts.lock) {
                var found = false
                // The token is removed from every account of the given type, not just one account.
                for (account in accounts.accountList) {
                    if (account.account().type == accountType) {
                        // values.remove drops only one mapping per account whose value equals the
                        // token, so a second token type holding the same string in that account
                        // keeps it.
                        account.authTokens.values.remove(authToken)
                        // found is set whenever an account of the type exists, even if it held no
                        // such token, so a save happens whenever the type has any account.
                        found = true
                    }
                }
                if (found) {
                    AccountManagerService.instance.saveAccounts()
                }
            }
            // The cache is cleared in a second block, after the accounts lock has been released,
            // so the two locks are never held at the same time.
            synchronized(AccountManagerService.instance.tokenCaches) {
                val iterator = AccountManagerService.instance.tokenCaches.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    // A cache entry is dropped only when type, user and exact token string all
                    // match; the iterator's remove is used so the loop can delete as it goes.
                    if (next.account.type == accountType
                        && next.userId == userId
                        && next.token == authToken
                    ) {
                        iterator.remove()
                    }
                }
            }
            return 0
        }
    }
    
    @ProxyMethod("peekAuthToken")
    class PeekAuthToken : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any? {
            val account = os[0] as Account
            val authTokenType = os[1] as String
            val userId = userSpace.userId
            val accounts = AccountManagerService.instance.getUserAccounts(userId)
            // A missing store gives null instead of throwing.
            return if (accounts == null) null else {
                synchronized(accounts.lock) {
                    // authTokensOf yields the account's token map keyed by token type; a type with
                    // no entry gives null.
                    accounts.authTokensOf(account)[authTokenType]
                }
            }
        }
    }
    
    @ProxyMethod("setAuthToken")
    class SetAuthToken : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            
            // account is read as nullable and then checked with Objects.requireNonNull, which
            // throws NullPointerException rather than the IllegalArgumentException of
            // requireNotNull.
            val account = os[0] as Account?
            val authTokenType = os[1] as String
            val authToken = os[2] as String?
            val userId = userSpace.userId
            // The check's return value is discarded, so the later uses still need !! to get a
            // non-null Account.
            Objects.requireNonNull(account, "account cannot be null")
            val accounts = AccountManagerService.instance.getUserAccounts(userId)
            if (accounts != null) {
                synchronized(accounts.lock) {
                    // A null token clears the cached one.
                    if (authToken == null) {
                        // A remove of a type that has no token changes nothing, but the save below
                        // still runs.
                        accounts.authTokensOf(account!!).remove(authTokenType)
                    } else {
                        accounts.authTokensOf(account!!)[authTokenType] = authToken
                    }
                    // Saving inside the lock means no other writer can change the store between
                    // this update and its persistence.
                    AccountManagerService.instance.saveAccounts()
                }
            }
            // When the user has no store, nothing is stored and 0 is returned with no signal to
            // the caller.
            return 0
        }
    }
    
    @ProxyMethod("setPassword")
    class SetPassword : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            
            val account = os[0] as Account
            // A null password is passed through to the service; clearPassword below makes the same
            // call with null written out.
            val password = os[1] as String?
            AccountManagerService.instance.setPassword(account, password, userSpace.userId)
            return 0
        }
    }
    
    @ProxyMethod("clearPassword")
    class ClearPassword : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            
            val account = os[0] as Account
            val userId = userSpace.userId
            // clearPassword and setPassword(account, null) both reach the service with the same
            // arguments.
            AccountManagerService.instance.setPassword(account, null, userId)
            return 0
        }
    }
    
    @ProxyMethod("setUserData")
    class SetUserData : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            val account = os[0] as Account?
            val key = os[1] as String?
            val value = os[2] as String?
            val userId = userSpace.userId
            // The key is checked before the account, so when both are null the error names the
            // key.
            requireNotNull(key, { "key is null" })
            requireNotNull(account, { "account is null" })
            val accounts = AccountManagerService.instance.getUserAccounts(userId)
            if (accounts != null) {
                synchronized(accounts.lock) {
                    val userAccount = accounts.findAccount(account)
                    (userAccount?.userData ?: HashMap<String, String>())[key] = value ?: ""
                    // The store is saved after every call, even when the value did not change.
                    AccountManagerService.instance.saveAccounts()
                }
            }
            return 0
        }
    }
    
    @ProxyMethod("updateAppPermission")
    class UpdateAppPermission : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            val account = os[0] as Account
            val authTokenType = os[1] as String?
            val uid = os[2] as Int
            val value = os[3] as Boolean
            return 0
        }
    }
    
    
    @ProxyMethod("getAuthToken")
    class GetAuthToken : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            // response is cast as non-null because it is used to report the argument errors that
            // follow.
            val response = os[0] as IAccountManagerResponse
            val account = os[1] as Account?
            val authTokenType = os[2] as String?
            val notifyOnAuthFailure = os[3] as Boolean
            val expectActivityLaunch = os[4] as Boolean
            val loginOptions = os[5] as Bundle?
            val userId = userSpace.userId
            // Bad arguments are reported through response.onError with ERROR_CODE_BAD_ARGUMENTS
            // instead of being thrown; if that report itself fails with RemoteException, it is
            // logged and 0 is returned.
            try {
                if (account == null) {
                    EngineUtils.e("AccountManagerService", "getAuthToken called with null account")
                    response.onError(AccountManager.ERROR_CODE_BAD_ARGUMENTS, "account is null")
                    return 0
                }
                if (authTokenType == null) {
                    EngineUtils.e("AccountManagerService", "getAuthToken called with null authTokenType")
                    response.onError(AccountManager.ERROR_CODE_BAD_ARGUMENTS, "authTokenType is null")
                    return 0
                }
            } catch (e: RemoteException) {
                EngineUtils.e("AccountManagerService", "Failed to report error back to the client.$e")
                return 0
            }
            val accounts = AccountManagerService.instance.getUserAccounts(userId)
            var customTokens = false
            // customTokens comes from the authenticator registered for the account's type; a type
            // with no registry entry counts as not custom.
            val authenticatorInfo = AccountManagerService.instance.authenticatorRegistry.types[account.type]
            if (authenticatorInfo != null) {
                customTokens = authenticatorInfo.description.customTokens
            }
            // loginOptions must be non-null here. The caller's package is read from it and used
            // below as part of the cache key for custom tokens.
            val callerPkg = loginOptions!!.getString("androidPackageName")
            // The Binder caller's uid and pid are written into the caller's own bundle, which is
            // then handed to GetAuthTokenTask.
            loginOptions.putInt("callerUid", Binder.getCallingUid())
            loginOptions.putInt("callerPid", Binder.getCallingPid())
            if (notifyOnAuthFailure) {
                loginOptions.putBoolean("notifyOnAuthFailure", true)
            }
            // For authenticators without custom tokens, a token already stored on the account is
            // returned at once, without starting the task.
            if (!customTokens) {
                var authToken: String? = null
                if (accounts != null) {
                    synchronized(accounts.lock) {
                        authToken = accounts.authTokensOf(account)[authTokenType]
                    }
                }
                // A hit is answered with a Bundle holding the token and the account's name and
                // type, sent through sendResult.
                if (authToken != null) {
                    val result = Bundle()
                    result.putString(AccountManager.KEY_AUTHTOKEN, authToken)
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
                    AccountManagerService.instance.sendResult(response, result)
                    return 0
                }
            }
            if (customTokens) {
                // For custom-token authenticators, tokenCaches is searched under its own monitor,
                // and the block yields the token found or null.
                val authToken = synchronized(AccountManagerService.instance.tokenCaches) {
                    val currentTimeMillis = System.currentTimeMillis()
                    var authToken: String? = null
                    val iterator = AccountManagerService.instance.tokenCaches.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        // An entry matches only on the same user, account, token type and caller
                        // package; accounts!! throws if the user has no store and the cache is not
                        // empty.
                        if (next.userId == accounts!!.userId
                            && next.account == account
                            && next.authTokenType == authTokenType
                            && next.callerPackage == callerPkg
                        ) {
                            // A matching entry that has not expired is returned and ends the scan.
                            // An expired match is removed and the scan goes on; for example, an
                            // entry with expiryMs 1000 at time 2000 is deleted.
                            if (next.expiryMs > currentTimeMillis) {
                                authToken = next.token
                                break
                            }
                            iterator.remove()
                        }
                    }
                    authToken
                }
                if (authToken != null) {
                    EngineUtils.d("AccountManagerService", "getAuthToken: cache hit ofr custom token authenticator.")
                    val result = Bundle()
                    result.putString(AccountManager.KEY_AUTHTOKEN, authToken)
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
                    AccountManagerService.instance.sendResult(response, result)
                    return 0
                }
            }
            // With no stored or cached token, GetAuthTokenTask runs synchronously with all the
            // options. It receives customTokens and callerPkg so it can apply the same rules.
            val callback = GetAuthTokenTask(
                AccountManagerService.instance, accounts, response, expectActivityLaunch, loginOptions,
                account, authTokenType, notifyOnAuthFailure, customTokens, callerPkg,
                account.type, account.name
            )
            callback.run()
            return 0
        }
    }
    
    @ProxyMethod("addAccount")
    class AddAccount : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            // The nullable casts let requireNotNull reject a missing response or account type with
            // named messages.
            val response = os[0] as IAccountManagerResponse?
            val accountType = os[1] as String?
            val authTokenType = os[2] as String?
            val requiredFeatures = os[3] as Array<String>?
            val expectActivityLaunch = os[4] as Boolean
            val optionsIn = os[5] as Bundle?
            val userId = userSpace.userId
            // Only response and accountType are required; authTokenType, requiredFeatures and
            // options may be null.
            requireNotNull(response, { "response is null" })
            requireNotNull(accountType, { "accountType is null" })
            val accounts = AccountManagerService.instance.getUserAccounts(userId)
            // A null options bundle is replaced with an empty Bundle, so the task always receives
            // one.
            val callback = AddAccountTask(
                AccountManagerService.instance, accounts, response, accountType, expectActivityLaunch,
                authTokenType, requiredFeatures, optionsIn ?: Bundle()
            )
            // The task runs on the calling thread and reports through the response.
            callback.run()
            return 0
        }
    }
    
    @ProxyMethod("addAccountAsUser")
    class AddAccountAsUser : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            val response = os[0] as IAccountManagerResponse
            val accountType = os[1] as String?
            val authTokenType = os[2] as String?
            val requiredFeatures = os[3] as Array<String>?
            val expectActivityLaunch = os[4] as Boolean
            val optionsIn = os[5] as Bundle?
            val userId = userSpace.userId
            return 0
        }
    }
    
    
    @ProxyMethod("updateCredentials")
    class UpdateCredentials : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            // The nullable casts let the requireNotNull checks below reject a missing response or
            // account with named messages.
            val response = os[0] as IAccountManagerResponse?
            val account = os[1] as Account?
            val authTokenType = os[2] as String?
            val expectActivityLaunch = os[3] as Boolean
            val loginOptions = os[4] as Bundle?
            val userId = userSpace.userId
            requireNotNull(response, { "response is null" })
            requireNotNull(account, { "account is null" })
            // Clearing the calling identity first means any Binder.getCallingUid on this thread
            // during the task reports this process instead of the caller.
            Binder.clearCallingIdentity()
            val accounts = AccountManagerService.instance.getUserAccounts(userId)
            // The account's type and name are passed separately, along with the account itself.
            val callback = UpdateCredentialsTask(
                AccountManagerService.instance, accounts, response, expectActivityLaunch,
                account, authTokenType, loginOptions, account.type, account.name
            )
            // The task runs synchronously; its outcome goes through the response.
            callback.run()
            return 0
        }
    }
    
    @ProxyMethod("editProperties")
    class EditProperties : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            val response = os[0] as IAccountManagerResponse?
            val accountType = os[1] as String?
            val expectActivityLaunch = os[2] as Boolean
            val userId = userSpace.userId
            // Both the response and the account type are required; a null one throws
            // IllegalArgumentException before the store is fetched.
            requireNotNull(response, { "response is null" })
            requireNotNull(accountType, { "accountType is null" })
            val accounts = AccountManagerService.instance.getUserAccounts(userId)
            val callback = EditPropertiesTask(
                AccountManagerService.instance, accounts, response, accountType, expectActivityLaunch
            )
            // The task runs synchronously and reports through the response.
            callback.run()
            return 0
        }
    }
    
    @ProxyMethod("confirmCredentialsAsUser")
    class ConfirmCredentialsAsUser : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            val response = os[0] as IAccountManagerResponse?
            val account = os[1] as Account?
            val options = os[2] as Bundle?
            val expectActivityLaunch = os[3] as Boolean
            val userId = userSpace.userId
            return 0
        }
    }
    
    @ProxyMethod("accountAuthenticated")
    class AccountAuthenticated : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            // A null account fails this non-null cast.
            val account = os[0] as Account
            val userId = userSpace.userId
            // 保存账号最后的授权登录的时间
            // The answer is true when the account exists and its time was saved.
            val accounts = AccountManagerService.instance.getUserAccounts(userId)
            // Returning true from inside synchronized releases the lock; a missing store or
            // unknown account falls through and returns false.
            if (accounts != null) {
                synchronized(accounts.lock) {
                    val userAccount = accounts.findAccount(account)
                    if (userAccount != null) {
                        // The time is wall-clock milliseconds from System.currentTimeMillis, and
                        // it is saved while the lock is still held.
                        userAccount.lastAuthenticatedMs = System.currentTimeMillis()
                        AccountManagerService.instance.saveAccounts()
                        return true
                    }
                }
            }
            return false
        }
    }
    
    @ProxyMethod("getAuthTokenLabel")
    class GetAuthTokenLabel : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            // accountType and authTokenType must be non-null to pass the casts; response may be
            // null and is handed to the task as it is.
            val response = os[0] as IAccountManagerResponse?
            val accountType = os[1] as String
            val authTokenType = os[2] as String
            val userId = userSpace.userId
            val accounts = AccountManagerService.instance.getUserAccounts(userId)
            val callback = GetAuthTokenLabelTask(
                AccountManagerService.instance, accounts, response, accountType, authTokenType
            )
            // The label lookup runs synchronously through the task.
            callback.run()
            return 0
        }
    }
    
    @ProxyMethod("getPackagesAndVisibilityForAccount")
    class GetPackagesAndVisibilityForAccount : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            val account = os[0] as Account
            val userId = userSpace.userId
            return HashMap<String, Int>()
        }
    }
    
    @ProxyMethod("addAccountExplicitlyWithVisibility")
    class AddAccountExplicitlyWithVisibility : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            val account = os[0] as Account
            val password = os[1] as String?
            val extras = os[2] as Bundle?
            val visibility = os[3] as Map<String, Int>?
            val userId = userSpace.userId
            // This is the same service call as addAccountExplicitly, but with the caller's
            // visibility map; the service's result is returned as it is.
            return AccountManagerService.instance.addAccountExplicitly(account, password, extras, visibility, userId)
        }
    }
    
    @ProxyMethod("setAccountVisibility")
    class SetAccountVisibility : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            val account = os[0] as Account
            val packageName = os[1] as String
            val newVisibility = os[2] as Int
            val userId = userSpace.userId
            val accounts = AccountManagerService.instance.getUserAccounts(userId)
            // Returns false when the user has no store; otherwise it returns whatever the
            // service's setAccountVisibility reports.
            return if (accounts == null) false else AccountManagerService.instance.setAccountVisibility(account, packageName, newVisibility, accounts)
        }
    }
    
    @ProxyMethod("getAccountVisibility")
    class GetAccountVisibility : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            val account = os[0] as Account
            val packageName = os[1] as String
            val userId = userSpace.userId
            val accounts = AccountManagerService.instance.getUserAccounts(userId)
            // The two legacy pseudo-package keys fall back to user-managed visible or not visible
            // when no value is stored. For example, UNDEFINED for key_legacy_visible becomes
            // VISIBILITY_USER_MANAGED_VISIBLE. Any other package name uses getPackageVisibility
            // with no fallback.
            return when (packageName) {
                "android:accounts:key_legacy_visible" -> {
                    var result = AccountManagerService.instance.getLegacyVisibility(
                        account, packageName, accounts
                    )
                    if (result == AccountManager.VISIBILITY_UNDEFINED) {
                        result = AccountManager.VISIBILITY_USER_MANAGED_VISIBLE
                    }
                    result
                }
                "android:accounts:key_legacy_not_visible" -> {
                    var result = AccountManagerService.instance.getLegacyVisibility(
                        account, packageName, accounts
                    )
                    if (result == AccountManager.VISIBILITY_UNDEFINED) {
                        result = AccountManager.VISIBILITY_USER_MANAGED_NOT_VISIBLE
                    }
                    result
                }
                else -> {
                    AccountManagerService.instance.getPackageVisibility(
                        account, packageName, accounts
                    )
                }
            }
        }
    }
    
    @ProxyMethod("getAccountsAndVisibilityForPackage")
    class GetAccountsAndVisibilityForPackage : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            // packageName may be null; it is used as it stands as the key into each account's
            // visibility map.
            var packageName:String? = os[0] as String?
            val accountType = os[1] as String
            val userId = userSpace.userId
            val result = HashMap<Account, Int>()
            // A missing store throws here.
            val accounts = AccountManagerService.instance.getUserAccounts(userId)!!
            synchronized(accounts.lock) {
                for (account in accounts.accountList) {
                    if (account.account().type == accountType) {
                        // The account is found again in the same store so its visibility map can
                        // be read; if the account is missing, an empty map means it is skipped.
                        val vis = accounts.findAccount(account.account())?.visibility?: HashMap()
                        val visibility = vis[packageName]
                        // Any stored value is included, not just VISIBLE. For example, {p1:
                        // NOT_VISIBLE} still places the account in p1's result with that value,
                        // unlike getAccountsForPackage.
                        if (visibility != null) {
                            result[account.account()] = visibility
                        }
                    }
                }
            }
            // The result maps each account of the type to its stored visibility; accounts with no
            // entry for the package are left out.
            return result
        }
    }
    
    @ProxyMethod("registerAccountListener")
    class RegisterAccountListener : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            val accountTypes = os[0] as Array<String>?
            val packageName = os[1] as String?
            val userId = userSpace.userId
            return 0
        }
    }
    
    @ProxyMethod("unregisterAccountListener")
    class UnregisterAccountListener : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            os: Array<Any?>,
            callBack: HookCallback
        ): Any {
            val accountTypes = os[0] as Array<String>?
            val packageName = os[1] as String?
            val userId = userSpace.userId
            return 0
        }
    }
}

package unnamed

import com.velnotro.app.ui.main.packApk
import com.velnotro.app.ui.main.resourceApk
import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AuthenticatorDescription
import android.accounts.IAccountManager
import android.accounts.IAccountManagerResponse
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.os.Process
import com.zenvolix.lib.FCore
import com.zenvolix.lib.system.binder.FInvocationHandler
import com.zenvolix.lib.system.proxy.hook.ProxyRegistry
import java.io.File
import java.lang.reflect.Method
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountManagerServiceTest {
    private val type = "com.clone.mail"
    private val account = Account("ann@mail", type)
    private val clonePkg = "com.example.clone"

    @get:Rule
    val tmp = TemporaryFolder()

    /** The real system service is never reached: every call here is answered by the hooks. */
    private val noHost = object : HookCallback {
        override fun getResult(us: FInvocationHandler.UserSpace?, m: Method?, a: Array<out Any?>?): Any = error("host called")
        override fun getClientResult(us: FInvocationHandler.UserSpace?, m: Method?, a: Array<out Any?>?): Any = error("host called")
        override fun getResultAndReplace(us: FInvocationHandler.UserSpace?, m: Method?, a: Array<out Any?>?): Any = error("host called")
    }

    @Before
    fun boot() {
        SystemBootstrap.instance.start()
    }

    private fun call(name: String, userId: Int, vararg args: Any?): Any? {
        // The method is looked up by name only, so each name called here is taken to be unique in
        // the interface.
        val method = IAccountManager::class.java.methods.first { it.name == name }
        val space = FInvocationHandler.UserSpace().apply { this.userId = userId; packageName = type }
        return ProxyRegistry.dispatch("android.accounts.IAccountManager", space, method, arrayOf(*args), noHost)
    }

    /**
     * The arguments are the type filter, the user id, and the type again as the calling package.
     */
    private fun accountsOf(userId: Int) = call("getAccountsAsUser", userId, type, userId, type) as Array<*>

    /** The host's account service as FCore's init swaps it, called from a launched clone's process (user 0). */
    private fun hookedAccountManager(): IAccountManager {
        val app = RuntimeEnvironment.getApplication()
        val apk = resourceApk("/proc/clone.apk")
        assertTrue(FCore.get().installPackageAsUser(apk, 0).success)
        FCore.get().launchApk(clonePkg, 0)
        // Polls up to 50 times, 100 ms apart, for the launch to start an activity.
        for (i in 0 until 50) { if (shadowOf(app).nextStartedActivity != null) break; Thread.sleep(100) }
        // Giving the record this process's pid makes calls from this test count as calls from the
        // clone.
        ProcessManagerService.get().getProcessRecord(clonePkg, clonePkg, 0)!!.pid = Process.myPid()
        shadowOf(Looper.getMainLooper()).idle() // FCore's init posts the swap to the main looper.
        // Robolectric's ServiceManager keeps its own map, so the swapped binder is taken where FCore's init keeps it.
        return IAccountManager.Stub.asInterface(ProxyRegistry.installed[Context.ACCOUNT_SERVICE] ?: error("not swapped: ${ProxyRegistry.installed.keys}"))
    }

    @Test
    fun accountIsKeptPerUserAndSurvivesRestart() {
        val am = hookedAccountManager()
        assertTrue(am.addAccountExplicitly(account, "secret", null, clonePkg))
        am.setAuthToken(account, "mail", "token-1")
        assertArrayEquals(arrayOf(account), am.getAccountsAsUser(type, 0, clonePkg))
        // An account added for user 0 is not listed for user 1.
        assertEquals(0, accountsOf(1).size)

        // A restart makes the service anew from what it saved.
        AccountManagerService.instance = AccountManagerService()
        // The new instance still answers with the account, password and token, so all three were
        // saved and not only kept in memory.
        assertArrayEquals(arrayOf(account), am.getAccountsAsUser(type, 0, clonePkg))
        assertEquals("secret", am.getPassword(account))
        assertEquals("token-1", am.peekAuthToken(account, "mail"))

        assertTrue(am.removeAccountExplicitly(account))
        // Removal is saved too: user 0 then lists no account of the type.
        assertEquals(0, am.getAccountsAsUser(type, 0, clonePkg).size)
    }

    @Test
    fun sameAccountIsNotAddedTwiceAndNewPasswordDropsTokens() {
        assertEquals(true, call("addAccountExplicitly", 0, account, "secret", null))
        // A second add of an account that already exists answers false.
        assertEquals(false, call("addAccountExplicitly", 0, account, "other", null))
        call("setAuthToken", 0, account, "mail", "token-1")
        // Changing the password also drops the account's cached tokens.
        call("setPassword", 0, account, "changed")
        assertEquals("changed", call("getPassword", 0, account))
        assertNull(call("peekAuthToken", 0, account, "mail"))
    }

    @Test
    fun aNullOrInvalidatedAuthTokenIsNoLongerCached() {
        call("addAccountExplicitly", 0, account, "secret", null)
        call("setAuthToken", 0, account, "mail", "token-1")
        // Setting a null token clears the cached one.
        call("setAuthToken", 0, account, "mail", null)
        assertNull(call("peekAuthToken", 0, account, "mail"))

        call("setAuthToken", 0, account, "mail", "token-2")
        // Invalidation goes by account type and token value, with no account given.
        call("invalidateAuthToken", 0, type, "token-2")
        assertNull(call("peekAuthToken", 0, account, "mail"))
    }

    @Test
    fun aNullTypeListsEveryAccountAndAnAuthenticatedAccountAnswersTrue() {
        val other = Account("bob@chat", "com.clone.chat")
        call("addAccountExplicitly", 0, account, "secret", null)
        call("addAccountExplicitly", 0, other, "secret", null)
        // A null type lists every account in the order the accounts were added.
        assertArrayEquals(arrayOf(account, other), call("getAccountsAsUser", 0, null, 0, clonePkg) as Array<*>)

        assertEquals(true, call("accountAuthenticated", 0, account))
        // An account that was never added answers false.
        assertEquals(false, call("accountAuthenticated", 0, Account("nobody", type)))
    }

    @Test
    fun copyWithoutAnAuthenticatorReportsAnErrorAndCopiesNothing() {
        call("addAccountExplicitly", 0, account, "secret", null)
        var error = 0
        val response = object : IAccountManagerResponse.Stub() {
            override fun onResult(value: Bundle?) { fail("copied without an authenticator") }
            override fun onError(errorCode: Int, errorMessage: String?) { error = errorCode }
        }
        // Copying from user 0 to user 1 with no authenticator installed for the type reports
        // through onError.
        call("copyAccountToUser", 0, response, account, 0, 1)
        assertEquals(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, error)
        assertEquals(0, accountsOf(1).size)
    }

    /** A clone with an authenticator service for [type], packed by aapt. */
    private fun authenticatorApk(pkg: String): File {
        val dir = tmp.newFolder()
        // aapt compiles res/xml/authenticator.xml so the manifest can name it as
        // @xml/authenticator.
        File(dir, "res/xml").mkdirs()
        File(dir, "res/xml/authenticator.xml").writeText(
            """<account-authenticator xmlns:android="http://schemas.android.com/apk/res/android" android:accountType="$type"/>"""
        )
        val apk = packApk(
            dir, """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$pkg">
              |  <application android:label="Auth">
              |    <service android:name=".Auth" android:exported="true">
              |      <intent-filter><action android:name="android.accounts.AccountAuthenticator"/></intent-filter>
              |      <meta-data android:name="android.accounts.AccountAuthenticator" android:resource="@xml/authenticator"/>
              |    </service>
              |  </application>
              |</manifest>""".trimMargin(), "auth.apk"
        )
        return apk
    }

    @Test
    fun authenticatorTypesListEachAuthenticatorOnceWithOrWithoutAccounts() {
        assertTrue(FCore.get().installPackageAsUser(authenticatorApk("com.example.auth"), 0).success)
        // The authenticator is listed from its manifest alone, before any account of its type
        // exists.
        assertEquals(listOf(type), (call("getAuthenticatorTypes", 0, 0) as Array<*>).map { (it as AuthenticatorDescription).type })

        call("addAccountExplicitly", 0, account, "secret", null)
        call("addAccountExplicitly", 0, Account("bob@mail", type), "secret", null)
        // Two accounts of the same type still give that type only one entry.
        assertEquals(listOf(type), (call("getAuthenticatorTypes", 0, 0) as Array<*>).map { (it as AuthenticatorDescription).type })
    }

    @Test
    fun copyBindsTheClonesAuthenticatorOfTheType() {
        val pkg = "com.example.auth"
        assertTrue(FCore.get().installPackageAsUser(authenticatorApk(pkg), 0).success)
        call("addAccountExplicitly", 0, account, "secret", null)
        // The response is null, so the check is done on the engine's service records instead.
        call("copyAccountToUser", 0, null, account, 0, 1)
        // The authenticator's code is dex: the copy ends at the engine binding its service in the clone's slot.
        val record = FActivityManagerService.instance.services.allRecords()
            .single { it.componentName == ComponentName(pkg, "$pkg.Auth") }
        assertTrue(record.bound)
        // Exactly one connection means the copy bound the authenticator once.
        assertEquals(1, record.connections.size)
    }
}

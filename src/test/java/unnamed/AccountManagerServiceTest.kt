package unnamed

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.IAccountManager
import android.accounts.IAccountManagerResponse
import android.os.Bundle
import com.zenvolix.lib.system.binder.FInvocationHandler
import com.zenvolix.lib.system.proxy.hook.ProxyRegistry
import java.lang.reflect.Method
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountManagerServiceTest {
    private val type = "com.clone.mail"
    private val account = Account("ann@mail", type)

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
        val method = IAccountManager::class.java.methods.first { it.name == name }
        val space = FInvocationHandler.UserSpace().apply { this.userId = userId; packageName = type }
        return ProxyRegistry.dispatch("android.accounts.IAccountManager", space, method, arrayOf(*args), noHost)
    }

    private fun accountsOf(userId: Int) = call("getAccountsAsUser", userId, type, userId, type) as Array<*>

    @Test
    fun accountIsKeptPerUserAndSurvivesRestart() {
        assertEquals(true, call("addAccountExplicitly", 0, account, "secret", null))
        call("setAuthToken", 0, account, "mail", "token-1")
        assertArrayEquals(arrayOf(account), accountsOf(0))
        assertEquals(0, accountsOf(1).size)

        // A restart makes the service anew from what it saved.
        AccountManagerService.instance = AccountManagerService()
        assertArrayEquals(arrayOf(account), accountsOf(0))
        assertEquals("secret", call("getPassword", 0, account))
        assertEquals("token-1", call("peekAuthToken", 0, account, "mail"))

        assertEquals(true, call("removeAccountExplicitly", 0, account))
        assertEquals(0, accountsOf(0).size)
    }

    @Test
    fun sameAccountIsNotAddedTwiceAndNewPasswordDropsTokens() {
        assertEquals(true, call("addAccountExplicitly", 0, account, "secret", null))
        assertEquals(false, call("addAccountExplicitly", 0, account, "other", null))
        call("setAuthToken", 0, account, "mail", "token-1")
        call("setPassword", 0, account, "changed")
        assertEquals("changed", call("getPassword", 0, account))
        assertNull(call("peekAuthToken", 0, account, "mail"))
    }

    @Test
    fun copyWithoutAnAuthenticatorReportsAnErrorAndCopiesNothing() {
        call("addAccountExplicitly", 0, account, "secret", null)
        var error = 0
        val response = object : IAccountManagerResponse.Stub() {
            override fun onResult(value: Bundle?) { fail("copied without an authenticator") }
            override fun onError(errorCode: Int, errorMessage: String?) { error = errorCode }
        }
        call("copyAccountToUser", 0, response, account, 0, 1)
        assertEquals(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, error)
        assertEquals(0, accountsOf(1).size)
    }
}

package com.zenvolix.lib.system.proxy.hook

import android.content.ComponentName
import android.content.pm.IPackageManager
import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.IPowerManager
import android.os.Parcel
import com.android.internal.appwidget.IAppWidgetService
import com.zenvolix.lib.system.binder.FInvocationHandler.UserSpace
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ClientBinder
import unnamed.ProxyException
import unnamed.ServerBinderHandler
import unnamed.SwapBinder
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class ProxyRegistryTest {

    /**
     * The uid and fuid differ, 10_123 and 10_001, so a forwarded call shows which of the two
     * reached the real service.
     */
    private val clone = UserSpace().apply {
        userId = 0; packageName = "com.example.clone"; processName = packageName; uid = 10_123; fuid = 10_001
    }
    /**
     * User id -1 marks a call that has no clone record.
     */
    private val host = UserSpace().apply { userId = -1 }
    private val reached = mutableListOf<String>()

    /** A system service of this process: its interface answers [answer] and records each call. */
    private fun <T : IInterface> swapped(iface: Class<T>, answer: (String, Array<Any?>?) -> Any?): ServerBinderHandler {
        val real = Binder()
        // Only calls that reach this real service are recorded, and only after [answer] returns.
        // An empty [reached] therefore means a hook answered on its own.
        val impl = Proxy.newProxyInstance(iface.classLoader, arrayOf(iface)) { _, m, args ->
            if (m.name == "asBinder") real else answer(m.name, args).also { reached += m.name }
        } as IInterface
        // Attaching impl makes the real binder answer queries for its local interface, as a
        // service in this process would.
        real.attachInterface(impl, iface.name)
        // What FSystemProvider's "fv_swap" builds; its local interface dispatches through the registry.
        val hooked = SwapBinder(real, real, iface.name, iface.name).queryLocalInterface(iface.name)!!
        // The tests call the handler directly so each call can carry a chosen UserSpace.
        return Proxy.getInvocationHandler(hooked) as ServerBinderHandler
    }

    @Test
    fun aCloneCallGoesToTheProxyMethodAndTheRestToTheRealService() {
        val pm = swapped(IPackageManager::class.java) { name, _ -> if (name == "isSafeMode") true else "real" }
        val installer = IPackageManager::class.java.getMethod("getInstallerPackageName", String::class.java)

        // The hook answers without the real service. The real service would have answered "real".
        assertEquals("com.android.vending", pm.invoke(clone, installer, arrayOf("com.example.clone")))
        assertEquals(emptyList<String>(), reached)
        // No hook for the method: the real service answers.
        assertEquals(true, pm.invoke(clone, IPackageManager::class.java.getMethod("isSafeMode"), null))
        // The host's own calls (no clone record) are never hooked.
        assertEquals("real", pm.invoke(host, installer, arrayOf("com.example.clone")))
        // isSafeMode comes first because the hooked clone call before it never reached the real
        // service.
        assertEquals(listOf("isSafeMode", "getInstallerPackageName"), reached)
    }

    @Test
    fun fastHookRulesAnswerWithTheirValueOrForwardWithTheCloneIdsReplaced() {
        val widgets = swapped(IAppWidgetService::class.java) { _, _ -> intArrayOf(4, 5) }
        val ids = IAppWidgetService::class.java.getMethod("getAppWidgetIds", ComponentName::class.java)
        // The rule answers an empty array even though the real service would give [4, 5].
        assertArrayEquals(IntArray(0), widgets.invoke(clone, ids, arrayOf(ComponentName("a", "b"))) as IntArray)
        assertEquals(emptyList<String>(), reached)

        var level: Any? = null
        val power = swapped(IPowerManager::class.java) { _, args -> level = args!![0]; true }
        val supported = IPowerManager::class.java.getMethod("isWakeLockLevelSupported", Int::class.javaPrimitiveType)
        // The clone's fuid 10_001 goes in, and the real service sees the uid 10_123.
        assertEquals(true, power.invoke(clone, supported, arrayOf<Any?>(clone.fuid)))
        assertEquals(clone.uid, level)
    }

    @Test
    fun aCallAHookLeftUnansweredRepliesTheBareDefaultOfAPrimitiveResult() {
        // The binder's hook gives no answer for a method returning boolean.
        val unanswered = Proxy.newProxyInstance(IBinder::class.java.classLoader, arrayOf(IBinder::class.java)) { _, m, _ ->
            if (m.name == "transact") throw ProxyException(Boolean::class.javaPrimitiveType) else null
        } as IBinder
        val reply = Parcel.obtain()
        // transact still reports success when the hook left the call unanswered.
        assertTrue(ClientBinder(unanswered).transact(1, Parcel.obtain(), reply, 0))
        // readException throws if the reply holds an exception, so getting past it means none was
        // written.
        reply.readException()
        // What a generated proxy reads for a boolean: one int, 0 for false.
        assertEquals(0, reply.readInt())
        // Nothing beyond that one int is written.
        assertEquals(0, reply.dataAvail())
    }
}

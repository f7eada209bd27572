package unnamed

import com.velnotro.app.ui.main.resourceApk
import android.app.INotificationManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.pm.ApplicationInfo
import android.content.pm.ParceledListSlice
import android.os.Process
import com.zenvolix.lib.FCore
import com.zenvolix.lib.common.ProcessRecord
import com.zenvolix.lib.system.binder.FInvocationHandler
import com.zenvolix.lib.system.proxy.hook.ProxyRegistry
import java.lang.reflect.Method
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationChannelManagerTest {
    private val pkg = "com.example.sync"
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The host's NotificationManager, where forwarded channels and notifications end up.
     */
    private val host = app.getSystemService(NotificationManager::class.java)

    private val noHost = object : HookCallback {
        override fun getResult(us: FInvocationHandler.UserSpace?, m: Method?, a: Array<out Any?>?): Any = error("host called")
        override fun getClientResult(us: FInvocationHandler.UserSpace?, m: Method?, a: Array<out Any?>?): Any = error("host called")
        override fun getResultAndReplace(us: FInvocationHandler.UserSpace?, m: Method?, a: Array<out Any?>?): Any = error("host called")
    }

    @Before
    fun boot() {
        SystemBootstrap.instance.start()
        val apk = resourceApk("/svc/sync.apk")
        assertTrue(FCore.get().installPackageAsUser(apk, 0).success)
        // The clone runs in this process.
        val info = ApplicationInfo().apply { packageName = pkg }
        // A record carrying this process's pid makes the dispatched calls count as the clone's.
        ProcessManager.instance().addProcess(ProcessRecord(info, pkg).apply { pid = Process.myPid() })
    }

    private fun call(name: String, userId: Int, vararg args: Any?): Any? {
        val method = INotificationManager::class.java.methods.first { it.name == name }
        val space = FInvocationHandler.UserSpace().apply { this.userId = userId; packageName = pkg }
        return ProxyRegistry.dispatch("android.app.INotificationManager", space, method, arrayOf(*args), noHost)
    }

    @Test
    fun channelIsTaggedPerUserAndRemovedWhenTheCloneIsUninstalled() {
        for (user in 0..1) {
            val channel = NotificationChannel("news", "News $user", NotificationManager.IMPORTANCE_DEFAULT)
            call("createNotificationChannels", user, pkg, ParceledListSlice(listOf(channel)))
        }
        // On the host the channel id gets "@f-" and the user id appended, so "news" for user 1
        // becomes "news@f-1".
        assertEquals("News 0", host.getNotificationChannel("news@f-0").name)
        assertEquals("News 1", host.getNotificationChannel("news@f-1").name)
        // The clone reads its channel back under its own id, without the suffix.
        assertEquals("news", (call("getNotificationChannel", 0, pkg, 0, pkg, "news") as NotificationChannel).id)

        // Uninstalling from user 0 removes user 0's channels only.
        FCore.get().uninstallPackageAsUser(pkg, 0)
        assertNull(host.getNotificationChannel("news@f-0"))
        assertNotNull(host.getNotificationChannel("news@f-1"))
    }

    @Test
    fun untaggedNotificationIsPostedOnTheHostAndCancelled() {
        val notification = Notification.Builder(app, "news").setSmallIcon(android.R.drawable.ic_dialog_info).build()
        // Null tag, notification id 5, user 0.
        call("enqueueNotificationWithTag", 0, pkg, pkg, null, 5, notification, 0)
        // A notification posted on channel "news" appears on the host under user 0's channel id.
        assertEquals("news@f-0", shadowOf(host).allNotifications.single().channelId)

        call("cancelNotificationWithTag", 0, pkg, pkg, null, 5, 0)
        // Cancelling with the same null tag and id 5 removes it.
        assertEquals(0, shadowOf(host).allNotifications.size)
    }
}

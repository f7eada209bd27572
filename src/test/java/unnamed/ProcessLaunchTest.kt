package unnamed

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import com.app.clone.box.R
import com.velnotro.app.ui.main.CloneFixture
import com.velnotro.app.ui.main.idleUntil
import com.velnotro.app.ui.main.packApk
import com.velnotro.app.ui.main.resourceApk
import com.velnotro.data.BoxRepository
import com.zenvolix.lib.FCore
import com.zenvolix.lib.client.proxy.FManifest
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Launching, stopping and restarting clones. The clone (test resource proc/clone.apk, manifest
 * next to it) has only a launcher activity; its code cannot run here, so a launch ends in the host
 * starting the proxy stub of the clone's slot.
 */
@RunWith(RobolectricTestRunner::class)
class ProcessLaunchTest {
    private val pkg = "com.example.clone"
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        FCore.get().init(app)
        SystemBootstrap.instance.start()
        val apk = resourceApk("/proc/clone.apk")
        // Installed for user 0 only; tests that use user 1 install the clone there again.
        assertTrue(FCore.get().installPackageAsUser(apk, 0).success)
    }

    /** The next activity the host started, waiting for the launch's worker. */
    private fun nextStarted(): Intent? {
        // Up to 50 polls 100 ms apart, so about 5 s before giving up with null.
        repeat(50) {
            // Robolectric removes the intent it returns, so each call yields the next launch and
            // never the same one twice.
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(100)
        }
        return null
    }

    private fun record() = ProcessManagerService.get().getProcessRecord(pkg, pkg, 0)

    @Test
    fun launchStartsTheSlotStubWithTheCloneIntent() {
        BoxRepository.launchApp(pkg, 0)

        val stub = nextStarted()!!
        val record = record()!!
        assertEquals(app.packageName, stub.component!!.packageName)
        // The slot's stub class is named after its fpid; startsWith allows a suffix after it.
        assertTrue(stub.component!!.className.startsWith("com.zenvolix.lib.client.proxy.ProxyActivity\$StandardP${record.fpid}"))
        val target = stub.getParcelableExtra<Intent>(FActivityManagerService.EXTRA_TARGET_INTENT)!!
        assertEquals(ComponentName(pkg, "$pkg.MainActivity"), target.component)
        // A default of -1 makes a missing extra fail instead of passing as user 0.
        assertEquals(0, stub.getIntExtra(FActivityManagerService.EXTRA_USER_ID, -1))
        assertEquals(FManifest.getProxyAuthorities(record.fpid), record.providerAuthority)
    }

    @Test
    fun preloadStartsTheProcessThenRunsTheCallback() {
        // There is no record before the preload, so the record afterwards comes from the preload.
        assertNull(record())
        var ran = false
        FCore.get().preloadApplicationAsync(pkg, pkg, 0) { ran = true }

        idleUntil { ran }
        assertTrue(ran)
        assertNotNull(record())
    }

    @Test
    fun stopLeavesNoRecord() {
        BoxRepository.launchApp(pkg, 0)
        assertNotNull(nextStarted())

        BoxRepository.stopPackage(pkg, 0)

        assertNull(record())
    }

    @Test
    fun forceStopLeavesNoRecordInAnotherUser() {
        // setUp installed only for user 0; user 1 needs its own install.
        assertTrue(FCore.get().installPackageAsUser(File(app.cacheDir, "clone.apk"), 1).success)
        BoxRepository.launchApp(pkg, 1)
        assertNotNull(nextStarted())

        // killPackage takes no user id, so it has to reach the user 1 process too.
        ProcessManagerService.getInstance().killPackage(pkg)

        assertNull(ProcessManagerService.get().getProcessRecord(pkg, pkg, 1))
    }

    @Test
    fun stopAllClearsEveryRecord() {
        assertTrue(FCore.get().installPackageAsUser(File(app.cacheDir, "clone.apk"), 1).success)
        BoxRepository.launchApp(pkg, 0)
        BoxRepository.launchApp(pkg, 1)
        // Both stubs are drained so both launches have gone through before the stop.
        assertNotNull(nextStarted())
        assertNotNull(nextStarted())

        // "Stop all" in the main screen's menu
        shadowOf(CloneFixture.launch()).clickMenuItem(R.id.stop_all)

        assertTrue(ProcessManager.processList.isEmpty())
    }

    @Test
    fun restartBringsTheServicesBackWithTheClones() {
        // Held from before the restart, so the check below shows the registry now has a new
        // service object.
        val before = ServiceRegistry.services["process_manager"]

        BoxRepository.restartCore()

        val after = ServiceRegistry.services["process_manager"]
        assertNotNull(after)
        assertNotSame(before, after)
        assertNotNull(ServiceRegistry.services[FActivityManagerService.NAME])
        assertTrue(FCore.get().isInstalled(pkg, 0))
    }

    @Test
    fun launchingAPackageNotInstalledOrWithoutLaunchActivityFailsSayingWhich() {
        val missing = assertThrows(IllegalStateException::class.java) {
            BoxRepository.launchApp("com.example.missing", 0)
        }
        assertEquals("com.example.missing is not installed for user 0", missing.message)
        val dir = File(app.cacheDir, "nolaunch").apply { mkdirs() }
        // The activity has no launcher intent filter, so the package installs but cannot be
        // launched.
        val apk = packApk(dir, """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.example.nolaunch">
            |  <application><activity android:name=".Settings"/></application>
            |</manifest>""".trimMargin())
        assertTrue(FCore.get().installPackageAsUser(apk, 0).success)
        val noLaunch = assertThrows(IllegalStateException::class.java) {
            BoxRepository.launchApp("com.example.nolaunch", 0)
        }
        assertEquals("com.example.nolaunch has no launch activity", noLaunch.message)
    }
}

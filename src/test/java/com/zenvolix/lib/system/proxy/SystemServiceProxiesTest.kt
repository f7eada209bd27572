package com.zenvolix.lib.system.proxy

import com.velnotro.app.ui.main.resourceApk
import android.app.ActivityManager
import android.app.ActivityThread
import android.app.Application
import android.app.IActivityManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.IPackageManager
import android.content.pm.PackageInfo
import android.os.Process
import android.util.Singleton
import com.zenvolix.lib.FCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.FActivityManagerService
import unnamed.ProcessManagerService
import unnamed.SystemBootstrap

/**
 * The host's system services as FCore's init hooks them, called from a clone's process: the clone
 * (test resource proc/clone.apk) is launched, and its process record is given this process's pid,
 * so the calls made here come from the clone.
 */
@RunWith(RobolectricTestRunner::class)
class SystemServiceProxiesTest {
    private val pkg = "com.example.clone"
    private lateinit var app: Application

    @Before
    fun launchClone() {
        app = RuntimeEnvironment.getApplication()
        SystemBootstrap.instance.start()
        val apk = resourceApk("/proc/clone.apk")
        assertTrue(FCore.get().installPackageAsUser(apk, 0).success)
        FCore.get().launchApk(pkg, 0)
        // Waits for the launch to start an activity before the clone's process record is read; the
        // !! fails the setup if there is no record.
        nextStarted()
        ProcessManagerService.get().getProcessRecord(pkg, pkg, 0)!!.pid = Process.myPid()
    }

    /**
     * Polls up to 50 times, 100 ms apart, so about 5 seconds, and returns the first activity
     * started. It throws only if none appears in that time.
     */
    private fun nextStarted(): Intent {
        repeat(50) {
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(100)
        }
        throw AssertionError("no activity started")
    }

    @Test
    fun packageManagerAnswersTheCloneFromTheEngineAndOthersFromTheSystem() {
        // Reads ActivityThread's static package manager binder, which is the one framework calls
        // in this process go through.
        val pm = ActivityThread::class.java.getDeclaredField("sPackageManager")
            .apply { isAccessible = true }.get(null) as IPackageManager
        // Registered only with the host's package manager and never installed in the engine, so
        // its answer has to come from the system.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.other"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.other" }
        })

        val clone = pm.getPackageInfo(pkg, 0L, 0)
        // The clone's dataDir must be the engine's, not one the host would give the package.
        assertEquals(FCore.get().getPackageInfo(pkg, 0, 0)!!.applicationInfo!!.dataDir, clone.applicationInfo!!.dataDir)
        assertEquals("com.example.other", pm.getApplicationInfo("com.example.other", 0L, 0).packageName)
    }

    @Test
    fun startActivityOfACloneComponentStartsItsStubThroughTheEngine() {
        val target = Intent().setComponent(ComponentName(pkg, "$pkg.MainActivity"))
        // The framework's own holder (this host's ActivityManager.getService() is a stand-in).
        val am = (ActivityManager::class.java.getDeclaredField("IActivityManagerSingleton")
            .apply { isAccessible = true }.get(null) as Singleton<*>).get() as IActivityManager
        am.startActivity(null, pkg, target, null, null, null, -1, 0, null, null)

        val stub = nextStarted()
        val fpid = ProcessManagerService.get().getProcessRecord(pkg, pkg, 0)!!.fpid
        // The stub's class name continues with the clone's fpid after "StandardP", so the stub is
        // tied to the process record.
        assertTrue(stub.component!!.className.startsWith("com.zenvolix.lib.client.proxy.ProxyActivity\$StandardP$fpid"))
        // The stub carries the intent that was asked for as an extra, with its component
        // unchanged.
        assertEquals(target.component, stub.getParcelableExtra<Intent>(FActivityManagerService.EXTRA_TARGET_INTENT)!!.component)
    }
}

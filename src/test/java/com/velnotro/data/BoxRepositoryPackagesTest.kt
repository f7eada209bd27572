package com.velnotro.data

import com.velnotro.app.ui.main.packApk
import android.content.Intent
import android.content.pm.PackageInfo
import com.zenvolix.lib.FCore
import com.zenvolix.lib.utils.AbiUtils
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.HookSettings
import unnamed.PackagePaths
import unnamed.SystemBootstrap

/** The engine package manager through BoxRepository, with APKs packed by aapt from a manifest. */
@RunWith(RobolectricTestRunner::class)
class BoxRepositoryPackagesTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val pkg = "com.example.tiny"

    /**
     * Every test installs into the engine, so its services are started again before each one.
     */
    @Before
    fun boot() {
        SystemBootstrap.instance.start()
    }

    /**
     * Each call packs a fresh APK in its own temp folder. The manifest declares a launcher
     * activity and a provider with authority "$pkg.files", which
     * resolvesLaunchIntentProviderAndUid looks up.
     */
    private fun apk(): File {
        val dir = tmp.newFolder()
        val apk = packApk(
            dir, """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$pkg">
              |  <application android:label="Tiny">
              |    <activity android:name=".Main" android:exported="true">
              |      <intent-filter><action android:name="android.intent.action.MAIN"/>
              |        <category android:name="android.intent.category.LAUNCHER"/></intent-filter>
              |    </activity>
              |    <provider android:name=".Prov" android:authorities="$pkg.files"/>
              |  </application>
              |</manifest>""".trimMargin(), "tiny.apk"
        )
        return apk
    }

    /**
     * getInstalledApps lists one entry per user for every clone, so it is filtered to this package
     * and the tests count userIDs.
     */
    private fun listed() = BoxRepository.getInstalledApps().filter { it.pkg == pkg }

    @Test
    fun installFromFileListsItWithItsLabel() {
        assertTrue(BoxRepository.installApk(apk(), pkg, 0).success)
        val apps = listed()
        assertEquals(listOf(0), apps.map { it.userID })
        assertEquals("Tiny", apps[0].name)
    }

    @Test
    fun installFromDevicePackageCopiesItsApk() {
        val info = PackageInfo().apply {
            packageName = pkg
            applicationInfo = android.content.pm.ApplicationInfo().also {
                it.packageName = pkg
                it.sourceDir = apk().path
            }
        }
        // The shadow package manager must know the package before installPackage can copy the APK
        // from its sourceDir.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(info)
        assertTrue(BoxRepository.installPackage(pkg, 0).success)
        assertTrue(PackagePaths.instance.getBaseApk(pkg).isFile)
        // A package the device does not have returns a failed result instead of throwing.
        assertFalse(BoxRepository.installPackage("com.example.absent", 0).success)
    }

    @Test
    fun installForASecondUserListsItTwice() {
        val apk = apk()
        // User 1 is created before anything is installed for it.
        BoxRepository.createUser()
        BoxRepository.installApk(apk, pkg, 0)
        BoxRepository.installApk(apk, pkg, 1)
        assertEquals(listOf(0, 1), listed().map { it.userID }.sorted())
    }

    @Test
    fun clearEmptiesTheDataDir() {
        BoxRepository.installApk(apk(), pkg, 0)
        val dataDir = PackagePaths.instance.getDataDir(pkg, 0)
        File(dataDir, "shared_prefs").mkdirs()
        File(dataDir, "shared_prefs/a.xml").writeText("x")
        BoxRepository.clearPackage(pkg, 0)
        assertFalse(File(dataDir, "shared_prefs").exists())
        // Clearing removes what the data dir holds but keeps the directory itself.
        assertTrue(dataDir.isDirectory)
    }

    @Test
    fun uninstallKeepsOtherUsersAndTheLastRemovesTheApk() {
        val apk = apk()
        BoxRepository.createUser()
        BoxRepository.installApk(apk, pkg, 0)
        BoxRepository.installApk(apk, pkg, 1)
        // Uninstalling for user 0 removes only that user's entry and data dir.
        BoxRepository.uninstallPackage(pkg, 0)
        assertEquals(listOf(1), listed().map { it.userID })
        assertFalse(PackagePaths.instance.getDataDir(pkg, 0).exists())
        BoxRepository.uninstallPackage(pkg, 1)
        assertTrue(listed().isEmpty())
        // The app dir, which holds the shared APK, goes only with the last user.
        assertFalse(PackagePaths.instance.getAppDir(pkg).exists())
    }

    @Test
    fun aFileThatIsNoPackageFailsWithAMessage() {
        // Two failure kinds are checked: a file that is no zip and a path that does not exist.
        // Both must report success false with a non-empty message.
        val notApk = tmp.newFile("broken.apk").apply { writeText("not a zip") }
        val broken = BoxRepository.installApk(notApk, pkg, 0)
        assertFalse(broken.success)
        assertTrue(broken.msg.isNotEmpty())
        val missing = BoxRepository.installApk(File(tmp.root, "missing.apk"), pkg, 0)
        assertFalse(missing.success)
        assertTrue(missing.msg.isNotEmpty())
    }

    @Test
    fun installsSurviveARestartOfTheServices() {
        BoxRepository.installApk(apk(), pkg, 0)
        // The restart reloads the package manager's state from its saved records.
        BoxRepository.restartCore()
        assertEquals(listOf(0), listed().map { it.userID })
    }

    @Test
    fun resolvesLaunchIntentProviderAndUid() {
        BoxRepository.installApk(apk(), pkg, 0)
        val core = FCore.get()
        val launch = core.getLaunchIntentForPackage(pkg, 0)!!
        assertEquals("$pkg.Main", launch.component!!.className)
        val pms = HookSettings.packageManager
        assertEquals("$pkg.Prov", pms.resolveContentProvider("$pkg.files", 0, 0)!!.name)
        val uid = pms.getPackageUid(pkg, 0)
        assertEquals(listOf(pkg), pms.getPackagesForUid(uid, 0).toList())
        // User 1 has no install, so no launch intent resolves for it.
        assertEquals(null, core.getLaunchIntentForPackage(pkg, 1))
        assertEquals(Intent.ACTION_MAIN, launch.action)
    }

    @Test
    fun anApkWithNativeCodeOnlyForAnotherAbiIsNotSupported() {
        // The packed APK has no lib/ entries and counts as supported.
        assertTrue(AbiUtils.isSupport(apk()))
        // An APK whose only native code is under lib/mips/ is not supported.
        val mipsOnly = tmp.newFile("mips.apk")
        ZipOutputStream(mipsOnly.outputStream()).use {
            it.putNextEntry(ZipEntry("lib/mips/libx.so"))
            it.write(1)
            it.closeEntry()
        }
        assertFalse(AbiUtils.isSupport(mipsOnly))
    }
}

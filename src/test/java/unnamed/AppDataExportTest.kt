package unnamed

import com.velnotro.app.ui.main.resourceApk
import android.accounts.Account
import android.app.Application
import android.net.Uri
import com.velnotro.data.BoxExporter
import com.zenvolix.lib.FCore
import com.zenvolix.lib.system.server.accounts.FAccount
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Exporting a clone's data to a picked document and importing it into another user space. */
@RunWith(RobolectricTestRunner::class)
class AppDataExportTest {
    private val pkg = "com.example.clone"
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // The engine is initialised with the application before the system services start.
        FCore.get().init(app)
        SystemBootstrap.instance.start()
        val apk = resourceApk("/proc/clone.apk")
        // User 1 must exist before the clone can be installed into it.
        UserManagerService.holder.getService().createUser(1)
        assertTrue(FCore.get().installPackageAsUser(apk, 0).success)
        assertTrue(FCore.get().installPackageAsUser(apk, 1).success)
    }

    /** Exports user 0's clone data through BoxExporter into [zip]. */
    private fun export(zip: File): String? {
        val uri = Uri.fromFile(zip)
        // The content resolver hands this stream to whoever opens the URI for writing, so the
        // export writes into [zip].
        shadowOf(app.contentResolver).registerOutputStream(uri, FileOutputStream(zip))
        // Returns null on success and an error message otherwise.
        return BoxExporter.export(0, pkg, uri)
    }

    @Test
    fun exportedDataIsRestoredInAnotherUser() {
        File(PackagePaths.instance.getPrivateDir(pkg, 0), "files/note.txt").apply { parentFile!!.mkdirs() }.writeText("hello")
        val account = FAccount(Account("ann@mail", "com.clone.mail")).apply { packageName = pkg }
        // Added straight to user 0's list, so the export has to carry the account to user 1 as
        // well.
        AccountManagerService.instance.getUserAccounts(0)!!.accounts += account

        val zip = File(app.cacheDir, "picked.zip")
        assertNull(export(zip))
        // Private files go under "private/", and "app.data" holds the rest, including the
        // accounts.
        ZipFile(zip).use { assertTrue(it.getEntry("private/files/note.txt") != null && it.getEntry("app.data") != null) }

        val result = AppDataManagerService.holder.getService().importAppData(1, zip.absolutePath)
        assertTrue(result.msg, result.success)
        assertEquals("hello", File(PackagePaths.instance.getPrivateDir(pkg, 1), "files/note.txt").readText())
        assertEquals(listOf("ann@mail"), AccountManagerService.instance.getUserAccounts(1)!!.accounts.map { it.name })
    }

    @Test
    fun damagedArchiveReportsTheDecompressionErrorAndKeepsTheData() {
        val note = File(PackagePaths.instance.getPrivateDir(pkg, 1), "note.txt").apply { parentFile!!.mkdirs() }
        // User 1 already has data that a failed import must leave alone.
        note.writeText("kept")
        val good = File(app.cacheDir, "good.zip")
        assertNull(export(good))
        val name = "private/note.txt"
        val bytes = ByteArrayOutputStream().also { buffer ->
            ZipOutputStream(buffer).use { out ->
                ZipFile(good).use { out.putNextEntry(ZipEntry("app.data")); it.getInputStream(it.getEntry("app.data")).copyTo(out) }
                out.putNextEntry(ZipEntry(name))
                // 450 bytes of text are written, and ZipOutputStream deflates entries by default.
                out.write("replaced ".repeat(50).toByteArray())
            }
        }.toByteArray()
        // The entry's deflated data starts with an invalid block type.
        val header = String(bytes, Charsets.ISO_8859_1).indexOf(name) - 30
        // Byte 28 of the local header is the low byte of the extra field length. With
        // "private/note.txt" (16 bytes) and no extra field, the data starts at header + 46. 0xFF
        // sets the block type bits to 11, which deflate reserves.
        bytes[header + 30 + name.length + (bytes[header + 28].toInt() and 0xff)] = 0xFF.toByte()
        val bad = File(app.cacheDir, "bad.zip").apply { writeBytes(bytes) }

        val result = AppDataManagerService.holder.getService().importAppData(1, bad.absolutePath)
        assertFalse(result.success)
        assertEquals(app.getString(CoreStrings.decompression_error), result.msg)
        // The failed import left user 1's file as it was.
        assertEquals("kept", note.readText())
    }

    @Test
    fun exportOfAPackageNotInstalledReportsSoAndTouchesNoFolder() {
        // A folder named after the user and package already exists and must survive the failed
        // export.
        val kept = File(app.cacheDir, "1-com.example.absent/kept.txt").apply { parentFile!!.mkdirs(); writeText("kept") }
        val msg = BoxExporter.export(1, "com.example.absent", Uri.fromFile(File(app.cacheDir, "none.zip")))
        assertEquals(app.getString(CoreStrings.not_install_app), msg)
        assertTrue(kept.exists())
    }
}

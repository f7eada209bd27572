package com.velnotro.app.ui.local

import com.velnotro.app.ui.main.CloneFixture
import com.velnotro.app.ui.main.hasText
import com.velnotro.app.ui.main.idleUntil
import com.velnotro.app.ui.main.packApk
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.app.clone.box.R
import com.ferfalk.simplesearchview.SimpleSearchView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.velnotro.app.ui.install.BoxInstallActivity
import com.velnotro.app.ui.install.BoxInstallViewModel
import com.velnotro.app.ui.install.progress.InstallProgressFragment
import com.velnotro.data.BoxRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.InstallItem
import unnamed.ProgressItem
import unnamed.TextItem
import unnamed.UserInfo
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class AddAppsTest {
    /**
     * A getter, so each use returns the application of the test currently running.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun deviceAppsAreListedSearchedSelectedAndInstalled() {
        addDeviceApp("com.example.zeta", "Zeta Notes", system = false)
        addDeviceApp("com.example.alpha", "Alpha Mail", system = false)
        // The system app is registered so the test can check that it is left out of the list.
        addDeviceApp("com.example.settings", "Device Settings", system = true)
        BoxRepository.initLocalAppList()
        // The list is loaded in the background. Two entries are expected because the system app is
        // excluded.
        idleUntil { BoxRepository.copyLocalApps().size == 2 }

        val main = CloneFixture.launch()
        shadowOf(main).clickMenuItem(R.id.add_app)
        // Kept so the result can later be delivered to the main screen under this request.
        val addApps = shadowOf(main).peekNextStartedActivityForResult().intent
        val local = startNext(main, 111)
        val list = local.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { list.childCount == 2 }
        // Sorted by label; neither the system app nor this app itself is offered.
        assertEquals(listOf("Alpha Mail", "Zeta Notes"), names(list))

        shadowOf(local).clickMenuItem(R.id.local_search)
        val search = local.findViewById<SimpleSearchView>(R.id.searchView)
        (search.getChildAt(0) as EditText).setText("zet")
        idleUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("Zeta Notes"), names(list))
        // The first back press only closes the search; the activity stays open.
        local.onBackPressed()
        idleUntil { list.childCount == 2 }
        assertFalse(search.isSearchOpen)

        val fab = local.findViewById<View>(R.id.fab)
        // The button enters select mode, so the following taps select rows instead of installing.
        fab.performClick()
        list.getChildAt(0).performClick()
        list.getChildAt(1).performClick()
        // Back leaves select mode, even with every row selected, and brings back the button that enters it.
        local.onBackPressed()
        // Lets the button's show animation finish before its visibility is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, fab.visibility)
        fab.performClick()
        list.getChildAt(0).performClick()
        list.getChildAt(1).performClick()
        assertEquals(View.VISIBLE, fab.visibility)
        // With rows selected, the same button starts the install.
        fab.performClick()

        val started = shadowOf(local).nextStartedActivityForResult
        assertEquals(113, started.requestCode)
        val controller = Robolectric.buildActivity(BoxInstallActivity::class.java, started.intent)
        val seen = ArrayList<InstallItem>()
        // The observer is attached before setup so lists posted during creation are recorded as
        // well; seen keeps the items of every list emitted.
        ViewModelProvider(controller.get())[BoxInstallViewModel::class.java].installItemsData.observeForever { seen += it }
        val install = controller.setup().get()
        // Two finished rows means one per app for user 0.
        val rows = progressRows(install) { items -> items.count { it is ProgressItem && it.status != ProgressItem.STATUS_RUNNING } == 2 }
        // One heading per app and one row per app and user, first running, then with the result.
        assertEquals(listOf("Alpha Mail", "Zeta Notes"), rows.filterIsInstance<TextItem>().map { it.text })
        assertTrue(seen.any { it is InstallItem.Progress })
        // On failure, the row's message is used as the assertion message.
        rows.filterIsInstance<ProgressItem>().forEach { assertTrue(it.result!!.msg, it.result!!.success) }
        assertEquals(Activity.RESULT_OK, shadowOf(install).resultCode)

        // The result goes back through the add-apps screen to the main grid, which lists both clones.
        shadowOf(local).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(install).resultIntent)
        // The add-apps screen finishes once it has forwarded the install result.
        assertTrue(local.isFinishing)
        shadowOf(main).receiveResult(addApps, Activity.RESULT_OK, Intent())
        val grid = main.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { grid.childCount == 2 }
        assertEquals(
            setOf("Alpha Mail", "Zeta Notes"),
            (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.nameTv).text.toString() }.toSet()
        )
    }

    @Test
    fun pickedApkFileIsInstalled() {
        val main = CloneFixture.launch()
        shadowOf(main).clickMenuItem(R.id.add_app)
        val local = startNext(main, 111)
        shadowOf(local).clickMenuItem(R.id.local_apk)
        val pick = shadowOf(local).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)

        // The APK bytes are served for this content URI, as a document picker would return them.
        val uri = Uri.parse("content://com.example.files/notes.apk")
        shadowOf(context.contentResolver).registerInputStream(uri, buildApk("com.example.notes", "Notes").inputStream())
        shadowOf(local).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))

        val install = startNext(local, 113)
        val rows = progressRows(install) { items -> items.any { it is ProgressItem && it.status != ProgressItem.STATUS_RUNNING } }
        assertEquals(listOf("Notes"), rows.filterIsInstance<TextItem>().map { it.text })
        val result = rows.filterIsInstance<ProgressItem>().single().result!!
        assertTrue(result.msg, result.success)
        assertEquals("com.example.notes", result.packageName)
    }

    @Test
    fun appWhoseAbiTheDeviceCannotRunIsNotOffered() {
        // "mips" is chosen so the APK carries only a library the test device cannot run.
        addDeviceApp("com.example.game", "Game", system = false, abi = "mips")
        BoxRepository.initLocalAppList()
        idleUntil { BoxRepository.copyLocalApps().size == 1 }
        val main = CloneFixture.launch()
        shadowOf(main).clickMenuItem(R.id.add_app)
        val local = startNext(main, 111)
        val list = local.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { list.childCount == 1 }

        list.getChildAt(0).performClick()
        assertEquals(local.getString(R.string.no_suuport_abi), ShadowToast.getTextOfLatestToast())
        // The refused app starts no install screen.
        assertNull(shadowOf(local).nextStartedActivityForResult)
    }

    @Test
    fun appAlreadyInTheLastSpaceGetsANewSpace() {
        addDeviceApp("com.example.alpha", "Alpha Mail", system = false)
        BoxRepository.initLocalAppList()
        idleUntil { BoxRepository.copyLocalApps().size == 1 }
        val main = CloneFixture.launch()
        // The same app is installed twice from the same starting user: the second install finds it
        // already in user 0 and creates user 1.
        val titles = (1..2).map {
            BoxInstallActivity.startBatch(main, 0, arrayListOf("com.example.alpha"))
            val rows = progressRows(startNext(main, 113)) { items -> items.any { it is ProgressItem && it.status != ProgressItem.STATUS_RUNNING } }
            rows.filterIsInstance<ProgressItem>().single().title
        }
        // Each row title is the name of the space the app went into.
        assertEquals(listOf(UserInfo(0).name, UserInfo(1).name), titles)
        assertEquals(listOf(0, 1), BoxRepository.getUserList().map { it.id })
    }

    @Test
    fun emptySelectionInstallsNothing() {
        val main = CloneFixture.launch()
        // An empty selection shows the error state and never adds the progress page.
        BoxInstallActivity.startBatch(main, 0, arrayListOf())
        val install = startNext(main, 113)
        val state = install.findViewById<View>(R.id.stateLayout)
        idleUntil { state.visibility == View.VISIBLE && hasText(state, install.getString(R.string.state_error)) }
        assertTrue(hasText(state, install.getString(R.string.state_error)))
        assertTrue(install.supportFragmentManager.fragments.none { it is InstallProgressFragment })
    }

    @Test
    fun aRunningRowShowsItsNewTitle() {
        // A bare host activity, since the fragment shares the activity's ViewModel with the test.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, InstallProgressFragment()).commitNow()
        @Suppress("UNCHECKED_CAST")
        val items = ViewModelProvider(host)[BoxInstallViewModel::class.java].installItemsData as MutableLiveData<List<InstallItem>>
        val title = { host.findViewById<TextView>(R.id.titleView)?.text?.toString() }
        items.value = listOf(InstallItem.Header("Notes"), InstallItem.Progress("Space 1"))
        idleUntil { title() == "Space 1" }
        // Only the title changes at the same position, so the existing row has to be rebound to
        // show it.
        items.value = listOf(InstallItem.Header("Notes"), InstallItem.Progress("Space 2"))
        idleUntil { title() == "Space 2" }
        assertEquals("Space 2", title())
    }

    private fun startNext(from: Activity, requestCode: Int): AppCompatActivity {
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(requestCode, started.requestCode)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(started.intent.component!!.className) as Class<AppCompatActivity>
        val activity = Robolectric.buildActivity(cls, started.intent).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Polls until [done] holds or idleUntil gives up. The last items read are returned either way,
     * and the caller's asserts report a timeout.
     */
    private fun progressRows(install: Activity, done: (List<IItem<*>>) -> Boolean): List<IItem<*>> {
        var items: List<IItem<*>> = emptyList()
        idleUntil {
            val fragment = (install as AppCompatActivity).supportFragmentManager.fragments
                .firstOrNull { it is InstallProgressFragment && it.view != null }
            // The fragment's root view is the RecyclerView.
            val adapter = (fragment?.view as RecyclerView?)?.adapter as FastAdapter<*>?
            items = adapter?.let { a -> (0 until a.itemCount).map { a.getItem(it)!! } } ?: emptyList()
            done(items)
        }
        return items
    }

    private fun names(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.nameView).text.toString() }

    /** Puts a real APK of [pkg] on the device's package manager, as an installed app. */
    private fun addDeviceApp(pkg: String, label: String, system: Boolean, abi: String? = null) {
        val apk = buildApk(pkg, label)
        if (abi != null) {
            // The APK gets a native library for [abi] only.
            val zip = File(apk.path + ".zip")
            ZipOutputStream(zip.outputStream()).use { out ->
                ZipFile(apk).use { src -> src.entries().asSequence().forEach { e -> out.putNextEntry(ZipEntry(e.name)); src.getInputStream(e).copyTo(out) } }
                out.putNextEntry(ZipEntry("lib/$abi/libgame.so"))
            }
            zip.renameTo(apk)
        }
        val info = PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg
                nonLocalizedLabel = label
                // FLAG_SYSTEM marks the app as one the list must exclude.
                flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
                // Both paths point at the built APK, so the app reads real bytes when it clones or
                // inspects it.
                sourceDir = apk.absolutePath
                publicSourceDir = apk.absolutePath
            }
        }
        shadowOf(context.packageManager).installPackage(info)
    }

    /** Packs a one-activity APK of [pkg] labelled [label] with aapt. */
    private fun buildApk(pkg: String, label: String): File {
        // One directory per package under target, so APKs from different tests never overwrite
        // each other.
        val dir = File("target/test-apk/local/$pkg").absoluteFile.apply { mkdirs() }
        return packApk(
            dir, """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$pkg">
              |  <uses-sdk android:minSdkVersion="24" android:targetSdkVersion="34"/>
              |  <application android:label="$label">
              |    <activity android:name=".MainActivity" android:exported="true"/>
              |  </application>
              |</manifest>""".trimMargin()
        )
    }
}

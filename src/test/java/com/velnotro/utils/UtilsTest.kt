package com.velnotro.utils

import com.velnotro.app.ui.main.packApk
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.app.clone.box.R
import com.tencent.mmkv.MMKV
import com.velnotro.app.ui.info.AppInfoActivity
import com.velnotro.app.ui.main.CloneFixture
import com.velnotro.app.ui.main.ShortcutActivity
import com.velnotro.app.ui.main.idleUntil
import com.velnotro.app.ui.web.WebActivity
import com.velnotro.data.BoxRepository
import com.zenvolix.lib.FCore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import unnamed.AppBean
import unnamed.AppSettings
import unnamed.SystemBootstrap

/** Shortcut, web page, app-open ad, a removed clone and global settings, as the app uses them. */
@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val pkg = "com.example.tiny"
    /**
     * Runs the tasks posted to the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Starts the engine and installs the APK for user 1, which is created first.
     */
    private fun installTiny() {
        SystemBootstrap.instance.start()
        val dir = tmp.newFolder()
        val apk = packApk(
            dir, """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$pkg">
              |  <application android:label="Tiny">
              |    <activity android:name=".Main" android:exported="true">
              |      <intent-filter><action android:name="android.intent.action.MAIN"/>
              |        <category android:name="android.intent.category.LAUNCHER"/></intent-filter>
              |    </activity>
              |  </application>
              |</manifest>""".trimMargin(), "tiny.apk"
        )
        BoxRepository.createUser()
        assertTrue(BoxRepository.installApk(apk, pkg, 1).success)
    }

    @Test
    fun aPinnedShortcutLaunchesTheCloneForItsUser() {
        installTiny()
        val app = RuntimeEnvironment.getApplication()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.setTheme(R.style.AppTheme)
        val bean = AppBean(pkg, "Tiny", 1, 0, "", android.graphics.drawable.BitmapDrawable(app.resources,
            android.graphics.Bitmap.createBitmap(48, 48, android.graphics.Bitmap.Config.ARGB_8888)))
        ShortcutUtil.createShortcut(host, bean)
        // The shortcut is pinned only after the positive button of the confirm dialog is clicked.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        // single() fails if no shortcut or more than one is pinned.
        val pinned = app.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
        val intent = pinned.intent!!
        assertEquals(ShortcutActivity::class.java.name, intent.component!!.className)
        // ShortcutActivity reads "pkg" and "userId". The info page reads "userID" instead.
        assertEquals(pkg, intent.getStringExtra("pkg"))
        assertEquals(1, intent.getIntExtra("userId", -1))
        val shortcut = Robolectric.buildActivity(ShortcutActivity::class.java, intent).setup()
        // ShortcutActivity finishes as soon as it is set up.
        assertTrue(shortcut.get().isFinishing)
        // the engine starts the clone on a worker
        var started: Intent? = null
        idleUntil { started = shadowOf(app).nextStartedActivity; started != null }
        assertNotNull(started)
        // The clone starts through one of the engine's proxy activities, not through its own
        // class.
        assertTrue(started!!.component!!.className.startsWith("com.zenvolix.lib.client.proxy.Proxy"))
    }

    @Test
    fun theWebPageLoadsItsUrlAndShowsThePageTitle() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java)
            .putExtra("IntentUrl", "https://example.com/help")
        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals("https://example.com/help", shadowOf(webView).lastLoadedUrl)
        // The title is delivered by hand because the shadow WebView loads nothing.
        shadowOf(webView).webChromeClient!!.onReceivedTitle(webView, "Help")
        assertEquals("Help", activity.supportActionBar!!.title.toString())
    }

    @Test
    fun startingTheAppAsksForTheOpenAdAtMostOnceADayAndNoneComes() {
        // Android creates the app's manifest providers as it starts, lifecycle-process's initializer among them;
        // Robolectric creates one only when it is first asked for.
        val app = RuntimeEnvironment.getApplication()
        app.contentResolver.acquireContentProviderClient("${app.packageName}.lifecycle-process")!!.close()
        // Cleared so that only logs from this launch are checked.
        ShadowLog.clear()
        val main = CloneFixture.launchController()
        idle()
        // the ads stand-in never fills
        assertTrue(ShadowLog.getLogs().any { it.msg.startsWith("开屏加载失败--") })
        val kv = MMKV.defaultMMKV()
        // The show date is stored as today in yyyy-MM-dd form. The check must use the same pattern
        // and locale as the writer.
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()), kv.decodeString("ad_open_type_show_date", ""))
        // The count stays 0 because no ad was filled.
        assertEquals(0, kv.decodeInt("ad_open_type_show_count", -1))
        // once today's ad has been shown, coming to the foreground again asks for none
        kv.encode("ad_open_type_show_count", 1)
        // ProcessLifecycleOwner reports the app stopped only after a short delay, so the looper is
        // run 1 second ahead.
        val toBackground = { main.pause().stop(); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) }
        toBackground()
        ShadowLog.clear()
        main.restart().resume()
        idle()
        // With today's count at 1, the limit log appears and no load is attempted.
        assertTrue(ShadowLog.getLogs().any { it.msg == "今天广告展示已经达到上限" })
        assertFalse(ShadowLog.getLogs().any { it.msg.startsWith("开屏加载失败--") })
        // ProcessLifecycleOwner is one object for the whole test JVM: it is left stopped, as after a fresh start
        toBackground()
    }

    @Test
    fun aRemovedClonesInfoPageAndShortcutSaySoAndClose() {
        installTiny()
        // The clone is removed before either page opens.
        BoxRepository.uninstallPackage(pkg, 1)
        val app = RuntimeEnvironment.getApplication()
        val info = Robolectric.buildActivity(AppInfoActivity::class.java, Intent(app, AppInfoActivity::class.java)
            .putExtra("pkg", pkg).putExtra("name", "Tiny").putExtra("userID", 1)).setup().get()
        assertTrue(info.isFinishing)
        assertEquals(app.getString(R.string.not_install_app), ShadowToast.getTextOfLatestToast())
        val shortcut = Robolectric.buildActivity(ShortcutActivity::class.java, Intent(app, ShortcutActivity::class.java)
            .putExtra("pkg", pkg).putExtra("userId", 1)).setup().get()
        assertTrue(shortcut.isFinishing)
        assertEquals(app.getString(R.string.launch_fail), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aGlobalSettingChangesWhatTheEngineAnswers() {
        val core = FCore.get()
        // hideSim is off by default.
        assertFalse(core.isHideSim(0, pkg, pkg))
        AppSettings.hideSim = true
        assertTrue(core.isHideSim(0, pkg, pkg))
        AppSettings.hideSim = false
        AppSettings.allowSecurityKeyboard = true
        assertTrue(core.allowSecurityKeyboard())
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aCaptureWritesTheUsersPageFileAndDeletePageRemovesIt() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = android.view.View(activity).apply { setBackgroundColor(android.graphics.Color.BLUE) }
        activity.setContentView(view, android.view.ViewGroup.LayoutParams(200, 300))
        idle()
        // The page file is keyed by the number 2 and written off the main thread, so it is polled
        // for.
        CaptureUtil.captureView(activity.window, view, 2)
        val page = CaptureUtil.getPageFile(2)
        idleUntil { page.isFile }
        assertTrue(page.isFile)
        // The width of 200 comes from the layout params.
        assertEquals(200, page.inputStream().use { android.graphics.BitmapFactory.decodeStream(it) }.width)
        CaptureUtil.deletePage(2)
        assertFalse(page.exists())
    }
}

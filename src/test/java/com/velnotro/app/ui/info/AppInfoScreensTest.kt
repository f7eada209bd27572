package com.velnotro.app.ui.info

import com.velnotro.app.ui.main.packApk
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.actions.getActionButton
import com.app.clone.box.R
import com.velnotro.app.ui.info.component.AppComponentFragment
import com.velnotro.app.ui.info.feature.FeatureFragment
import com.velnotro.app.ui.info.permission.AppPermissionFragment
import com.velnotro.data.BoxRepository
import com.zenvolix.lib.FCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import unnamed.BlackList
import unnamed.FPermissionService
import unnamed.SystemBootstrap

/** The app info page of a clone and its sub-pages, opened as the grid's long press opens it. */
@RunWith(RobolectricTestRunner::class)
class AppInfoScreensTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val pkg = "com.example.tiny"

    @Before
    fun install() {
        // The engine is started before the install below, so every test begins with the clone
        // installed for user 0.
        SystemBootstrap.instance.start()
        // A fresh folder per test, which the rule deletes afterwards, so APKs from earlier tests
        // are never reused.
        val dir = tmp.newFolder()
        // The manifest declares one activity, service, receiver and provider and the CAMERA
        // permission; the component and permission tests depend on these entries.
        val apk = packApk(
            dir, """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$pkg">
              |  <uses-permission android:name="android.permission.CAMERA"/>
              |  <application android:label="Tiny">
              |    <activity android:name=".Main" android:exported="true">
              |      <intent-filter><action android:name="android.intent.action.MAIN"/>
              |        <category android:name="android.intent.category.LAUNCHER"/></intent-filter>
              |    </activity>
              |    <service android:name=".Sync"/>
              |    <receiver android:name=".Boot"/>
              |    <provider android:name=".Prov" android:authorities="$pkg.files"/>
              |  </application>
              |</manifest>""".trimMargin(), "tiny.apk"
        )
        assertTrue(BoxRepository.installApk(apk, pkg, 0).success)
    }

    /**
     * The activity reads these extra keys; "name" becomes the action bar title checked in the
     * first test.
     */
    private fun open(): ActivityController<AppInfoActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), AppInfoActivity::class.java)
            .putExtra("pkg", pkg).putExtra("name", "Tiny").putExtra("userID", 0)
        return Robolectric.buildActivity(AppInfoActivity::class.java, intent).setup()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Rows are only created once the list is measured and laid out. The 4000 px height lets every
     * row of these short lists be a child, so they can be found by index.
     */
    private fun RecyclerView.layout() {
        measure(0, 0); layout(0, 0, 1080, 4000)
    }

    /** Taps the row of the info page whose title is [title]. */
    private fun AppInfoActivity.tapItem(title: Int) {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        list.layout()
        // first() throws if no laid-out row has this title, which fails the test.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.titleView)?.text == getString(title) }
        row.performClick()
        idle()
    }

    @Test
    fun opensForTheCloneWithItsNameAndItems() {
        val activity = open().get()
        assertEquals("Tiny", activity.supportActionBar!!.title.toString())
        assertEquals(0, activity.appBean.userId)
        assertEquals(FCore.get().getPackageInfo(pkg, 0, 0)!!.applicationInfo!!.uid, activity.appBean.uid)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The info page lists six entries for this clone.
        assertEquals(6, list.adapter!!.itemCount)
    }

    @Test
    fun disablingAServiceMakesTheBlackListRefuseIt() {
        val activity = open().get()
        activity.tapItem(R.string.package_manger)
        val pager = activity.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewPager)
        // Page 1 is where the service page is created; the fragment is then picked by its
        // IntentType argument rather than by position.
        pager.setCurrentItem(1, false)
        (pager.parent as android.view.View).let { it.measure(0, 0); it.layout(0, 0, 1080, 1920) }
        idle()
        val host = activity.supportFragmentManager.fragments.first { it is com.velnotro.app.ui.info.component.AppComponentHostFragment }
        val page = host.childFragmentManager.fragments.filterIsInstance<AppComponentFragment>()
            .first { it.requireArguments().getInt("IntentType") == 's'.code }
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        idle()
        list.layout()
        // The manifest has a single service, so the first row is Sync.
        val row = list.getChildAt(0)
        assertEquals("$pkg.Sync", row.findViewById<TextView>(R.id.titleView).text)
        assertFalse(BlackList.instance.isBlack(0, pkg, pkg, "$pkg.Sync"))
        row.findViewById<android.view.View>(R.id.enable).performClick()
        idle()
        assertTrue(BlackList.instance.isBlack(0, pkg, pkg, "$pkg.Sync"))
        // Disabling applies to one user only, so the same component stays allowed for user 1.
        assertFalse(BlackList.instance.isBlack(1, pkg, pkg, "$pkg.Sync"))
        // the engine no longer starts it for that user
        val sync = Intent().setClassName(pkg, "$pkg.Sync")
        // The refused start returns null instead of a component.
        assertEquals(null, unnamed.FActivityManagerService.instance.activityManager().startService(sync, null, 0))
    }

    @Test
    fun denyingAPermissionMakesTheEngineCheckDenyIt() {
        val app = RuntimeEnvironment.getApplication()
        // The permission has to be known as dangerous and granted to the host app before the
        // clone's check reports it as granted.
        shadowOf(app.packageManager).addPermissionInfo(PermissionInfo().apply {
            name = Manifest.permission.CAMERA
            protectionLevel = PermissionInfo.PROTECTION_DANGEROUS
        })
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val service = FPermissionService.instance
        assertEquals(PackageManager.PERMISSION_GRANTED, service.checkPermission(0, pkg, Manifest.permission.CAMERA))
        val activity = open().get()
        activity.tapItem(R.string.permission_manager)
        val page = activity.supportFragmentManager.fragments.filterIsInstance<AppPermissionFragment>().first()
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        list.layout()
        // a header (allowed) and the permission under it
        assertEquals(2, list.adapter!!.itemCount)
        // The header row has no tvName, which skips it.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvName) != null }
        row.performClick()
        idle()
        // the action menu is an appcompat popup: pick "deny" in its list
        val window = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // Depth-first search for the first ListView inside the popup's content.
        fun listIn(v: android.view.View): android.widget.ListView? = v as? android.widget.ListView
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { listIn(g.getChildAt(it)) } }
        val menuList = listIn(window.contentView)!!
        val deny = (0 until menuList.adapter.count).first {
            (menuList.adapter.getItem(it) as android.view.MenuItem).itemId == R.id.permission_deny
        }
        // performItemClick needs a row view, so the adapter builds one for the deny position.
        menuList.performItemClick(menuList.adapter.getView(deny, null, menuList), deny, deny.toLong())
        idle()
        assertEquals(PackageManager.PERMISSION_DENIED, service.checkPermission(0, pkg, Manifest.permission.CAMERA))
    }

    @Test
    fun aFeatureSwitchPersistsAndTheEngineCheckFollowsIt() {
        val activity = open().get()
        activity.tapItem(R.string.feature_setting)
        val page = activity.supportFragmentManager.fragments.filterIsInstance<FeatureFragment>().first()
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        idle()
        list.layout()
        assertFalse(FCore.get().isHideVpn(0, pkg, pkg))
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.titleView).text == activity.getString(R.string.setting_hide_vpn) }
        row.findViewById<android.widget.CompoundButton>(R.id.switchView).performClick()
        idle()
        // The core is restarted so the check reads the persisted setting, not a value still held
        // in memory.
        BoxRepository.restartCore()
        assertTrue(FCore.get().isHideVpn(0, pkg, pkg))
        assertFalse(FCore.get().isHideVpn(1, pkg, pkg))
        // a fresh page reads the switch back on
        val again = open().get()
        again.tapItem(R.string.feature_setting)
        val list2 = again.supportFragmentManager.fragments.filterIsInstance<FeatureFragment>().first()
            .requireView().findViewById<RecyclerView>(R.id.recyclerView)
        list2.layout()
        val row2 = (0 until list2.childCount).map { list2.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.titleView).text == again.getString(R.string.setting_hide_vpn) }
        assertTrue(row2.findViewById<android.widget.CompoundButton>(R.id.switchView).isChecked)
    }

    @Test
    fun uninstallAsksFirstThenRemovesTheClone() {
        val activity = open().get()
        activity.findViewById<Button>(R.id.uninstallButton).performClick()
        idle()
        // The first tap only opens the confirmation, so the clone is still installed.
        assertTrue(FCore.get().isInstalled(pkg, 0))
        val dialog = ShadowDialog.getLatestDialog() as com.afollestad.materialdialogs.MaterialDialog
        dialog.getActionButton(com.afollestad.materialdialogs.WhichButton.POSITIVE).performClick()
        idle()
        assertFalse(FCore.get().isInstalled(pkg, 0))
    }
}

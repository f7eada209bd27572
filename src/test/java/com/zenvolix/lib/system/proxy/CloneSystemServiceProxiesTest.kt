package com.zenvolix.lib.system.proxy

import android.app.IActivityClientController
import android.app.IActivityManager
import android.app.IApplicationThread
import android.app.IServiceConnection
import android.bluetooth.IBluetooth
import android.bluetooth.IBluetoothManager
import android.bluetooth.IBluetoothManagerCallback
import android.app.admin.IDevicePolicyManager
import android.content.AttributionSource
import android.content.ComponentName
import android.content.IContentService
import android.content.Intent
import android.database.IContentObserver
import android.net.IConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.provider.MediaStore
import android.view.IWindowManager
import android.view.IWindowSession
import android.view.WindowManager
import android.view.autofill.IAutoFillManager
import com.android.internal.app.IAppOpsService
import com.android.internal.view.IInputMethodManager
import com.velnotro.app.ui.info.component.ComponentRepository
import com.velnotro.app.ui.main.idleUntil
import com.velnotro.app.ui.main.packApk
import com.velnotro.app.ui.main.resourceApk
import com.zenvolix.lib.FCore
import com.zenvolix.lib.system.binder.FInvocationHandler.UserSpace
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.ActivityRecord
import unnamed.ActivityThreadHook
import unnamed.AppSettings
import unnamed.FActivityManagerService
import unnamed.ServerBinderHandler
import unnamed.SwapBinder
import unnamed.SystemBootstrap
import java.io.File
import java.lang.reflect.Proxy

/** The vivo permission service's check, which no Robolectric framework carries. */
interface IVivoPermissionService {
    /**
     * Declared here so a dynamic proxy can implement it. The handler itself is given only the
     * descriptor string.
     */
    fun checkPermission(permission: String, pid: Int, uid: Int): Int
}

/** The system-service proxies (activity manager, connectivity, content, window, Bluetooth, app ops, autofill, device policy, input method, vivo) as the registry dispatches a clone's calls to them. */
@RunWith(RobolectricTestRunner::class)
class CloneSystemServiceProxiesTest {

    private fun clone(user: Int) = UserSpace().apply {
        // Only userId varies between calls. Package, process and uids stay fixed, so results
        // differ by user alone.
        userId = user; packageName = "com.example.clone"; processName = packageName; uid = 10_123; fuid = 10_001
    }

    /** A system service of this process answering [answer], behind what "fv_swap" builds. */
    private fun <T : IInterface> swapped(iface: Class<T>, answer: (String, Array<Any?>?) -> Any?): ServerBinderHandler {
        val real = Binder()
        // asBinder must return the real Binder. Every other call goes to answer.
        val impl = Proxy.newProxyInstance(iface.classLoader, arrayOf(iface)) { _, m, args ->
            if (m.name == "asBinder") real else answer(m.name, args)
        } as IInterface
        real.attachInterface(impl, iface.name)
        // The same Binder is passed twice. Its local interface comes back as a proxy whose handler
        // is what the tests call with a UserSpace.
        val hooked = SwapBinder(real, real, iface.name, iface.name).queryLocalInterface(iface.name)!!
        return Proxy.getInvocationHandler(hooked) as ServerBinderHandler
    }

    /**
     * AppSettings are global, so these four are reset after each test and cannot leak into the
     * next.
     */
    @After
    fun settingsOff() {
        AppSettings.hideVPN = false
        AppSettings.hideSim = false
        AppSettings.allowSecurityKeyboard = false
        AppSettings.allowSystemInteraction = false
    }

    private val alpha = "com.example.alpha"
    private val startActivity = IActivityManager::class.java.methods.first { it.name == "startActivity" }
    /**
     * The intent sits at index 2, which the fake services read as args[2].
     */
    private fun startArgs(intent: Intent) = arrayOf<Any?>(null, "com.example.clone", intent, null, null, null, -1, 0, null, null)

    /** A clone with two activities and a service, packed by aapt and installed for [users]. */
    private fun installAlpha(vararg users: Int) {
        SystemBootstrap.instance.start()
        // The APK is packed under a fixed path in target/, not in a temp folder.
        val apk = packApk(File("target/test-apk/$alpha").apply { mkdirs() }, """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$alpha">
          |  <uses-sdk android:minSdkVersion="24" android:targetSdkVersion="34"/>
          |  <application android:label="Alpha">
          |    <activity android:name=".Main" android:exported="true"/>
          |    <activity android:name=".Secret" android:exported="true"/>
          |    <service android:name=".Job" android:exported="true"/>
          |  </application>
          |</manifest>""".trimMargin())
        users.forEach { assertTrue(FCore.get().installPackageAsUser(apk, it).success) }
    }

    @Test
    fun aClonesLinkNothingInItsSpaceHandlesGoesToTheSystemOnlyWhenAllowed() {
        SystemBootstrap.instance.start()
        val reached = mutableListOf<Uri?>()
        val am = swapped(IActivityManager::class.java) { _, args -> 0.also { reached += (args!![2] as Intent).data } }
        val link = Uri.parse("https://example.com/page")

        // The link goes to a system handler only when allowSystemInteraction is on. Off, the call
        // still returns 0 but never reaches the real service.
        assertEquals(0, am.invoke(clone(0), startActivity, startArgs(Intent(Intent.ACTION_VIEW, link))))
        assertEquals(emptyList<Uri>(), reached)
        AppSettings.allowSystemInteraction = true
        assertEquals(0, am.invoke(clone(0), startActivity, startArgs(Intent(Intent.ACTION_VIEW, link))))
        assertEquals(listOf(link), reached)
    }

    @Test
    fun anActivityDisabledOnTheComponentsPageIsNotStartedWhileItsSiblingIs() {
        installAlpha(0)
        ComponentRepository.setComponentEnabled(0, alpha, 'a'.code, "$alpha.Secret", false)
        // The fake throws if reached, so both starts must be handled inside the engine.
        val am = swapped(IActivityManager::class.java) { _, _ -> throw AssertionError("the real service is never called") }

        am.invoke(clone(0), startActivity, startArgs(Intent().setClassName(alpha, "$alpha.Secret")))
        am.invoke(clone(0), startActivity, startArgs(Intent().setClassName(alpha, "$alpha.Main")))
        val app = RuntimeEnvironment.getApplication()
        // Only Main produces a stub start. Its real target travels in EXTRA_TARGET_INTENT.
        val stub = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName(alpha, "$alpha.Main"),
            stub.getParcelableExtra<Intent>(FActivityManagerService.EXTRA_TARGET_INTENT)!!.component)
        // The disabled Secret started nothing.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aServiceBoundForTwoUsersHasARecordAndABinderForEachUser() {
        installAlpha(0, 1)
        val am = swapped(IActivityManager::class.java) { _, _ -> 1 }
        val bind = IActivityManager::class.java.methods.first { it.name == "bindService" }
        val job = ComponentName(alpha, "$alpha.Job")
        val got = arrayOfNulls<IBinder>(2)
        for (user in 0..1) {
            val conn = object : IServiceConnection.Stub() {
                override fun connected(name: ComponentName?, service: IBinder?, dead: Boolean) { got[user] = service }
            }
            // The user is the last argument, so each user's bind goes to its own record.
            am.invoke(clone(user), bind, arrayOf(null, null, Intent().setComponent(job), null, conn, 1L, "com.example.clone", user))
        }
        // Each user's clone process publishes the binder its service returned.
        val binders = listOf(Binder(), Binder())
        // Each binder is delivered only to the connection of the same user: got[0] gets
        // binders[0].
        binders.forEachIndexed { user, binder -> FActivityManagerService.instance.publishService(job, binder, user, 0) }

        assertEquals(2, FActivityManagerService.instance.services.allRecords().count { it.componentName == job })
        assertEquals(binders, got.toList())
    }

    @Test
    fun aServiceStoppedByItsTokenIsStopped() {
        installAlpha(0)
        val am = swapped(IActivityManager::class.java) { _, _ -> 1 }
        val bind = IActivityManager::class.java.methods.first { it.name == "bindService" }
        val job = ComponentName(alpha, "$alpha.Job")
        // A bind with no connection still creates a record, and its record serves as the stop
        // token.
        am.invoke(clone(0), bind, arrayOf(null, null, Intent().setComponent(job), null, null, 1L, "com.example.clone", 0))
        val records = { FActivityManagerService.instance.services.allRecords().filter { it.componentName == job } }
        val record = records().single()

        val stop = IActivityManager::class.java.methods.first { it.name == "stopServiceToken" }
        assertEquals(true, am.invoke(clone(0), stop, arrayOf(job, record, 1)))
        // The record is removed off the calling thread, so this polls for it.
        idleUntil { records().isEmpty() }
        assertEquals(emptyList<Any>(), records())
    }

    @Test
    fun aClonesActivityRecordFollowsItsResumePauseDestroyAndFinish() {
        installAlpha(0)
        val am = swapped(IActivityManager::class.java) { _, _ -> throw AssertionError("the real service is never called") }
        am.invoke(clone(0), startActivity, startArgs(Intent().setClassName(alpha, "$alpha.Main")))
        am.invoke(clone(0), startActivity, startArgs(Intent().setClassName(alpha, "$alpha.Secret")))
        val app = RuntimeEnvironment.getApplication()
        // The EXTRA_TOKEN binder is the ActivityRecord. Its stack's records list is live, so each
        // assertion sees the state after the call before it.
        val records = (shadowOf(app).nextStartedActivity.extras!!.getBinder(FActivityManagerService.EXTRA_TOKEN)
                as ActivityRecord).stack.records
        val (first, second) = records.toList()
        val client = swapped(IActivityClientController::class.java) { _, _ -> false }
        val call = { name: String, args: Array<Any?> ->
            client.invoke(clone(0), IActivityClientController::class.java.methods.first { it.name == name }, args)
        }

        call("activityResumed", arrayOf(first, false))
        // Resuming first moves it after second. Pausing keeps the order. Destroying and finishing
        // each remove their record.
        assertEquals(listOf(second, first), records)
        call("activityPaused", arrayOf(first))
        assertEquals(listOf(second, first), records)
        call("activityDestroyed", arrayOf(second))
        assertEquals(listOf(first), records)
        call("finishActivity", arrayOf(first, 0, null, 0))
        assertEquals(emptyList<ActivityRecord>(), records)
    }

    @Test
    fun aClonesTaskQueryAndPendingIntentSendReachTheSystem() {
        val reached = mutableListOf<String>()
        val am = swapped(IActivityManager::class.java) { name, _ -> reached += name; if (name == "getTaskForActivity") 42 else 0 }
        val task = IActivityManager::class.java.methods.first { it.name == "getTaskForActivity" }
        val send = IActivityManager::class.java.methods.first { it.name == "sendIntentSender" }
        // A non-null caller whose every call answers null.
        val caller = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IApplicationThread::class.java)) { _, _, _ -> null }

        assertEquals(42, am.invoke(clone(0), task, arrayOf(Binder(), false)))
        am.invoke(clone(0), send, arrayOf(caller, null, null, 0, null, null, null, null, null))
        // Both calls reach the real service, in this order, and 42 comes back unchanged.
        assertEquals(listOf("getTaskForActivity", "sendIntentSender"), reached)
    }

    @Test
    fun aCameraCaptureKeepsAnOutputUriThatMapsToNoFile() {
        SystemBootstrap.instance.start()
        val am = swapped(IActivityManager::class.java) { _, _ -> 0 }
        val output = Uri.parse("content://com.example.clone.files/photo.jpg")
        val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)

        // The output URI is a content URI of the clone that maps to no file, so the extra must
        // stay as it was.
        am.invoke(clone(0).apply { activityThread = ActivityThreadHook.getInstance() }, startActivity, startArgs(capture))
        assertEquals(output, capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))
    }

    @Test
    fun anUnknownNetworkHasNoCapabilities() {
        val cm = swapped(IConnectivityManager::class.java) { _, _ -> null }
        val get = IConnectivityManager::class.java.methods.first { it.name == "getNetworkCapabilities" }
        // The fake answers null for the unknown network, and the proxy passes that null on.
        assertNull(cm.invoke(clone(0), get, arrayOf<Any?>(Network(100), "com.example.clone", null)))
    }

    @Test
    fun aHideVpnCloneSeesNoVpnInTheNetworkCapabilities() {
        val cm = swapped(IConnectivityManager::class.java) { _, _ ->
            NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN).build()
        }
        val get = IConnectivityManager::class.java.methods.first { it.name == "getNetworkCapabilities" }
        val args = { arrayOf<Any?>(Network(100), "com.example.clone", null) }

        val shown = cm.invoke(clone(0), get, args()) as NetworkCapabilities
        assertTrue(shown.hasTransport(NetworkCapabilities.TRANSPORT_VPN))

        // With hideVPN on, the VPN transport is removed and NOT_VPN is added.
        AppSettings.hideVPN = true
        val hidden = cm.invoke(clone(0), get, args()) as NetworkCapabilities
        assertFalse(hidden.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
        assertTrue(hidden.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN))
    }

    @Test
    fun aHideSimCloneIsNotListedTheCellularNetwork() {
        val cellular = Network(201)
        val wifi = Network(202)
        // The proxy's process has no capabilities cached yet: it asks the real service for them.
        val cm = swapped(IConnectivityManager::class.java) { name, args ->
            when (name) {
                "getAllNetworks" -> arrayOf(cellular, wifi)
                else -> NetworkCapabilities.Builder().addTransportType(
                    if (args!![0] == cellular) NetworkCapabilities.TRANSPORT_CELLULAR else NetworkCapabilities.TRANSPORT_WIFI
                ).build()
            }
        }
        val all = IConnectivityManager::class.java.getMethod("getAllNetworks")

        assertEquals(listOf(cellular, wifi), (cm.invoke(clone(0), all, null) as Array<*>).toList())
        AppSettings.hideSim = true
        // With hideSim on, the cellular network is dropped and the remaining order is kept.
        assertEquals(listOf(wifi), (cm.invoke(clone(0), all, null) as Array<*>).toList())
    }

    @Test
    fun aCloneWindowIsAddedUnderTheHostPackage() {
        val added = mutableListOf<String?>()
        val real = Binder()
        val session = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWindowSession::class.java)) { _, m, args ->
            when (m.name) {
                "asBinder" -> real
                else -> 0.also { added += (args!![1] as WindowManager.LayoutParams).packageName }
            }
        } as IWindowSession
        real.attachInterface(session, IWindowSession::class.java.name)
        val wm = swapped(IWindowManager::class.java) { _, _ -> session }

        val opened = wm.invoke(clone(0), IWindowManager::class.java.getMethod("openSession",
            android.view.IWindowSessionCallback::class.java), arrayOf(null)) as IWindowSession
        val lp = WindowManager.LayoutParams().apply { packageName = "com.example.clone" }
        // The layout params are args[1]. The clone's packageName is replaced by the host's before
        // the session sees it.
        opened.addToDisplay(null, lp, 0, 0, 0, null, null, null, null, null)
        assertEquals(listOf(FCore.getHostPkg()), added)
    }

    @Test
    fun aClonesBluetoothAdapterIsCalledAsTheHostAndItsCallbackIsPassedOn() {
        val callers = mutableListOf<String?>()
        val adapterBinder = Binder()
        val adapter = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IBluetooth::class.java)) { _, m, args ->
            if (m.name == "asBinder") adapterBinder else "adapter".also { callers += (args!![0] as AttributionSource).packageName }
        } as IBluetooth
        adapterBinder.attachInterface(adapter, IBluetooth::class.java.name)
        val bm = swapped(IBluetoothManager::class.java) { _, args ->
            (args!![0] as IBluetoothManagerCallback).onBluetoothOn()
            adapterBinder
        }
        val heard = mutableListOf<String>()
        val callback = object : IBluetoothManagerCallback.Stub() {
            override fun onBluetoothServiceUp(bluetoothService: IBinder?) {}
            override fun onBluetoothServiceDown() {}
            override fun onBluetoothOn() { heard += "on" }
            override fun onBluetoothOff() {}
        }

        val register = IBluetoothManager::class.java.getMethod("registerAdapter", IBluetoothManagerCallback::class.java)
        val binder = bm.invoke(clone(0), register, arrayOf<Any?>(callback)) as IBinder
        // The fake records the package from args[0], which the adapter call must rewrite to the
        // host's.
        val source = AttributionSource.Builder(10_001).setPackageName("com.example.clone").build()
        assertEquals("adapter", IBluetooth.Stub.asInterface(binder).getName(source))
        assertEquals(listOf("on"), heard)
        assertEquals(listOf(FCore.getHostPkg()), callers)
    }

    @Test
    fun aCloneObserverHearsOfItsOwnUsersChangesOnly() {
        val content = swapped(IContentService::class.java) { _, _ -> throw AssertionError("the real service is never called") }
        val heard = mutableListOf<Pair<Uri, Int>>()
        val observer = object : IContentObserver.Stub() {
            override fun onChange(selfUpdate: Boolean, uri: Uri?, userId: Int) {}
            override fun onChangeEtc(selfChange: Boolean, uris: Array<out Uri>, flags: Int, userId: Int) {
                uris.forEach { heard += it to userId }
            }
        }
        val method = { name: String -> IContentService::class.java.methods.first { it.name == name } }
        val contacts = Uri.parse("content://com.example.provider/contacts")
        // The observer is registered by the user 0 clone.
        content.invoke(clone(0), method("registerContentObserver"), arrayOf(contacts, true, observer, 0, 34))

        val change = Uri.parse("content://com.example.provider/contacts/7")
        val notify = method("notifyChange")
        val notifyArgs = { arrayOf<Any?>(arrayOf(change), null, false, 0, 0, 34, "com.example.clone") }
        // A change notified by user 1 does not reach user 0's observer. A change by user 0 arrives
        // with userId 0.
        content.invoke(clone(1), notify, notifyArgs())
        assertEquals(emptyList<Pair<Uri, Int>>(), heard)
        content.invoke(clone(0), notify, notifyArgs())
        assertEquals(listOf(change to 0), heard)
    }

    @Test
    fun appOpsChecksOfTheClonesPackagePassWithTheHostsUid() {
        val appOps = swapped(IAppOpsService::class.java) { _, _ -> throw AssertionError("the real service is never called") }
        val host = android.os.Process.myUid()
        val checkPackage = IAppOpsService::class.java.getMethod("checkPackage", Int::class.java, String::class.java)
        val checkOperation = IAppOpsService::class.java.getMethod("checkOperation", Int::class.java, Int::class.java, String::class.java)
        // Both checks answer 0, AppOpsManager.MODE_ALLOWED, without asking the real service.
        assertEquals(0, appOps.invoke(clone(0), checkPackage, arrayOf(host, "com.example.clone")))
        assertEquals(0, appOps.invoke(clone(0), checkOperation, arrayOf(26, host, "com.example.clone")))
    }

    @Test
    fun aClonesAutofillSessionNamesItsComponentOnlyForAUserThatHasIt() {
        SystemBootstrap.instance.start()
        // The packaged clone APK is installed for user 0 only.
        val apk = resourceApk("/proc/clone.apk")
        assertTrue(FCore.get().installPackageAsUser(apk, 0).success)
        val seen = mutableListOf<Any?>()
        // args[8] is the component the session names.
        val autofill = swapped(IAutoFillManager::class.java) { _, args -> seen += args!![8]; null }
        val start = IAutoFillManager::class.java.methods.first { it.name == "startSession" }
        val main = ComponentName("com.example.clone", "com.example.clone.MainActivity")
        val args = { arrayOf<Any?>(null, null, null, null, null, 0, false, 0, main, false, null) }

        autofill.invoke(clone(0), start, args())
        autofill.invoke(clone(1), start, args())
        // User 1 has no install, so its session passes null.
        assertEquals(listOf(main, null), seen)
    }

    @Test
    fun aClonesDeviceOwnerIsTheHost() {
        val dpm = swapped(IDevicePolicyManager::class.java) { _, _ -> throw AssertionError("the real service is never called") }
        val owner = dpm.invoke(clone(0), IDevicePolicyManager::class.java.getMethod("getDeviceOwnerComponent",
            Boolean::class.java), arrayOf(false))
        // The host package with an empty class name is answered without asking the system.
        assertEquals(ComponentName(FCore.getHostPkg(), ""), owner)
    }

    @Test
    fun aClonesSoftInputFlagsAreClearedUnlessTheSecureKeyboardIsAllowed() {
        val flags = mutableListOf<Any?>()
        // args[3] holds the flags. Both calls pass 1.
        val imm = swapped(IInputMethodManager::class.java) { _, args -> true.also { flags += args!![3] } }
        val show = IInputMethodManager::class.java.methods.first { it.name == "showSoftInput" }
        val args = { arrayOf<Any?>(null, null, null, 1, 0, null, 0) }

        assertEquals(true, imm.invoke(clone(0), show, args()))
        AppSettings.allowSecurityKeyboard = true
        imm.invoke(clone(0), show, args())
        // The flags are cleared to 0 while the secure keyboard is off and kept at 1 once it is
        // allowed.
        assertEquals(listOf(0, 1), flags)
    }

    @Test
    fun aClonesVivoPermissionCheckGetsTheServicesAnswer() {
        val asked = mutableListOf<String>()
        val vivo = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IVivoPermissionService::class.java)) { _, _, args ->
            -1.also { asked += args!![0] as String }
        }
        // The handler is built from the descriptor and attached to the caller directly, not
        // through SwapBinder.
        val handler = ServerBinderHandler("vivo.app.security.IVivoPermissionService").apply { attachCaller(vivo) }
        val check = IVivoPermissionService::class.java.getMethod("checkPermission",
            String::class.java, Int::class.java, Int::class.java)
        // The service's -1 comes back unchanged, and the permission reaches it as given.
        assertEquals(-1, handler.invoke(clone(0), check, arrayOf("android.permission.CAMERA", 1, 10_123)))
        assertEquals(listOf("android.permission.CAMERA"), asked)
    }
}

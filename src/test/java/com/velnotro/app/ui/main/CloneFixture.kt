package com.velnotro.app.ui.main

import android.app.Activity
import android.content.Intent
import android.view.View
import com.velnotro.data.BoxRepository
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** Test APKs built with aapt, and the app started from its launcher intent. */
object CloneFixture {
    /** Packs a one-activity APK of [pkg] labelled [label] and clones it into user 0. */
    fun cloneApp(pkg: String, label: String) {
        // The relative path is resolved against the working directory, which is why the APK is
        // made absolute before installing.
        val dir = File("target/test-apk/$pkg").apply { mkdirs() }
        val apk = packApk(
            dir, """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$pkg">
              |  <uses-sdk android:minSdkVersion="24" android:targetSdkVersion="34"/>
              |  <application android:label="$label">
              |    <activity android:name=".MainActivity" android:exported="true">
              |      <intent-filter><action android:name="android.intent.action.MAIN"/>
              |        <category android:name="android.intent.category.LAUNCHER"/></intent-filter>
              |    </activity>
              |  </application>
              |</manifest>""".trimMargin()
        )
        val result = BoxRepository.installApk(apk.absoluteFile, pkg, 0)
        // check throws with the install's message when the clone fails.
        check(result.success) { result.msg }
    }

    /** Starts the activity the launcher intent resolves to, as the launcher does. */
    fun launch(): Activity = launchController().get()

    /** [launch], keeping the controller that moves the activity through its lifecycle. */
    fun launchController(): ActivityController<Activity> {
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // single() fails unless exactly one launcher activity is declared.
        val info = context.packageManager.queryIntentActivities(intent, 0).single().activityInfo
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.name) as Class<Activity>
        // Setting the class name makes the intent explicit for the activity being built.
        val controller = Robolectric.buildActivity(cls, intent.setClassName(context, info.name)).setup()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return controller
    }
}

/** Packs [manifest] (with [dir]/res when it exists) into [dir]/[name] with aapt. */
fun packApk(dir: File, manifest: String, name: String = "app.apk"): File {
    File(dir, "AndroidManifest.xml").writeText(manifest)
    val res = File(dir, "res")
    val apk = File(dir, name)
    // aapt must be on PATH. The framework APK given with -I resolves the android: attributes, and
    // inheritIO sends aapt's output to the test log.
    val aapt = ProcessBuilder(
        listOf("aapt", "package", "-f", "-M", File(dir, "AndroidManifest.xml").path) +
            (if (res.isDirectory) listOf("-S", res.path) else emptyList()) +
            listOf("-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.path)
    ).inheritIO().start()
    // Blocks until aapt exits; a non-zero exit fails the caller.
    check(aapt.waitFor() == 0) { "aapt failed" }
    return apk
}

/** Copies the test resource APK at [path] (such as "/proc/clone.apk") into the app's cache dir. */
fun resourceApk(path: String): File {
    // Only the file name is kept: "/proc/clone.apk" becomes cacheDir/clone.apk, overwriting any
    // earlier copy.
    val apk = File(RuntimeEnvironment.getApplication().cacheDir, path.substringAfterLast('/'))
    CloneFixture::class.java.getResourceAsStream(path)!!.use { input -> apk.outputStream().use { input.copyTo(it) } }
    return apk
}

/** Whether [view] or a view under it shows [text] and is visible. */
fun hasText(view: View, text: String): Boolean {
    val found = ArrayList<View>()
    view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    // Only each found view's own visibility is checked, not that of its parents.
    return found.any { it.visibility == View.VISIBLE }
}

/** Runs the main looper until [done] holds, giving background work (Dispatchers.IO) time to end. */
fun idleUntil(done: () -> Boolean) {
    val looper = shadowOf(android.os.Looper.getMainLooper())
    // At most 200 rounds with 25 ms sleeps, about 5 s. It returns without failing if [done] never
    // holds, so callers assert afterwards.
    repeat(200) {
        looper.idle()
        if (done()) return
        Thread.sleep(25)
    }
    looper.idle()
}

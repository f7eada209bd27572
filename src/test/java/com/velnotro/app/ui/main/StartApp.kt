package com.velnotro.app.ui.main

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.app.clone.box.R
import com.velnotro.app.ui.info.AppInfoActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (README "Start the app"): the app starts as Android starts it (its Application,
 * then the activity the launcher intent resolves to) with one app cloned, and the screen is saved
 * as a PNG, then the clone's info page and its Stop confirmation. Run with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        CloneFixture.cloneApp("com.example.notes", "Notes")
        val activity = CloneFixture.launch()
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { grid.childCount > 0 }
        println("Screenshot of ${activity.javaClass.name} (${grid.childCount} app(s)): ${save(activity.window.decorView, "start-app")}")

        // A long press opens the clone's info page; its Stop button asks first.
        grid.getChildAt(0).performLongClick()
        // visible() attaches the window, so the decor view gets a size that can be drawn.
        val info = Robolectric.buildActivity(AppInfoActivity::class.java, shadowOf(activity).nextStartedActivity).setup().visible().get()
        // With a condition that never holds, this runs the full wait of about 5 s so background
        // loading finishes before the capture.
        idleUntil { false }
        println("Info page: ${save(info.window.decorView, "app-info")}")
        info.findViewById<Button>(R.id.stopButton).performClick()
        idleUntil { false }
        println("Stop confirmation: ${save(ShadowDialog.getLatestDialog().window!!.decorView, "app-info-dialog")}")
    }

    private fun save(root: View, name: String): File {
        // The size comes from layout; createBitmap throws if it is zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // A fixed name under target, overwritten on every run.
        val png = File("target/$name.png").absoluteFile
        // PNG is lossless, so the quality argument has no effect.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return png
    }
}

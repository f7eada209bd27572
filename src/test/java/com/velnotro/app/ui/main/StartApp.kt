package com.velnotro.app.ui.main

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import com.app.clone.box.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README "Start the app"): the app starts as Android starts it (its Application,
 * then the activity the launcher intent resolves to) with one app cloned, and the screen is saved
 * as a PNG. Run with `mvn -B test -Dtest=StartApp`.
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
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-app.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of ${activity.javaClass.name} (${grid.childCount} app(s)): $png")
    }
}

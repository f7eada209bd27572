package com.velnotro.app.ui.main

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.app.clone.box.R
import com.velnotro.app.ui.box.BoxAppFragment
import com.velnotro.app.ui.box.BoxAppViewModel
import com.velnotro.app.ui.info.AppInfoActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.zenvolix.lib.FCore
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.PermissionState
import unnamed.ActionResult

@RunWith(RobolectricTestRunner::class)
class BoxGridTest {
    @Test
    fun clonedAppIsShownLaunchedOnTapAndOpensInfoOnLongPress() {
        CloneFixture.cloneApp("com.example.notes", "Notes")
        val activity = CloneFixture.launch() as FragmentActivity
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { grid.childCount > 0 }
        val cell = grid.getChildAt(0)
        assertEquals("Notes", cell.findViewById<TextView>(R.id.nameTv).text.toString())
        assertNotNull(cell.findViewById<ImageView>(R.id.iconIv).drawable)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.stateView).visibility)

        val fragment = activity.supportFragmentManager.fragments.single { it is BoxAppFragment }
        val viewModel = ViewModelProvider(fragment)[BoxAppViewModel::class.java]
        cell.performClick()
        // The state starts as null or Idle; waiting for anything else means the tap's launch has
        // produced a result.
        idleUntil { viewModel.state.value != null && viewModel.state.value !is ActionResult.Idle }
        // The clone asks for no runtime permission, so the check lets the launch request go.
        assertTrue(viewModel.permissionLiveData.value is PermissionState.Launch)
        assertTrue(viewModel.state.value.toString(), viewModel.state.value is ActionResult.Success)

        cell.performLongClick()
        val info = shadowOf(activity).nextStartedActivity
        assertEquals(AppInfoActivity::class.java.name, info.component?.className)
        assertEquals("com.example.notes", info.getStringExtra("pkg"))
    }

    @Test
    fun backFromUninstallOnTheInfoPageTheGridNoLongerShowsTheClone() {
        CloneFixture.cloneApp("com.example.notes", "Notes")
        CloneFixture.cloneApp("com.example.todo", "Todo")
        val main = CloneFixture.launchController()
        val grid = main.get().findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { grid.childCount == 2 }
        val names = { (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.nameTv).text.toString() } }
        val notes = (0 until grid.childCount).map { grid.getChildAt(it) }.first { it.findViewById<TextView>(R.id.nameTv).text == "Notes" }
        notes.performLongClick()
        val infoIntent = shadowOf(main.get()).nextStartedActivity
        // The main screen goes to the background as the info page opens, so its return later runs
        // through restart and resume.
        main.pause().stop()
        val info = Robolectric.buildActivity(AppInfoActivity::class.java, infoIntent).setup().get()
        info.findViewById<Button>(R.id.uninstallButton).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        idleUntil { !FCore.get().isInstalled("com.example.notes", 0) }
        info.finish()

        main.restart().resume()
        idleUntil { names() == listOf("Todo") }
        assertEquals(listOf("Todo"), names())
    }

    @Test
    fun detachingTheGridWithinTheCaptureDelayLeavesItsViewAlone() {
        CloneFixture.cloneApp("com.example.notes", "Notes")
        val activity = CloneFixture.launch() as FragmentActivity
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { grid.childCount > 0 }
        val errors = ArrayList<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // Looper tasks run on this thread, so a crash in the delayed capture would end up here. It
        // is collected here instead of being lost.
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> errors += e }
        try {
            val fragment = activity.supportFragmentManager.fragments.single { it is BoxAppFragment }
            activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
            // The capture waits 500 ms after a layout; the view it reads is gone by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        } finally {
            // The previous handler is restored even when the detach throws.
            thread.uncaughtExceptionHandler = handler
        }
        // Comparing with an empty list prints the collected errors on failure.
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun emptyBoxShowsTheEmptyState() {
        val activity = CloneFixture.launch()
        val stateView = activity.findViewById<View>(R.id.stateView)
        idleUntil { stateView.visibility == View.VISIBLE && hasText(stateView, activity.getString(R.string.box_empty)) }
        assertTrue(hasText(stateView, activity.getString(R.string.box_empty)))
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.recyclerView).childCount)
    }
}

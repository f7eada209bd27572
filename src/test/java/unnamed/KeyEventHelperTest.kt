package unnamed

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.KeyEvent
import android.view.View
import androidx.core.view.ViewCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class KeyEventHelperTest {

    @Test
    fun belowApi28AKeyNoViewHandlesReachesTheUnhandledKeyListeners() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val heard = mutableListOf<String>()
        fun listening(name: String) = View(activity).also { view ->
            ViewCompat.addOnUnhandledKeyEventListener(view) { _, _ -> heard += name; true }
        }
        val sdk = Build.VERSION.SDK_INT
        // The compat dispatch runs below API 28 only.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 27)
        // SDK_INT is restored in finally so later tests in this sandbox see the real value.
        try {
            activity.setContentView(listening("activity"))
            // A plain View handles no key, so the event falls through to the unhandled-key
            // listeners.
            assertTrue(KeyEventHelper.dispatchActivityKeyEvent(activity, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)))
            val dialog = Dialog(activity).apply { setContentView(listening("dialog")) }
            assertTrue(KeyEventHelper.dispatchDialogKeyEvent(dialog, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        // Each listener heard its key once, the activity's before the dialog's.
        assertEquals(listOf("activity", "dialog"), heard)
    }
}

package unnamed

import android.graphics.drawable.Drawable
import java.io.File

/**
 * An app that can be installed into a box user: a device app (no file) or an imported APK ([file]).
 * [isSupport] tells whether the device can run the app's native ABI.
 */
data class AppInfo(
    val name: String,
    val packageName: String,
    val file: File? = null,
    val icon: Drawable?,
    val isSupport: Boolean,
)

package unnamed

import android.graphics.drawable.Drawable

/**
 * One clone as the app info screens see it: package, label and the user space it is installed in,
 * with its uid, APK path and icon.
 */
data class AppBean(
    val packageName: String,
    val appName: String,
    val userId: Int,
    val uid: Int,
    val sourceDir: String,
    val icon: Drawable?
)

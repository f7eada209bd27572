package com.velnotro.app.ui.main

import android.app.Activity
import android.os.Bundle
import com.app.clone.box.R
import com.velnotro.data.BoxRepository
import unnamed.showToast

/**
 * Started by a home-screen shortcut (ShortcutUtil): launches the clone named by "pkg" for the user
 * "userId", and closes. It has no UI.
 */
class ShortcutActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without "pkg" nothing is launched. The user defaults to 0 when the extra is absent.
        val pkg = intent.getStringExtra("pkg")
        // A clone that was uninstalled since the shortcut was made is reported as the grid does.
        if (pkg != null) runCatching { BoxRepository.launchApp(pkg, intent.getIntExtra("userId", 0)) }
            .onFailure { showToast(getString(R.string.launch_fail)) }
        // Reached on every path, so the activity never stays on screen.
        finish()
    }
}

package com.velnotro.app.ui.main

import android.app.Activity
import android.os.Bundle
import com.velnotro.data.BoxRepository

/**
 * Started by a home-screen shortcut (ShortcutUtil): launches the clone named by "pkg" for the user
 * "userId", and closes. It has no UI.
 */
class ShortcutActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pkg = intent.getStringExtra("pkg")
        if (pkg != null) BoxRepository.launchApp(pkg, intent.getIntExtra("userId", 0))
        finish()
    }
}

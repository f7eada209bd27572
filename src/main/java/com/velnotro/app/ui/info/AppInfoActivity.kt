package com.velnotro.app.ui.info

import android.content.Context
import android.content.Intent
import com.velnotro.app.base.BaseActivity

/**
 * The app info screen of one clone (package, name, user space). Only its start is here yet.
 */
class AppInfoActivity : BaseActivity() {
    companion object {
        fun start(context: Context?, pkg: String, name: String, userId: Int) {
            context?.startActivity(Intent(context, AppInfoActivity::class.java).apply {
                putExtra("pkg", pkg)
                putExtra("name", name)
                putExtra("userID", userId)
            })
        }
    }
}

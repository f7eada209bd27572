package com.velnotro.app.ui.install

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import com.app.clone.box.R
import com.velnotro.app.base.BaseActivity
import com.velnotro.app.ui.install.select.BoxInstallSelectFragment

/**
 * Install screen: an APK file or a list of device packages is installed into box users. The user
 * picker comes first, then the install progress; the result goes back to the caller's request 113.
 */
class BoxInstallActivity : BaseActivity() {
    companion object {
        /**
         * Callers match this code in onActivityResult, for both single and batch installs.
         */
        const val REQUEST_INSTALL = 113
        private const val EXTRA_PKG_LIST = "pkgList"

        fun start(activity: Activity, userId: Int, uri: Uri) {
            val intent = Intent(activity, BoxInstallActivity::class.java).apply {
                // Both starts pass the target user under "userID".
                putExtra("userID", userId)
                data = uri
            }
            activity.startActivityForResult(intent, REQUEST_INSTALL)
        }

        fun startBatch(activity: Activity, userId: Int, list: ArrayList<String>) {
            val intent = Intent(activity, BoxInstallActivity::class.java).apply {
                putExtra("userID", userId)
                putStringArrayListExtra(EXTRA_PKG_LIST, list)
            }
            activity.startActivityForResult(intent, REQUEST_INSTALL)
        }
    }

    private val viewModel: BoxInstallViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_box_install)
        setUpToolbar(R.string.install_app, true)
        // On a recreation the view model and the fragment survive, so the source is loaded once
        // per screen.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, BoxInstallSelectFragment())
                .commit()
            // A uri, meaning a single APK, takes precedence over the package list. With neither,
            // loadData receives null.
            val uri = intent.data
            if (uri != null) {
                viewModel.loadData(uri)
            } else {
                viewModel.loadData(intent.getStringArrayListExtra(EXTRA_PKG_LIST))
            }
        }
    }
}

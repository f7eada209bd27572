package com.velnotro.app.ui.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.app.clone.box.R
import com.app.clone.box.databinding.ActivityAppInfoBinding
import com.velnotro.app.base.BaseActivity
import com.velnotro.app.ui.box.BoxAppViewModel
import com.velnotro.utils.extension.setTwoStepClickListener
import com.zenvolix.lib.FCore
import unnamed.AppBean
import unnamed.BoxAppBean
import unnamed.showToast

/**
 * The app info screen of one clone (package, name, user space): the info items page, its sub-pages
 * on top of it, and stop / clear data / uninstall, each confirmed first.
 */
class AppInfoActivity : BaseActivity() {
    /**
     * Lazy, so a page that closes because its clone is gone never inflates its layout.
     */
    private val binding by lazy { ActivityAppInfoBinding.inflate(layoutInflater) }
    private val boxAppViewModel by viewModels<BoxAppViewModel>()

    /** The clone this page shows, read from the engine for the package and user it was started with. */
    val appBean: AppBean by lazy {
        val pkg = intent.getStringExtra("pkg").orEmpty()
        val userId = currentUserID()
        // When the package is not installed for this user, info is null. That leaves uid at -1 and
        // no icon, which onCreate treats as a missing clone.
        val info = FCore.get().getPackageInfo(pkg, 0, userId)?.applicationInfo
        AppBean(
            packageName = pkg,
            appName = intent.getStringExtra("name") ?: pkg,
            userId = userId,
            uid = info?.uid ?: -1,
            sourceDir = info?.sourceDir.orEmpty(),
            icon = info?.loadIcon(packageManager)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A clone that is gone from this user space (no icon read) has no page to show.
        val icon = appBean.icon
        if (icon == null) {
            showToast(getString(R.string.not_install_app))
            finish()
            return
        }
        setContentView(binding.root)
        setUpToolbar(showBack = true)
        setToolbarTitle(appBean.appName)
        boxAppViewModel.state.observe(this, stateObserver)
        // The view model acts on a BoxAppBean built from this page's values and the icon checked
        // above.
        val bean = BoxAppBean(appBean.userId, appBean.packageName, appBean.appName, icon)
        // Each action runs only after its confirm step, which shows the given title and message
        // resources.
        binding.stopButton.setTwoStepClickListener(R.string.force_stop, R.string.force_stop_msg, appBean) {
            boxAppViewModel.forceStop(bean)
        }
        binding.clearButton.setTwoStepClickListener(R.string.clear_data, R.string.clear_data_msg, appBean) {
            boxAppViewModel.clearData(bean)
        }
        binding.uninstallButton.setTwoStepClickListener(R.string.uninstall, R.string.uninstall_msg, appBean) {
            boxAppViewModel.unInstallApp(bean)
        }
        // Popping a sub-page shows the info page again under the app's name.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) setToolbarTitle(appBean.appName)
        }
        // This runs only on a first create. After recreation the fragment manager restores the
        // info page and its back stack itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, AppInfoPreferenceFragment())
                .commit()
        }
    }

    companion object {
        /**
         * A null context starts nothing. The user goes under "userID".
         */
        fun start(context: Context?, pkg: String, name: String, userId: Int) {
            context?.startActivity(Intent(context, AppInfoActivity::class.java).apply {
                putExtra("pkg", pkg)
                putExtra("name", name)
                putExtra("userID", userId)
            })
        }
    }
}

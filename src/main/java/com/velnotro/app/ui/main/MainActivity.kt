package com.velnotro.app.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import com.app.clone.box.R
import com.velnotro.app.base.BaseActivity
import com.velnotro.app.ui.box.BoxAppFragment
import com.velnotro.app.ui.local.LocalAppActivity
import com.velnotro.data.BoxRepository

/**
 * The launcher screen: the grid of cloned apps ([BoxAppFragment]) of the current user space, and
 * the actions that add apps to it and stop every running clone.
 */
class MainActivity : BaseActivity() {
    private val mainViewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setUpToolbar(R.string.app_name)
        // The fragment is restored by the fragment manager after recreation, so it is added only
        // once. The device's apps are likewise not read again.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, BoxAppFragment())
                .commit()
            // The device's apps are read once per launch, for the add-apps screen.
            BoxRepository.initLocalAppList()
        }
        // The view model survives recreation, so a user already chosen is kept instead of reset to
        // the first one.
        if (mainViewModel.currentUser.value == null) {
            mainViewModel.loadUser()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.add_app) {
            // The id is null until loadUser has set a user.
            LocalAppActivity.start(this, mainViewModel.currentUser.value?.id)
            return true
        }
        if (item.itemId == R.id.stop_all) {
            // Stops every running clone, in every user space.
            BoxRepository.stopAllPackages()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRestart() {
        super.onRestart()
        // Back from another screen (app info: stop, clear data, uninstall): the grid shows the clones as they now are.
        mainViewModel.reload()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // LocalAppActivity (request 111) answers OK after an install: the grid is read again.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            mainViewModel.reload()
        }
    }
}

/*
 * Gives activities a loading dialog, an observer that turns each ActionResult into showing or
 * hiding that dialog plus a snackbar, and toolbar and status-bar setup. setUpToolbar needs the
 * layout with R.id.toolbar already set, and then calls onToolbarReady before setupImmersionBar.
 */
package com.velnotro.app.base

import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.app.clone.box.R
import com.gyf.immersionbar.ImmersionBar
import unnamed.LoadingDialog
import unnamed.ActionResult
import unnamed.showSnackbarInActivity

/**
 * 提供常见功能：ImmersionBar/Toolbar
 */
abstract class BaseActivity : AppCompatActivity() {
    val mLoadingDialog by lazy { LoadingDialog() }
    /**
     * Assigned only by setUpToolbar when the layout has R.id.toolbar, so reading it earlier
     * throws.
     */
    lateinit var toolbar: Toolbar

    /**
     * 该Activity关联的User ID
     */
    fun currentUserID(mIntent: Intent = intent) = mIntent.getIntExtra("userID", 0)

    fun dismissLoading() {
        // Any exception from dismiss is swallowed, so calling this when nothing is shown does not
        // crash.
        kotlin.runCatching {
            mLoadingDialog.dismiss()
        }
    }

    fun showLoading() {
        kotlin.runCatching {
            // The isShowing check keeps repeated Idle states from stacking a second dialog.
            if (!mLoadingDialog.isShowing) {
                mLoadingDialog.show(supportFragmentManager, "Loading")
            }
        }
    }

    /**
     * Idle shows the dialog, while Success and Fail both hide it and show state.msg in a snackbar.
     */
    val stateObserver: Observer<ActionResult> = Observer { state ->
        when (state) {
            is ActionResult.Idle -> showLoading()
            is ActionResult.Success -> {
                dismissLoading()
                showSnackbarInActivity(this, state.msg)
            }
            is ActionResult.Fail -> {
                dismissLoading()
                showSnackbarInActivity(this, state.msg)
            }
        }
    }

    open fun setupImmersionBar() {
        ImmersionBar.with(this, false)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .statusBarColor(R.color.colorPrimary)
                .init()
    }

    fun setToolbarTitle(title: String) {
        supportActionBar?.title = title
    }

    fun setToolbarTitle(@StringRes titleRes: Int) {
        // With no action bar yet, this runs the full toolbar setup with this title instead of just
        // setting it.
        if (supportActionBar == null)
            setUpToolbar(titleRes)
        else
            supportActionBar!!.title = getString(titleRes)
    }

    fun setUpToolbar(@StringRes title: Int? = null, showBack: Boolean = false) {
        // Returns early if the layout has no R.id.toolbar, which leaves toolbar unset and skips
        // onToolbarReady and setupImmersionBar.
        toolbar = findViewById(R.id.toolbar) ?: return
        setSupportActionBar(toolbar)
        title?.let {
            val toolbarTitle = SpannableString(getString(it))
            // The span covers the whole title, so it always draws black.
            toolbarTitle.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)), 0, toolbarTitle.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            supportActionBar?.title = toolbarTitle
        }

        if (showBack) {
            supportActionBar?.let {
                it.setDisplayHomeAsUpEnabled(true)
                // Back button in toolbar
                toolbar.setNavigationOnClickListener {
                    finish()
                }
            }
        }
        onToolbarReady()
        setupImmersionBar()
    }

    open fun onToolbarReady() {

    }
}

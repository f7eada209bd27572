/*
 * Mirrors BaseActivity's loading dialog for fragments, showing it through parentFragmentManager,
 * and casts the host activity to a type the caller chooses.
 */
package com.velnotro.app.base

import androidx.fragment.app.Fragment
import unnamed.LoadingDialog

/**
 * Base Fragment with [LoadingDialog]
 */
abstract class BaseFragment(layoutId: Int) : Fragment(layoutId) {
    @Suppress("UNCHECKED_CAST")
    open fun <T> getHostAs() = activity as T

    /**
     * Throws if the fragment is detached or its host isn't a BaseActivity.
     */
    fun getBaseActivity() = activity as BaseActivity

    val mLoadingDialog by lazy { LoadingDialog() }

    fun dismissLoading() {
        kotlin.runCatching {
            mLoadingDialog.dismiss()
        }
    }

    fun showLoading() {
        kotlin.runCatching {
            if (!mLoadingDialog.isShowing) {
                mLoadingDialog.show(parentFragmentManager, "Loading")
            }
        }
    }
}

/*
 * Small view and dialog helpers: one sets visibility from a loosely typed value, and the others
 * ask for confirmation before running an action on an AppBean.
 */
@file:JvmName("ViewExtKt")

package com.velnotro.utils.extension

import android.content.Context
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.app.clone.box.R
import unnamed.AppBean
import unnamed.getStringRes

/**
 * Boolean is used as is, a String counts only if non-blank, null is false and any other object is
 * true; e.g. "  " yields def, which may be INVISIBLE instead of GONE.
 */
fun View.setVisibleIf(any: Any?, def: Int = View.GONE) {
    visibility = if (when (any) {
            is Boolean -> any
            is String -> any.isNotBlank()
            null -> false
            else -> true
        }
    ) View.VISIBLE else def
}

fun View.setTwoStepClickListener(
    titleRes: Int,
    msgRes: Int,
    appBean: AppBean,
    block: (AppBean) -> Unit
) {
    setOnClickListener {
        context.showTwoStepDialog(titleRes, msgRes, appBean, block)
    }
}

fun Context.showTwoStepDialog(
    titleRes: Int,
    msgRes: Int,
    appBean: AppBean,
    block: (AppBean) -> Unit
) {
    MaterialDialog(this).show {
        title(titleRes)
        message(
            text = getStringRes(msgRes, appBean.appName)
        )
        negativeButton(R.string.cancel)
        // block runs only on the positive button; cancel just closes the dialog.
        positiveButton(R.string.done) {
            block(appBean)
        }
    }
}

/*
 * Lets the user pin a home-screen shortcut for an app described by an AppBean, then reminds them
 * about the shortcut permission. createShortcut first checks pin support. It then asks for a label
 * in an input dialog, builds a ShortcutInfoCompat that launches ShortcutActivity with the package
 * and user id as extras, requests the pin and shows the reminder dialog. The reminder stops
 * appearing once ShortcutReminder.isEnabled is false, which its own neutral button sets. Its
 * negative button opens this app's settings page.
 */
package com.velnotro.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.graphics.drawable.toBitmap
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.app.clone.box.R
import com.velnotro.app.ui.main.ShortcutActivity
import unnamed.AppBean
import unnamed.AppContextProvider
import unnamed.ShortcutReminder
import unnamed.showToast
import unnamed.getStringRes

object ShortcutUtil {
    @SuppressLint("CheckResult")
    fun createShortcut(context: Context, info: AppBean) {
        // Without launcher pin support nothing is built and only a toast is shown.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            // The default label is the app name followed directly by the user id, e.g. "Notes" and
            // 10 give "Notes10"; the user can edit it in the dialog.
            val shortcutName = info.appName + info.userId
            // ShortcutActivity gets the target through the "pkg" and "userId" extras, so each user
            // id gets its own launch intent.
            val shortcut = Intent(context, ShortcutActivity::class.java)
                .setAction(Intent.ACTION_MAIN)
                .putExtra("pkg", info.packageName)
                .putExtra("userId", info.userId)
            MaterialDialog(context).show {
                title(R.string.app_shortcut)
                // The shortcut id is packageName + userId, so a repeat request for the same
                // package and user reuses that id; the typed text becomes both the short and the
                // long label.
                input(
                    hintRes = R.string.shortcut_name,
                    prefill = shortcutName
                ) { _, text ->
                    val shortcutInfo = ShortcutInfoCompat
                        .Builder(context, info.packageName + info.userId)
                        .setIntent(shortcut)
                        .setShortLabel(text.toString())
                        .setLongLabel(text.toString())
                        .setIcon(
                            IconCompat.createWithBitmap(
                                info.icon!!
                                    .toBitmap()
                            )
                        )
                        .build()
                    // The callback is null, so the outcome is not observed; the reminder dialog
                    // follows at once whether or not the pin was accepted.
                    ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, null)
                    showAllowPermissionDialog(context)
                }
                positiveButton(R.string.done)
                negativeButton(R.string.cancel)
            }
        } else {
            showToast(getStringRes(R.string.cannot_create_shortcut))
        }
    }

    /**
     * Opens the system app-details page for this app's own package, taken from
     * AppContextProvider.context rather than from the caller's context.
     */
    private fun openAppSettings() {
        val context = AppContextProvider.context
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // startActivity from a context that is not an Activity needs a new task to succeed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = Uri.fromParts("package", AppContextProvider.context.packageName, null)
        context.startActivity(intent)
    }

    private fun showAllowPermissionDialog(context: Context) {
        if (!ShortcutReminder.isEnabled) return
        MaterialDialog(context).show {
            title(R.string.try_add_shortcut)
            message(
                text = getStringRes(
                    R.string.add_shortcut_fail_msg,
                    getStringRes(R.string.app_name)
                )
            )
            positiveButton(R.string.done)
            negativeButton(R.string.permission_setting) {
                openAppSettings()
            }
            // With the flag off, later showAllowPermissionDialog calls return at once.
            neutralButton(R.string.no_reminders) {
                ShortcutReminder.isEnabled = false
            }
        }
    }
}

/*
 * Shows short messages through one shared Toast and one shared Snackbar held in top-level
 * variables, so each new message first cancels or dismisses the one before it. The activity and
 * fragment entry points find a host view, skip null messages and pass into showSnackbarText. That
 * function builds the Snackbar, sets its action, lifts it above the navigation bar and shows it.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.app.clone.box.R
import com.velnotro.app.base.BaseActivity
import com.google.android.material.snackbar.Snackbar
import com.gyf.immersionbar.ImmersionBar

/**
 * The last toast shown; it is cancelled before the next one replaces it.
 */
var currentToast: Toast? = null

/**
 * The last snackbar shown; dismissSnackbar also acts on it.
 */
var currentSnackbar: Snackbar? = null

fun dismissSnackbar() {
    currentSnackbar?.dismiss()
}

fun showSnackbarInActivity(
    activity: BaseActivity,
    message: Any?,
    actionText: String? = null,
    onAction: ((View) -> Unit)? = null
) {
    val view = activity.findViewById<View>(android.R.id.content)
    if (view != null) showSnackbar(view, message, actionText, onAction)
}

fun showSnackbar(view: View, message: Any?, actionText: String?, onAction: ((View) -> Unit)?) {
    if (message == null) return
    showSnackbarText(view, message.toString(), actionText, onAction)
}

fun showSnackbarText(view: View, text: String, actionText: String?, onAction: ((View) -> Unit)?) {
    if (text.isBlank()) return
    // The old snackbar is dismissed before the reference is reassigned, because once it is
    // replaced the old one can no longer be reached.
    currentSnackbar?.dismiss()
    currentSnackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT)
    // With a null listener the Material Snackbar hides the action button, so the default done
    // label appears only when onAction is given.
    currentSnackbar?.setAction(
        actionText ?: getStringRes(R.string.done),
        if (onAction != null)
            View.OnClickListener { clicked -> invokeSnackbarCallback(onAction, clicked) }
        else
            null
    )
    // Lift the snackbar above the navigation area; failures are ignored
    runCatching {
        // If the params are not MarginLayoutParams, the cast throws and the snackbar shows without
        // the extra margin.
        val layoutParams = currentSnackbar?.view?.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin = ImmersionBar.getNavigationBarHeight(view.context)
        currentSnackbar?.view?.layoutParams = layoutParams
    }
    currentSnackbar?.show()
}

fun showSnackbarInFragment(
    fragment: Fragment,
    message: Any?,
    actionText: String? = null,
    onAction: ((View) -> Unit)? = null
) {
    if (fragment.isRemoving || fragment.isDetached) return
    if (message == null) return
    val view = fragment.view
    if (view != null) showSnackbar(view, message, actionText, onAction)
}

fun invokeSnackbarCallback(onAction: (View) -> Unit, view: View) {
    onAction.invoke(view)
}

fun showToast(message: Any?) {
    if (message.toString().isBlank()) return
    currentToast?.cancel()
    currentToast =
        Toast.makeText(AppContextProvider.instance.context, message.toString(), Toast.LENGTH_SHORT)
    currentToast?.show()
}

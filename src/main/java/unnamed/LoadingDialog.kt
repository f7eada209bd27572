package unnamed

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A non-cancelable progress dialog; [isShowing] is true from [show] until it is dismissed.
 */
class LoadingDialog : DialogFragment() {
    var isShowing = false
        private set

    init {
        // Back presses and outside taps do not close it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // 24dp in pixels; at density 3.0 that is 72px.
        val padding = (24 * inflater.context.resources.displayMetrics.density).toInt()
        return FrameLayout(inflater.context).apply {
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(inflater.context), FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Set before show, which commits later, so a second caller already sees true.
        isShowing = true
        super.show(manager, tag)
    }

    override fun dismiss() {
        isShowing = false
        super.dismiss()
    }

    override fun onDestroyView() {
        // Also cleared when the view goes away without dismiss().
        isShowing = false
        super.onDestroyView()
    }
}

package com.velnotro.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.app.clone.box.R

/**
 * An overlay over a list that shows its loading, empty or error face, or hides itself for the
 * content. Once loading ends without content ([hideLoading]) it shows the empty face, whose text
 * is the layout's `app:emptyText`.
 */
class StateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val progress = ProgressBar(context)
    private val message = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.textSecondary))
        textSize = 15f
        // 32 dp in pixels. For example, density 2.0 gives 64 px on each side.
        val padding = (32 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
    }

    private val emptyText: CharSequence

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.StateView)
        // Without app:emptyText the empty face shows R.string.state_empty.
        emptyText = a.getText(R.styleable.StateView_emptyText) ?: context.getString(R.string.state_empty)
        a.recycle()
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(message, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // A new view starts in the loading face, so a list shows progress until told otherwise.
        showLoading()
    }

    fun showLoading() {
        visibility = View.VISIBLE
        progress.visibility = View.VISIBLE
        message.visibility = View.GONE
    }

    fun hideLoading() {
        showEmpty()
    }

    fun showEmpty() {
        showMessage(emptyText)
    }

    fun showError() {
        showMessage(context.getString(R.string.state_error))
    }

    fun showContent() {
        // Hides the whole overlay but leaves the progress and message views as they were. The next
        // show call sets them.
        visibility = View.GONE
    }

    private fun showMessage(text: CharSequence) {
        visibility = View.VISIBLE
        progress.visibility = View.GONE
        message.visibility = View.VISIBLE
        message.text = text
    }
}

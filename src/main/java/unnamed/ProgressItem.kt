package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.app.clone.box.R
import com.app.clone.box.databinding.ItemInstallProgressBinding
import com.mikepenz.fastadapter.binding.AbstractBindingItem

/**
 * Install row for one user: a spinner while [status] is [STATUS_RUNNING], then a mark for
 * [STATUS_SUCCESS] or [STATUS_FAILED] (3) with the [result].
 */
class ProgressItem : AbstractBindingItem<ItemInstallProgressBinding>() {
    var title: String? = null
    /**
     * -1 means progress is not known, and the bar spins until withProgress gives 0 or more.
     */
    var progress: Int = -1
    var result: AppInstallResult? = null
    var status: Int = STATUS_RUNNING

    fun withTitle(title: String) = apply { this.title = title }

    /**
     * Any progress update puts the row back to running, even after a result was shown.
     */
    fun withProgress(progress: Int) = apply {
        this.progress = progress
        status = STATUS_RUNNING
    }

    fun withResult(result: AppInstallResult) = apply {
        this.result = result
        // A failed result gives STATUS_FAILED (3).
        status = if (result.success) STATUS_SUCCESS else STATUS_FAILED
    }

    /**
     * FastAdapter matches rows by identifier, so each user's row needs an id of its own.
     */
    fun withIdentifier(id: Int) = apply { identifier = id.toLong() }

    /**
     * The id of stateImage is used as this item's view type, which must differ from that of other
     * item classes in the same adapter.
     */
    override val type: Int
        get() = R.id.stateImage

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ItemInstallProgressBinding =
        ItemInstallProgressBinding.inflate(inflater, parent, false)

    override fun bindView(binding: ItemInstallProgressBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        binding.titleView.text = title
        binding.progressBar.visibility = if (status == STATUS_RUNNING) View.VISIBLE else View.GONE
        binding.progressBar.isIndeterminate = progress < 0
        // Set only when progress is known, so the indeterminate bar keeps whatever value it had.
        if (progress >= 0) binding.progressBar.progress = progress
        binding.stateImage.visibility = if (status != STATUS_RUNNING) View.VISIBLE else View.GONE
        // Set even while running, when the image is hidden. Any status other than success shows
        // the fail mark.
        binding.stateImage.setImageResource(
            if (status == STATUS_SUCCESS) R.drawable.ic_install_success else R.drawable.ic_install_fail
        )
        binding.stateText.text = when (status) {
            STATUS_SUCCESS -> binding.root.context.getString(R.string.install_success)
            STATUS_FAILED -> binding.root.context.getString(R.string.install_fail)
            else -> binding.root.context.getString(R.string.installing)
        }
    }

    companion object {
        const val STATUS_RUNNING = 1
        const val STATUS_SUCCESS = 2
        const val STATUS_FAILED = 3
    }
}

package unnamed

import com.app.clone.box.R

/** Text of the corner label that marks an app whose native ABI this device cannot run. */
object LabelProvider {
    /**
     * Read on each access, so it follows the current locale.
     */
    val value: String
        get() = App.getContext().getString(R.string.abi_unsupported_label)
}

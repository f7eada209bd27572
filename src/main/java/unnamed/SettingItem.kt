package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.viewbinding.ViewBinding
import com.app.clone.box.R
import com.app.clone.box.databinding.ItemSettingClickBinding
import com.app.clone.box.databinding.ItemSettingSwitchBinding
import com.app.clone.box.databinding.ItemSettingTitleBinding
import com.mikepenz.fastadapter.binding.AbstractBindingItem

/**
 * The rows of a settings page (com.velnotro.app.ui.setting.PreferenceFragment): a section title, a
 * row that runs an action when tapped, and a switch whose value is read and written through a
 * [SettingAccessor] under its key.
 */
abstract class SettingItem : AbstractBindingItem<ViewBinding>()

/** Reads and writes the value behind a switch row. */
interface SettingAccessor {
    /**
     * Returns the current value stored under key.
     */
    fun get(key: Any): Boolean
    fun set(key: Any, value: Any)
}

class SettingTitleItem(@StringRes val title: Int) : SettingItem() {
    /**
     * The layout id is the view type, so all title rows share recycled views, separate from the
     * other row kinds.
     */
    override val type: Int get() = R.layout.item_setting_title

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ViewBinding =
        ItemSettingTitleBinding.inflate(inflater, parent, false)

    override fun bindView(binding: ViewBinding, payloads: List<Any>) {
        binding as ItemSettingTitleBinding
        binding.titleView.setText(title)
    }
}

typealias SettingHeader = SettingTitleItem

class SettingClickItem(
    @StringRes val title: Int,
    @StringRes val summary: Int,
    val onClick: () -> Unit
) : SettingItem() {
    override val type: Int get() = R.layout.item_setting_click

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ViewBinding =
        ItemSettingClickBinding.inflate(inflater, parent, false)

    override fun bindView(binding: ViewBinding, payloads: List<Any>) {
        binding as ItemSettingClickBinding
        binding.titleView.setText(title)
        binding.summaryView.setText(summary)
        // Set again on every bind so that a recycled view runs this item's action, not the
        // previous one's.
        binding.root.setOnClickListener { onClick() }
    }
}

class SettingSwitch(
    @StringRes val title: Int,
    @StringRes val summary: Int,
    val key: Any,
    val accessor: SettingAccessor
) : SettingItem() {
    override val type: Int get() = R.layout.item_setting_switch

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ViewBinding =
        ItemSettingSwitchBinding.inflate(inflater, parent, false)

    override fun bindView(binding: ViewBinding, payloads: List<Any>) {
        binding as ItemSettingSwitchBinding
        binding.titleView.setText(title)
        binding.summaryView.setText(summary)
        // Setting isChecked fires the listener. Without clearing it first, binding would write the
        // value just read back through accessor.set. On a recycled view, that write would go under
        // the previous row's key.
        binding.switchView.setOnCheckedChangeListener(null)
        binding.switchView.isChecked = accessor.get(key)
        binding.switchView.setOnCheckedChangeListener { _, checked -> accessor.set(key, checked) }
        // Tapping anywhere on the row toggles the switch, and the switch listener then stores the
        // new value.
        binding.root.setOnClickListener { binding.switchView.toggle() }
    }
}

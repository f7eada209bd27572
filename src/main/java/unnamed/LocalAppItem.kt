package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import com.app.clone.box.R
import com.app.clone.box.databinding.AppItemBinding
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import android.view.View

/** Row of the add-apps list: a device app's icon, label and package; selected rows are highlighted. */
class LocalAppItem : AbstractBindingItem<AppItemBinding>() {
    var app: AppInfo? = null

    fun withApp(app: AppInfo) = apply { this.app = app }

    /**
     * Rows with this view type share recycled views.
     */
    override val type: Int
        get() = R.id.localAppItem

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): AppItemBinding =
        AppItemBinding.inflate(inflater, parent, false)

    override fun bindView(binding: AppItemBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        // With no app set, the row is left as last bound.
        val app = app ?: return
        // Selection is set on every bind, so a recycled row does not keep an old highlight.
        binding.root.isSelected = isSelected
        binding.nameView.text = app.name
        binding.descView.text = app.packageName
        binding.iconView.setImageDrawable(app.icon)
        // The corner label is always hidden on this list.
        binding.cornerView.visibility = View.GONE
    }
}

package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import com.app.clone.box.R
import com.app.clone.box.databinding.ItemInstallTextBinding
import com.mikepenz.fastadapter.binding.AbstractBindingItem

/** Heading row of the install progress list (the app's name). */
class TextItem : AbstractBindingItem<ItemInstallTextBinding>() {
    var text: String? = null

    fun withText(text: String) = apply { this.text = text }

    /**
     * The int id is widened to the long identifier FastAdapter uses.
     */
    fun withIdentifier(id: Int) = apply { identifier = id.toLong() }

    /**
     * A view id rather than a layout id; it only has to be unique among the item types in one
     * adapter.
     */
    override val type: Int
        get() = R.id.headerText

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ItemInstallTextBinding =
        ItemInstallTextBinding.inflate(inflater, parent, false)

    override fun bindView(binding: ItemInstallTextBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        // A null text leaves the view empty.
        binding.headerText.text = text
    }
}

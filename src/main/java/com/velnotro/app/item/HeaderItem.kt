package com.velnotro.app.item

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.app.clone.box.R
import com.app.clone.box.databinding.ItemPermissionHeaderBinding
import com.mikepenz.fastadapter.binding.AbstractBindingItem

/** A group title in a list. */
class HeaderItem : AbstractBindingItem<ItemPermissionHeaderBinding>() {
    /**
     * Set this through withTitle before binding. The default 0 names no string resource, and
     * setText fails on it.
     */
    @StringRes
    var title: Int = 0

    fun withTitle(@StringRes title: Int) = apply { this.title = title }

    /**
     * The header view's id doubles as the item type, which keeps headers apart from permission
     * rows.
     */
    override val type: Int get() = R.id.tvHeader

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        ItemPermissionHeaderBinding.inflate(inflater, parent, false)

    override fun bindView(binding: ItemPermissionHeaderBinding, payloads: List<Any>) {
        binding.tvHeader.setText(title)
    }
}

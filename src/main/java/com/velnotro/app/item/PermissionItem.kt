package com.velnotro.app.item

import android.view.LayoutInflater
import android.view.ViewGroup
import com.app.clone.box.R
import com.app.clone.box.databinding.ItemPermissionBinding
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.velnotro.app.bean.PermissionBean

/** A permission row: the permission's name. */
class PermissionItem : AbstractBindingItem<ItemPermissionBinding>() {
    var bean: PermissionBean? = null

    fun withBean(bean: PermissionBean) = apply { this.bean = bean }

    /**
     * The name view's id serves as the item type, distinct from HeaderItem's.
     */
    override val type: Int get() = R.id.tvName

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        ItemPermissionBinding.inflate(inflater, parent, false)

    /**
     * A row without a bean shows no text.
     */
    override fun bindView(binding: ItemPermissionBinding, payloads: List<Any>) {
        binding.tvName.text = bean?.permissionName
    }
}

/*
 * Resolves a ViewModelProvider.Factory lazily: each invoke gets the owner, uses its default
 * factory when it provides one, and otherwise falls back to the fragment's default factory.
 */
package com.velnotro.app.ui.box

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class DefaultViewModelFactoryProducer(
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerProducer.invoke()
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}

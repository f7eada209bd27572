package com.velnotro.app.ui.info.component

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/** One component page per type code, in the order given. */
class ComponentPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val types: List<Int>
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    override fun getItemCount(): Int = types.size

    /**
     * Each page is built from its type code alone, and position indexes types directly.
     */
    override fun createFragment(position: Int): Fragment = AppComponentFragment.newInstance(types[position])
}

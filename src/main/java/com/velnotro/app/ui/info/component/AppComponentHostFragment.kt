/*
 * Shows one page per component kind in a ViewPager2 under a tab strip, and keeps the selected tab
 * and the visible page in step in both directions. tagMapping drives both: its keys become the tab
 * titles in setupTabs, and its values become the page list passed to ComponentPagerAdapter in
 * setupViewPager. The toolbar title is set again whenever the fragment becomes visible.
 */
package com.velnotro.app.ui.info.component

import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.app.clone.box.R
import com.velnotro.app.base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.app.clone.box.databinding.FragmetnAppComponentHostBinding
import com.google.android.material.tabs.TabLayout

class AppComponentHostFragment : BaseFragment(R.layout.fragmetn_app_component_host) {
    private val binding by viewBinding(FragmetnAppComponentHostBinding::bind)

    /**
     * The keys are tab title strings and the values are character codes that identify each page.
     * linkedMapOf keeps insertion order, and both the tabs and the pages iterate it, so tab i
     * matches page i. For example, index 1 is the service tab and its page gets 's'.code.
     */
    val tagMapping = linkedMapOf(
        R.string.activity to 'a'.code,
        R.string.service to 's'.code,
        R.string.broadcast to 'b'.code,
        R.string.content_provider to 'c'.code,
        R.string.process to 'p'.code,
    )

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A fragment shown again through hide/show does not pass through onResume, so the title is
        // also restored here.
        if (!hidden) getBaseActivity().setToolbarTitle(R.string.package_manger)
    }

    override fun onResume() {
        super.onResume()
        getBaseActivity().setToolbarTitle(R.string.package_manger)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tabs are created before the pager callback is registered, so onPageSelected can find a
        // tab at every position.
        setupTabs()
        setupViewPager()
    }

    private fun setupTabs() {
        tagMapping.keys.forEach {
            binding.tabLayout.newTab().also { tab ->
                tab.setText(it)
                binding.tabLayout.addTab(tab)
            }
        }

        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                binding.viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    private fun setupViewPager() {
        val pagers = tagMapping.values.toList()
        val adapter = ComponentPagerAdapter(childFragmentManager, lifecycle, pagers)
        binding.viewPager.adapter = adapter

        binding.viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // This mirrors onTabSelected, so a swipe moves the tab highlight to the same
                // index.
                binding.tabLayout.getTabAt(position)?.select()
            }
        })
    }
}

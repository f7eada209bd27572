package com.velnotro.app.ui.setting

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.app.clone.box.R
import com.app.clone.box.databinding.FragmentPreferenceBinding
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.velnotro.app.base.BaseFragment
import unnamed.SettingItem

/**
 * A settings page: lists the rows [pages] gives, and lists them again on [refresh].
 */
abstract class PreferenceFragment : BaseFragment(R.layout.fragment_preference) {
    private val binding by viewBinding(FragmentPreferenceBinding::bind)
    /**
     * Lazy on the fragment, so the same adapter is attached again to each new recycler view.
     */
    private val itemAdapter by lazy { FastItemAdapter<SettingItem>() }

    /**
     * Read again on every refresh, so a getter that builds the rows reflects current values.
     */
    abstract val pages: Array<SettingItem>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = itemAdapter
        refresh()
    }

    fun refresh() {
        // The whole list is replaced, not updated in place.
        itemAdapter.setNewList(pages.toList())
    }
}

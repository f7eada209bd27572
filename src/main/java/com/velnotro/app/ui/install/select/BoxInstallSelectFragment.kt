/*
 * Shows the apps and users from the activity-scoped view model and lets the user pick one or more
 * users to install for. `observeData` reacts to each `UiState`. `Ready` fills both grids, unless
 * there is exactly one user, in which case the install starts at once. The selection listener
 * keeps `selectedUsers` in step with the user grid's selection and shows the button only while at
 * least one user is picked. Both the button path and the single-user path end in
 * `openInstallProgress`.
 */
package com.velnotro.app.ui.install.select

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.app.clone.box.R
import com.velnotro.app.base.BaseFragment
import com.velnotro.app.ui.install.BoxInstallViewModel
import com.velnotro.app.ui.install.progress.InstallProgressFragment
import com.app.clone.box.databinding.FragmentBoxInstallSelectBinding
import com.velnotro.utils.extension.setVisibleIf
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.launch
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.ISelectionListener
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import unnamed.AppInfo
import unnamed.AppItemBinder
import unnamed.UiState
import unnamed.UserInfo
import unnamed.UserInfoItem

class BoxInstallSelectFragment : BaseFragment(R.layout.fragment_box_install_select) {
    private val binding: FragmentBoxInstallSelectBinding by viewBinding { fragment ->
        FragmentBoxInstallSelectBinding.bind(fragment.requireView())
    }

    /**
     * Scoped to the host activity, so this instance is shared with other fragments of the same
     * activity and outlives this fragment's view.
     */
    private val viewModel: BoxInstallViewModel by activityViewModels()
    private val appAdapter by lazy { ItemAdapter<AppItemBinder>() }
    private val userAdapter by lazy { ItemAdapter<UserInfoItem>() }
    private val userFastAdapter by lazy { FastAdapter.with(userAdapter) }
    /**
     * Taken from the same `FastAdapter` that is set on `userList`, so selection clicks in that
     * grid reach the listener below.
     */
    private val userSelectHelper by lazy { userFastAdapter.getSelectExtension() }
    /**
     * Holds the picked users in the order they were selected. It is sorted only when the button is
     * pressed.
     */
    private val selectedUsers = mutableListOf<UserInfo>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lists are set up before observing, so the first state lands in adapters already attached
        // to their grids.
        setupLists()
        initFab()
        observeData()
    }

    private fun initFab() {
        binding.fab.setVisibleIf(false)
        binding.fab.setOnClickListener {
            lifecycleScope.launch {
                if (selectedUsers.size > 1) {
                    // Sorts in place by ascending id. For example, picks with ids 10, 0 and 5 are
                    // passed on as 0, 5, 10.
                    selectedUsers.sortWith { o1, o2 -> compareValues(o1.id, o2.id) }
                }
                openInstallProgress(selectedUsers)
            }
        }
    }

    private fun setupLists() {
        binding.appList.adapter = FastAdapter.with(appAdapter)
        binding.appList.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.userList.adapter = userFastAdapter
        binding.userList.layoutManager = GridLayoutManager(requireContext(), 2)
        // Together these allow any number of users to be toggled on and off.
        userSelectHelper.isSelectable = true
        userSelectHelper.multiSelect = true
        userSelectHelper.allowDeselection = true
        userSelectHelper.selectionListener = object : ISelectionListener<UserInfoItem> {
            override fun onSelectionChanged(item: UserInfoItem, selected: Boolean) {
                if (selected) {
                    // An item without userInfo is ignored on both select and deselect, so it never
                    // shows the button.
                    item.userInfo?.let { selectedUsers.add(it) }
                } else {
                    // `remove` drops the first element equal to this user.
                    item.userInfo?.let { selectedUsers.remove(it) }
                }
                binding.fab.setVisibleIf(selectedUsers.isNotEmpty())
            }
        }
    }

    private fun submitApps(list: List<AppInfo>) {
        appAdapter.set(list.map { AppItemBinder().setAppBean(it) })
    }

    private fun submitUsers(list: List<UserInfo>) {
        userAdapter.set(list.map { UserInfoItem().setUserInfo(it) })
    }

    private fun observeData() {
        viewModel.uiStateData.observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.Loading -> binding.stateLayout.showLoading()
                is UiState.Empty -> binding.stateLayout.showError()
                is UiState.Ready -> {
                    binding.stateLayout.showContent()
                    // A single user needs no choice: install right away.
                    if (state.users.size == 1) {
                        openInstallProgress(state.users)
                        // Skips filling the grids, so they stay empty on this path.
                        return@observe
                    }
                    submitApps(state.apps)
                    submitUsers(state.users)
                }
            }
        }
    }

    private fun openInstallProgress(list: List<UserInfo>) {
        // The install is started on the shared view model before the progress screen is shown on
        // the parent's fragment manager.
        viewModel.startInstall(list)
        InstallProgressFragment.show(parentFragmentManager)
    }
}

/*
 * Shows one kind of an app's components as a list of switches and lets the user turn each one on
 * or off. Creating the view reads the component type, sets up the list, and then loads it through
 * the view model. List state fills the list or shows it empty. Control state shows loading and,
 * once done, a snackbar offering a system-process restart. The user id and package come from the
 * hosting activity.
 */
package com.velnotro.app.ui.info.component

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.app.clone.box.R
import com.velnotro.app.base.BaseFragment
import unnamed.dismissSnackbar
import unnamed.showSnackbarInFragment
import com.velnotro.app.ui.info.AppInfoActivity
import com.app.clone.box.databinding.FragmentAppComponentBinding
import com.mikepenz.fastadapter.FastAdapter
import unnamed.CheckableItem
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppComponentFragment : BaseFragment(R.layout.fragment_app_component) {

    private val binding by viewBinding(FragmentAppComponentBinding::bind)
    private val viewModel: ComponentViewModel by viewModels()

    private val fastAdapter by lazy { FastItemAdapter<CheckableItem>() }

    /**
     * Lazy, so the cast runs on first use during view creation; any other host activity throws
     * ClassCastException.
     */
    private val appBean by lazy { (requireActivity() as AppInfoActivity).appBean }
    private var componentType: Int = 0

    override fun onDestroyView() {
        super.onDestroyView()
        dismissSnackbar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if no arguments were set; a bundle lacking the key yields 0.
        componentType = requireArguments().getInt("IntentType")

        setupRecyclerView()
        observeData()
    }

    private fun setupRecyclerView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = fastAdapter
        fastAdapter.addEventHook(object : ClickEventHook<CheckableItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                // Only the switch view inside each row reaches onClick; taps elsewhere on the row
                // are not handled by this hook.
                return viewHolder.itemView.findViewById(R.id.enable)
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<CheckableItem>,
                item: CheckableItem
            ) {
                // Rows with no bound component are ignored.
                val bean = item.bean ?: return
                // 先提交切换请求，再更新本地状态
                viewModel.changeComponentStatus(
                    appBean.userId, appBean.packageName,
                    componentType, bean.name, !bean.status
                )
                // The local flag is flipped only after the request has been submitted, so the
                // toggle receives the pre-click state inverted; the row is rebound to show it.
                bean.status = !bean.status
                fastAdapter.notifyAdapterItemChanged(position)
            }
        })
    }

    private fun observeData() {
        // Runs on every view creation, so returning from the back stack reloads the list.
        viewModel.loadComponentList(appBean.userId, appBean.packageName, componentType)

        viewModel.controlState().observe(viewLifecycleOwner) { action ->
            when (action) {
                is ControlState.Loading -> {
                    showLoading()
                }

                is ControlState.Idle -> {}

                is ControlState.Done -> {
                    dismissLoading()
                    // 操作成功后询问是否立即重启
                    showSnackbarInFragment(
                        this@AppComponentFragment,
                        getString(R.string.success_with_reboot),
                        getString(R.string.reboot_now)
                    ) {
                        viewModel.restartSystemProcess()
                        // Shown as soon as restartSystemProcess is called; no result from it is
                        // checked here.
                        showSnackbarInFragment(this@AppComponentFragment, getString(R.string.reboot_success))
                    }
                }
            }
        }

        viewModel.listState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ComponentListState.Loading -> binding.stateView.showLoading()
                is ComponentListState.Success -> {
                    // An empty list shows the empty view and leaves the adapter's earlier items in
                    // place.
                    if (state.items.isEmpty()) binding.stateView.showEmpty()
                    else setData(state.items)
                }
            }
        }
    }

    private fun setData(list: List<ComponentBean>) {
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching {
                // Items are built off the main thread, so 300 components means 300 items created
                // before any UI change.
                val newList = withContext(Dispatchers.Default) {
                    list.map { CheckableItem().setBean(it) }
                }
                // False once the view lifecycle is destroyed, which skips touching the binding. An
                // exception inside runCatching is discarded, leaving the state view as it was.
                if (isActive) {
                    withContext(Dispatchers.Main) {
                        binding.stateView.showContent()

                        // Replaces the whole list, so each Success drops earlier item objects and
                        // any local switch flips.
                        fastAdapter.setNewList(newList)
                    }
                }
            }

        }
    }

    companion object {
        /**
         * The key must match the one read in onViewCreated.
         */
        fun newInstance(componentType: Int) = AppComponentFragment().apply {
            arguments = bundleOf("IntentType" to componentType)
        }
    }
}

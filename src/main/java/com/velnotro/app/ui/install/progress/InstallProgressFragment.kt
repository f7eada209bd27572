package com.velnotro.app.ui.install.progress

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.app.clone.box.R
import com.velnotro.app.base.BaseFragment
import com.velnotro.app.ui.install.BoxInstallViewModel
import com.velnotro.app.widget.WrapContentLayoutManager
import com.app.clone.box.databinding.FragmentInstallProgressBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import by.kirich1409.viewbindingdelegate.viewBinding
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.diff.DiffCallback
import com.mikepenz.fastadapter.diff.FastAdapterDiffUtil
import com.mikepenz.fastadapter.listeners.ClickEventHook
import unnamed.InstallItem
import unnamed.ProgressItem
import unnamed.ProgressState
import unnamed.TextItem
import unnamed.showToast

class InstallProgressFragment : BaseFragment(R.layout.fragment_install_progress) {
    private val binding by viewBinding { FragmentInstallProgressBinding.bind(it.requireView()) }
    private val viewModel by activityViewModels<BoxInstallViewModel>()

    /** Lets one list at a time be diffed into the adapter, in the order the lists came. */
    private val diffLock = Mutex()

    /**
     * Adapter used to display install items.
     */
    private val fastAdapter by lazy {
        FastItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    }

    private val itemCallback = object : DiffCallback<IItem<out RecyclerView.ViewHolder>> {
        /**
         * Checks if two install items represent the same item.
         */
        override fun areItemsTheSame(
            oldItem: IItem<out RecyclerView.ViewHolder>,
            newItem: IItem<out RecyclerView.ViewHolder>,
        ): Boolean {
            // Text heading always stays the same.
            if (oldItem is TextItem) return true
            // Progress items are the same while their status matches.
            if (oldItem is ProgressItem && newItem is ProgressItem) {
                // Matching by status means a progress row that changes status counts as a
                // different item, so it is removed and inserted instead of updated in place.
                return oldItem.status == newItem.status
            }
            return false
        }

        /**
         * Checks if two install items have the same content.
         */
        override fun areContentsTheSame(
            oldItem: IItem<out RecyclerView.ViewHolder>,
            newItem: IItem<out RecyclerView.ViewHolder>,
        ): Boolean {
            // The heading content is the same if the text is the same.
            if (oldItem is TextItem && newItem is TextItem) {
                return oldItem.text == newItem.text
            }
            // Progress items compare by what their row shows.
            if (oldItem is ProgressItem && newItem is ProgressItem) {
                return oldItem.title == newItem.title && oldItem.progress == newItem.progress &&
                        oldItem.result == newItem.result
            }
            return false
        }

        override fun getChangePayload(
            oldItem: IItem<out RecyclerView.ViewHolder>,
            oldItemPosition: Int,
            newItem: IItem<out RecyclerView.ViewHolder>,
            newItemPosition: Int,
        ): Any? = 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        observeViewModel()
    }

    /**
     *  Convert List<InstallItem> to List<fastItem>
     */
    private fun toFastItems(list: List<InstallItem>): List<IItem<out RecyclerView.ViewHolder>> {
        // The list index becomes the identifier, so each identifier is unique within one list but
        // the same row can get a new identifier when items are added or removed before it.
        return list.mapIndexed { index: Int, installItem: InstallItem ->
            when (installItem) {
                is InstallItem.Header -> {
                    TextItem().withText(installItem.text).withIdentifier(index)
                }

                is InstallItem.Progress -> {
                    ProgressItem()
                        .withTitle(installItem.title)
                        .withProgress(installItem.progress)
                        .withIdentifier(index)
                }

                is InstallItem.Status -> {
                    ProgressItem()
                        .withTitle(installItem.title)
                        .withResult(installItem.result)
                        .withIdentifier(index)
                }
            }
        }
    }

    /**
     * Sets up the RecyclerView and its click listeners.
     */
    private fun setupRecyclerView() {
        binding.recyclerView.adapter = fastAdapter
        // The layout manager drops a layout pass that meets a stale position while the install
        // rows are replaced.
        binding.recyclerView.layoutManager = WrapContentLayoutManager(requireContext())

        // Handle clicks on the state image of install items.
        fastAdapter.addEventHook(object : ClickEventHook<ProgressItem>() {
            override fun onBind(
                viewHolder: RecyclerView.ViewHolder,
            ): View? = viewHolder.itemView.findViewById(R.id.stateImage)

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<ProgressItem>,
                item: ProgressItem,
            ) {
                // Only failed items show their result text.
                if (item.status != ProgressItem.STATUS_FAILED) return

                // An item without a result shows an empty toast.
                val text = item.result?.msg ?: ""
                showToast(text)
            }
        })
    }

    /**
     *  Observes updates from the ViewModel.
     */
    private fun observeViewModel() {
        viewModel.installItemsData.observe(viewLifecycleOwner) { list ->
            if (list.isEmpty()) return@observe
            viewLifecycleOwner.lifecycleScope.launch {
                diffLock.withLock {
                    runCatching {
                        val fastItems = toFastItems(list)
                        // The diff runs on Dispatchers.Default so long lists do not block the main
                        // thread; only applying the result goes back to Main.
                        val result = withContext(Dispatchers.Default) {
                            FastAdapterDiffUtil.calculateDiff(fastAdapter.itemAdapter, fastItems, itemCallback)
                        }
                        // The view may be gone by the time the diff finishes off the main thread, so a
                        // cancelled coroutine stops here before touching the adapter or binding.
                        if (!isActive) return@runCatching
                        withContext(Dispatchers.Main) {
                            FastAdapterDiffUtil.set(fastAdapter.itemAdapter, result)
                            // Keeps the latest install step in view after each update.
                            binding.recyclerView.layoutManager?.scrollToPosition(fastItems.lastIndex)
                        }
                    }
                }
            }

        }
        viewModel.installResult.observe(viewLifecycleOwner) {
            if (it is ProgressState.Done) {
                showToast(getString(R.string.install_finish))
                // The result only reports success; the activity result is not set at all when
                // installation does not finish.
                val intent = Intent()
                intent.putExtra(resultKey, true)
                requireActivity().setResult(Activity.RESULT_OK, intent)
            }
        }
    }


    companion object {
        /**
         * Key used to store whether installation was successful.
         */
        val resultKey = "Intent_Install_Success"

        /**
         * Shows [InstallProgressFragment] in the fragment container.
         *
         * @param fragmentManager [FragmentManager] used to start the fragment transaction.
         */
        fun show(fragmentManager: FragmentManager) {
            // The fragment replaces the user picker in the container and is not put on the back
            // stack.
            fragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, InstallProgressFragment())
                .commit()
        }

    }
}

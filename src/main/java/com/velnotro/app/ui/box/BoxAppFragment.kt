/*
 * Shows the current user's apps in a four-column grid and reloads it whenever the activity-wide
 * current user changes. A tap asks the view model for the app's permission state: it then either
 * launches the app or asks for the permissions through PermissionX, and a denial offers to launch
 * anyway or ask again. A long press opens the app's info screen. Every completed grid layout
 * schedules a debounced capture of the screen, and an empty list deletes the stored page for the
 * user.
 */
package com.velnotro.app.ui.box

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.app.clone.box.R
import com.velnotro.app.base.BaseFragment
import com.velnotro.app.ui.info.AppInfoActivity
import com.velnotro.app.ui.main.MainViewModel
import com.app.clone.box.databinding.FragmentBoxAppsBinding
import com.velnotro.utils.CaptureUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.BoxAppBean
import unnamed.AppListItem
import unnamed.AppListState
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import unnamed.GridSpacingItemDecoration
import com.permissionx.guolindev.request.ForwardScope
import unnamed.PermissionState
import com.permissionx.guolindev.PermissionX
import unnamed.ActionResult
import unnamed.showToast
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class BoxAppFragment : BaseFragment(R.layout.fragment_box_apps) {
    private val binding: FragmentBoxAppsBinding by viewBinding(FragmentBoxAppsBinding::bind)
    private val appViewModel: BoxAppViewModel by viewModels()
    private val mainViewModel: MainViewModel by activityViewModels()
    private val fastAdapter by lazy { FastItemAdapter<AppListItem>() }

    /**
     * Falls back to 0 while no current user has been published.
     */
    private val userId: Int
        get() = mainViewModel.currentUser.value?.id ?: 0

    /**
     * Set only by the "request again" button and cleared by the next request, so exactly one
     * retried request gets the forward-to-settings dialog.
     */
    private val permissionPending = AtomicBoolean(false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        observeData()
    }

    /**
     * Each capture call takes a new ticket, and only the newest ticket may capture.
     */
    private val captureCounter = AtomicInteger(0)

    private fun capture() {
        // Read before the delay, so the capture is stored under the user who was shown when the
        // layout finished, even if the user changes within the window.
        val currentUserId = userId
        // Tied to the view lifecycle, so a pending capture is cancelled once the view is destroyed
        // and never touches a stale binding.
        viewLifecycleOwner.lifecycleScope.launch {
            val count = captureCounter.incrementAndGet()
            delay(500) // Debounce window
            // Layouts at 0 ms and 200 ms take tickets 1 and 2. At 500 ms the first sees 2 and
            // skips, and at 700 ms the second still sees 2 and captures, so bursts of layouts
            // cause one capture.
            if (captureCounter.get() == count) {
                CaptureUtil.captureView(requireActivity().window, requireActivity().findViewById(android.R.id.content))
                CaptureUtil.captureView(requireActivity().window, binding.root, currentUserId)
            }
        }
    }

    private fun initRecyclerView() {
        val spanCount = 4 // 每行 4 个应用
        binding.recyclerView.layoutManager = object : GridLayoutManager(requireContext(), spanCount) {
            override fun onLayoutCompleted(state: RecyclerView.State?) {
                super.onLayoutCompleted(state)
                // Runs after every layout pass, including item animations and list replacements,
                // so the capture follows the grid's final state.
                capture()
            }
        }
        binding.recyclerView.addItemDecoration(
            GridSpacingItemDecoration(spanCount, 3, true)
        )

        binding.recyclerView.itemAnimator = DefaultItemAnimator()
        binding.recyclerView.adapter = fastAdapter
        // Returning true marks the click as handled. Items without a bean do nothing.
        fastAdapter.onClickListener = { _, _, item, _ ->
            item.appBean?.let(appViewModel::getAllowPermission)
            true
        }
        fastAdapter.onLongClickListener = { _, _, item, _ ->
            item.appBean?.let {
                AppInfoActivity.start(context, it.pkg, it.name, it.userID)
            }
            true
        }
    }

    private fun observeData() {
        // Also fires on first observation with the current value, which starts the initial load.
        mainViewModel.currentUser.observe(viewLifecycleOwner) {
            appViewModel.reloadAppList(it.id)
        }
        // Idle shows the blocking loader. Both outcomes dismiss it and toast the result message.
        appViewModel.state.observe(viewLifecycleOwner) {
            when (it) {
                is ActionResult.Idle -> showLoading()
                is ActionResult.Fail -> {
                    dismissLoading()
                    showToast(it.msg)
                }

                is ActionResult.Success -> {
                    dismissLoading()
                    showToast(it.msg)
                }
            }
        }
        appViewModel.appListLiveData.observe(viewLifecycleOwner) {
            when (it) {
                is AppListState.Loading -> binding.stateView.showLoading()
                is AppListState.Empty -> {
                    binding.stateView.hideLoading()
                    fastAdapter.clear()
                    // An empty list clears the grid and removes any stored capture page for this
                    // user.
                    CaptureUtil.deletePage(userId)
                }

                is AppListState.Loaded -> {
                    binding.stateView.showContent()

                    val adapterItems = mutableListOf<AppListItem>()
                    it.list.forEach { app ->
                        val item = AppListItem(it.list).setAppBean(app)
                        adapterItems.add(item)
                    }
                    // Replaces all adapter contents, which triggers a layout and therefore a
                    // capture.
                    fastAdapter.setNewList(adapterItems)
                }
            }
        }
        appViewModel.permissionLiveData.observe(viewLifecycleOwner) {
            when (it) {
                is PermissionState.Loading -> showLoading()
                is PermissionState.Launch -> {
                    dismissLoading()
                    // The state carries no permissions to ask for, so the app is launched
                    // directly.
                    appViewModel.launchApp(it.appBean)
                }
                is PermissionState.RequestPermission -> {
                    dismissLoading()
                    requestAppPermission(it.appBean, it.permissions)
                }
            }
        }
    }

    private fun requestAppPermission(appBean: BoxAppBean, list: List<String>) {
        val builder = PermissionX.init(this)
            .permissions(list)
        // Consumes the retry flag: a first request never offers settings, and only the retry after
        // "request again" does.
        if (permissionPending.getAndSet(false)) {
            builder.onForwardToSettings { scope, deniedList ->
                showPermissionDenied(scope, deniedList)
            }
        }
        // The original list is passed on so that a retry asks for the same permissions.
        builder.request { allGranted, grantedList, deniedList ->
            onPermissionResult(appBean, list, allGranted, grantedList, deniedList)
        }
    }

    private fun showPermissionDenied(scope: ForwardScope, deniedList: List<String>) {
        val message = getString(R.string.permission_to_setting)
        val positiveText = getString(R.string.done)
        val negativeText = getString(R.string.cancel)
        scope.showForwardToSettingsDialog(deniedList, message, positiveText, negativeText)
    }

    private fun onPermissionResult(
        appBean: BoxAppBean,
        list: List<String>,
        allGranted: Boolean,
        grantedList: List<String>,
        deniedList: List<String>
    ) {
        // The app launches only when every requested permission was granted.
        if (allGranted) {
            appViewModel.launchApp(appBean)
            return
        }

        // On partial or full denial, the user can launch anyway or retry.
        MaterialDialog(requireContext()).show {
            title(R.string.permission_request_denied)
            message(R.string.permission_denied_hint)
            positiveButton(R.string.launch_first) {
                appViewModel.launchApp(appBean)
            }
            negativeButton(R.string.request_again) {
                // Set before the retry so requestAppPermission attaches the settings dialog to
                // that request.
                permissionPending.set(true)
                requestAppPermission(appBean, list)
            }
        }
    }

}

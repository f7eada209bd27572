/*
 * Shows the permissions of the app held by the hosting AppInfoActivity as a grouped list and lets
 * the user change one through a popup menu. On view creation it builds the FastAdapter list, then
 * asks the activity-scoped PermissionViewModel to load permissions for the app's user id and
 * package. It observes the resulting state and switches the state layout between loading, content
 * and empty. Successful items become header and permission rows grouped by group id, and a chosen
 * menu item is sent to changePermission, which reloads the list afterwards. initRecyclerView must
 * run before observeData because setListData writes into the lateinit itemAdapter.
 */
package com.velnotro.app.ui.info.permission

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.clone.box.R
import com.velnotro.app.base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.velnotro.app.bean.PermissionBean
import com.velnotro.app.item.HeaderItem
import com.velnotro.app.item.PermissionItem
import com.velnotro.app.ui.info.AppInfoActivity
import com.app.clone.box.databinding.FragmentAppPermissionBinding
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ModelAdapter

class AppPermissionFragment : BaseFragment(R.layout.fragment_app_permission) {
    private val binding by viewBinding(FragmentAppPermissionBinding::bind)
    private val viewModel by activityViewModels<PermissionViewModel>()
    /**
     * Holds raw models, which are Int group ids and PermissionBean objects, and turns them into
     * rows through convertData.
     */
    private lateinit var itemAdapter: ModelAdapter<Any, IItem<out RecyclerView.ViewHolder>>
    /**
     * The cast throws ClassCastException unless the fragment is hosted by AppInfoActivity.
     */
    private val appBean by lazy { (requireActivity() as AppInfoActivity).appBean }

    /**
     * Hide and show transactions do not fire onResume, so the title is set again here when the
     * fragment becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            getBaseActivity().setToolbarTitle(R.string.permission_manager)
        }
    }

    override fun onResume() {
        super.onResume()
        getBaseActivity().setToolbarTitle(R.string.permission_manager)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        observeData()
    }

    /**
     * Beans become permission rows and Int group ids become headers; any other value falls back to
     * a header built from its hashCode, which is 0 for null.
     */
    private fun convertData(item: Any?): IItem<out RecyclerView.ViewHolder> = when {
        item is PermissionBean -> PermissionItem().withBean(item)
        item is Int -> HeaderItem().withTitle(item)
        else -> HeaderItem().withTitle(item.hashCode())
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initRecyclerView() {
        itemAdapter = ModelAdapter.models(::convertData)
        val fastAdapter = FastAdapter.with(itemAdapter)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = fastAdapter
        // The menu opens, anchored on the name view, only when the clicked row has a tvName view
        // and is a PermissionItem with a non-null bean; the click is reported as consumed in every
        // case.
        fastAdapter.onClickListener = { v, _, item, _ ->
            v?.findViewById<View>(R.id.tvName)?.let { view ->
                if (item is PermissionItem) {
                    item.bean?.let { showMenu(view, it) }
                }
            }
            true
        }
    }

    private fun observeData() {
        // This runs on each onViewCreated, so a recreated view triggers a fresh query, and the
        // observer is tied to viewLifecycleOwner so it is removed with the view.
        viewModel.loadPermission(appBean.userId, appBean.packageName)
        viewModel.permissionLiveData.observe(viewLifecycleOwner) {
            if (it is PermissionState.Loading) {
                binding.stateLayout.showLoading()
            } else if (it is PermissionState.Success) {
                // Only Loading and Success are handled, and a Success with no items shows the
                // empty state.
                if (it.items.isNotEmpty()) {
                    binding.stateLayout.showContent()
                    setListData(it.items)
                } else {
                    binding.stateLayout.showEmpty()
                }
            }
        }
    }

    // Groups permissions by their group id, highest id first, each group preceded by its header
    private fun setListData(list: List<PermissionBean>) {
        val data = mutableListOf<Any>()
        // For beans a(group 1), b(group 3) and c(group 1), the reverse-sorted map is {3=[b], 1=[a,
        // c]}, giving [3, b, 1, a, c]; groupBy keeps the original order inside each group.
        list.groupBy { it.group }.toSortedMap(reverseOrder()).forEach { (k, v) ->
            data.add(k)
            data.addAll(v)
        }
        // Replaces the whole adapter content with the new list.
        itemAdapter.set(data)
    }

    private fun showMenu(view: View, bean: PermissionBean) {
        val menu = PopupMenu(requireContext(), view)
        menu.inflate(R.menu.menu_permission_action)
        menu.setOnMenuItemClickListener { item ->
            viewModel.changePermission(appBean.userId, appBean.packageName, bean.permissionName, item.itemId)
            true
        }
        menu.show()
    }
}

/*
 * Builds the settings page for a single app, shown in the host activity's fragment container. The
 * page has five click items under one title. Three of them open the component, permission or
 * feature screen by hiding every other fragment in the activity's manager and then showing or
 * adding the target. The other two create a launcher shortcut for the app or start an export. The
 * export flow goes from a picker, through the result callback, into the shared view model.
 */
package com.velnotro.app.ui.info

import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.activityViewModels
import com.app.clone.box.R
import com.velnotro.app.ui.box.BoxAppViewModel
import com.velnotro.app.ui.info.component.AppComponentHostFragment
import com.velnotro.app.ui.info.feature.FeatureFragment
import com.velnotro.app.ui.info.permission.AppPermissionFragment
import com.velnotro.app.ui.setting.PreferenceFragment
import com.velnotro.utils.ShortcutUtil
import unnamed.ExportDataContract
import unnamed.SettingClickItem
import unnamed.SettingItem
import unnamed.SettingTitleItem

/**
 * 应用信息配置界面
 * */
class AppInfoPreferenceFragment : PreferenceFragment() {

    /**
     * The cast throws if the host activity is not an AppInfoActivity. Being lazy, it runs on first
     * click, after the fragment is attached, so requireActivity does not throw there.
     */
    private val appInfoActivity by lazy { requireActivity() as AppInfoActivity }
    private val appBean by lazy { appInfoActivity.appBean }
    /**
     * The view model is scoped to the activity, so this fragment shares one instance with the
     * activity and its other fragments.
     */
    private val boxAppViewModel by activityViewModels<BoxAppViewModel>()

    // Exports the app's data once a target uri has been picked
    private val uriPickerLauncher = registerForActivityResult(ExportDataContract()) {
        if (it.uri != null) boxAppViewModel.exportData(it.userId, it.packageName, it.uri)
    }

    /**
     * Being a getter, this builds a new array on every read. The click lambdas capture nothing
     * from that moment and run only when an item is clicked.
     */
    override val pages: Array<SettingItem> get() {
        return arrayOf(
            SettingTitleItem(R.string.app_manager),
            SettingClickItem(R.string.package_manger, R.string.package_manager_hint) {
                requireActivity().supportFragmentManager.run {
                    val ft = beginTransaction()
                    var componentFragment: AppComponentHostFragment? = null
                    // Every other fragment in the manager is hidden. If several
                    // AppComponentHostFragment instances exist, the last one in the list is kept.
                    fragments.forEach {
                        if (it is AppComponentHostFragment) componentFragment = it
                        else ft.hide(it)
                    }
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    // Only the add branch records a back-stack entry. Popping it reverses the
                    // whole transaction, so the fragments hidden here reappear on Back. The show
                    // branch records nothing, so those hides are not undone by popping.
                    if (componentFragment?.isAdded == true) {
                        ft.show(componentFragment!!)
                    } else {
                        // A found but detached instance is reused rather than replaced by a new
                        // one.
                        ft.add(R.id.fragment_container, componentFragment ?: AppComponentHostFragment())
                        ft.addToBackStack(AppComponentHostFragment::class.java.name)
                    }
                    ft.commit()
                }
            },
            SettingClickItem(R.string.permission_manager, R.string.permission_manager_hint) {
                requireActivity().supportFragmentManager.run {
                    val ft = beginTransaction()
                    var appPermissionFragment: AppPermissionFragment? = null
                    // This follows the same pattern as the component screen: keep the last
                    // matching fragment and hide the rest.
                    fragments.forEach {
                        if (it is AppPermissionFragment) appPermissionFragment = it
                        else ft.hide(it)
                    }
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    if (appPermissionFragment?.isAdded == true) {
                        ft.show(appPermissionFragment!!)
                    } else {
                        ft.add(R.id.fragment_container, appPermissionFragment ?: AppPermissionFragment())
                        ft.addToBackStack(AppPermissionFragment::class.java.name)
                    }
                    ft.commit()
                }
            },
            SettingClickItem(R.string.feature_setting, R.string.feature_setting_hint) {
                requireActivity().supportFragmentManager.run {
                    val ft = beginTransaction()
                    var featureFragment: FeatureFragment? = null
                    // This follows the same pattern again, here with FeatureFragment as the
                    // target.
                    fragments.forEach {
                        if (it is FeatureFragment) featureFragment = it
                        else ft.hide(it)
                    }
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    if (featureFragment?.isAdded == true) {
                        ft.show(featureFragment!!)
                    } else {
                        ft.add(R.id.fragment_container, featureFragment ?: FeatureFragment())
                        ft.addToBackStack(FeatureFragment::class.java.name)
                    }
                    ft.commit()
                }
            },
            SettingClickItem(R.string.app_shortcut, R.string.app_shortcut_hint) {
                ShortcutUtil.createShortcut(requireContext(), appBean)
            },
            SettingClickItem(R.string.export_data, R.string.export_data_hint) {
                // The launcher was registered in a field initializer, before the fragment started,
                // so it can be launched here. appBean is the contract's input, and its result
                // arrives in the uriPickerLauncher callback.
                uriPickerLauncher.launch(appBean)
            },
        )
    }
}

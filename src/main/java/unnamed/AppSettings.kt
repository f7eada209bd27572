/*
 * Holds the app's persisted switches and counts in one MMKV store that several processes can open.
 * Each property is delegated to a preference object built with a fixed key, a default and the
 * shared store, so reading or assigning the property goes through that delegate rather than a
 * backing field. Three delegate types are used: MmkvPreference, MmkvObservablePreference and
 * MmkvFlagPreference.
 */
package unnamed

import android.os.Build
import com.tencent.mmkv.MMKV

object AppSettings {

    /**
     * MULTI_PROCESS_MODE lets every process that opens the "f_system_config" store see the others'
     * writes; every property below is bound to this one instance.
     */
    private val mmkv: MMKV = MMKV.mmkvWithID(
        /*mmapID = */ "f_system_config", /*mode = */ MMKV.MULTI_PROCESS_MODE
    )

    /**
     * The key string, not the property name, is what gets stored, so renaming a property keeps its
     * saved value while changing a key leaves the old value behind.
     */
    var hidePath by MmkvPreference(
        key = "_hide_path",
        defaultValue = false,
        mmkv = mmkv,
    )
    var hideRoot by MmkvPreference(
        key = "_hide_root",
        defaultValue = false,
        mmkv = mmkv,
    )
    var hideSim by MmkvPreference(
        key = "_hide_sim",
        defaultValue = false,
        mmkv = mmkv,
    )
    /**
     * Unlike hidePath, hideRoot and hideSim, this switch uses MmkvObservablePreference, as do
     * disableKill, stablePattern, disableNetwork, useHook, virtualUid and overrideOpPackageName.
     */
    var hideVPN by MmkvObservablePreference(
        key = "_hide_vpn",
        defaultValue = false,
        mmkv = mmkv,
    )
    /**
     * The key "_visible_external_app" does not follow the property name, so search by key when
     * tracing stored data.
     */
    var visitExternalApp by MmkvPreference(
        key = "_visible_external_app",
        defaultValue = false,
        mmkv = mmkv,
    )
    var disableKill by MmkvObservablePreference(
        key = "_disable_kill",
        defaultValue = false,
        mmkv = mmkv,
    )
    var stablePattern by MmkvObservablePreference(
        key = "_stable_pattern",
        defaultValue = true,
        mmkv = mmkv,
    )
    var disableNetwork by MmkvObservablePreference(
        key = "_disable_network",
        defaultValue = false,
        mmkv = mmkv,
    )
    /**
     * Integer setting whose default is 3, unlike the boolean switches around it.
     */
    var preloadProcessCount by MmkvPreference(
        key = "_preload_process",
        defaultValue = 3,
        mmkv = mmkv,
    )
    var enableLauncherView by MmkvPreference(
        key = "_enable_launcher_view",
        defaultValue = true,
        mmkv = mmkv,
    )
    var allowSystemInteraction by MmkvPreference(
        key = "_allow_system_interaction",
        defaultValue = true,
        mmkv = mmkv,
    )
    var allowSecurityKeyboard by MmkvPreference(
        key = "_allow_security_keyboard",
        defaultValue = false,
        mmkv = mmkv,
    )

    var backToHome by MmkvPreference(
        key = "_back_to_home",
        defaultValue = false,
        mmkv = mmkv,
    )
    var useHook by MmkvObservablePreference(
        key = "_use_hook",
        defaultValue = false,
        mmkv = mmkv,
    )
    var virtualUid by MmkvObservablePreference(
        key = "_virtual_uid",
        defaultValue = true,
        mmkv = mmkv,
    )
    var overrideOpPackageName by MmkvObservablePreference(
        key = "_override_opPackageName",
        defaultValue = false,
        mmkv = mmkv,
    )

    var preloadApplication by MmkvPreference(
        key = "_preload_application",
        defaultValue = true,
        mmkv = mmkv,
    )

    /**
     * Integer setting whose default is 2; it sits beside the boolean preloadApplication switch.
     */
    var preloadApplicationCount by MmkvPreference(
        key = "_preload_application_count",
        defaultValue = 2,
        mmkv = mmkv,
    )

    /**
     * The only property using MmkvFlagPreference, and its key "_opt_f_rule" does not follow the
     * property name.
     */
    var useOptRule by MmkvFlagPreference(
        key = "_opt_f_rule",
        defaultValue = false,
        mmkv = mmkv,
    )

    var autoForeground by MmkvPreference(
        key = "_auto_foreground",
        defaultValue = false,
        mmkv = mmkv,
    )

    /**
     * The default is the running device's API level, read once when AppSettings is first
     * initialized, so the same build shows different defaults on different devices.
     */
    var lastLevel by MmkvPreference(
        key = "_last_level",
        defaultValue = Build.VERSION.SDK_INT,
        mmkv = mmkv,
    )

    var privateSecurity by MmkvPreference(
        key = "_private_security",
        defaultValue = false,
        mmkv = mmkv,
    )

    var keepAppDataOnAutoUninstall by MmkvPreference(
        key = "_keep_app_data_on_auto_uninstall",
        defaultValue = true,
        mmkv = mmkv,
    )

    var killPackageAndRemoveTask by MmkvPreference(
        key = "_kill_package_and_remove_task",
        defaultValue = true,
        mmkv = mmkv,
    )

}

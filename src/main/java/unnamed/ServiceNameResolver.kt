/*
 * Collects the names of binder services the system reports, and pads that set when the report is
 * thin. getServiceNames first takes what EngineUtils' service manager lists. When that gives fewer
 * than 30 distinct names, it checks each static String constant declared on Context through the
 * same service manager and keeps only names that resolve to a service, then adds a fixed list of
 * names without checking them. All names go into one ArraySet, so a name found by more than one
 * path is held once, and each stage logs through EngineUtils under one tag.
 */
package unnamed

import android.content.Context
import android.util.ArraySet
import java.lang.reflect.Modifier

/**
 * Holds no state: every call queries the service manager again and builds a new set, so nothing is
 * cached between calls.
 */
object ServiceNameResolver {

    /**
     * Returns a new mutable set the caller owns. It holds just the listed names when there are 30
     * or more; otherwise it holds the listed names, any Context constants that resolved and the
     * whole fixed list, with duplicates merged.
     */
    fun getServiceNames(): ArraySet<String> {
        // ArraySet keeps one copy of each string, which lets the three sources below overlap
        // without giving repeated entries.
        val serviceNames = ArraySet<String>()
        // Whatever listServices returns is the baseline; a failure here is not wrapped in
        // runCatching like the check below, so it reaches the caller.
        val listServices = EngineUtils.getServiceManager().listServices()
        serviceNames.addAll(listServices)
        // The size is read after the names go into the set, so it counts distinct names rather
        // than the raw entries returned.
        EngineUtils.log("ServiceManagerCompat", "listServices size: ${serviceNames.size}")

        // The threshold is a plain count of distinct names. For example, 12 listed names run both
        // the Context check and the fixed list, and so do 29, while 30 or more return the listing
        // unchanged.
        if (serviceNames.size < 30) {
            // Both extra sources run inside this branch. The fixed list is added after the Context
            // check however many names that check found, and its names get no getService check, so
            // the result can include names this device does not register. Splitting on the newline
            // gives one entry per line, and because the last name has no trailing newline, no
            // empty entry is made.
            EngineUtils.log("ServiceManagerCompat", "listServices too little...")
            // Probe the service names declared as static String constants on Context
            runCatching {
                // declaredFields covers only fields declared on Context itself, not its
                // superclass. The check below skips instance fields and non-String fields, so
                // every static String constant on Context, service-name constants among them, is
                // tried as a service name.
                Context::class.java.declaredFields.forEach { field ->
                    if (Modifier.isStatic(field.modifiers) && field.type == String::class.java) {
                        // Makes non-public constants readable as well; get(null) works because the
                        // field is static and needs no receiver object.
                        field.isAccessible = true
                        // The whole forEach runs inside runCatching, so an exception from get,
                        // from the String cast or from getService ends the check at that field.
                        // Names added before it stay in the set, and the fixed list below is still
                        // added.
                        val name = field.get(null)
                        // Logs every candidate that is tried, including ones that then do not
                        // resolve.
                        EngineUtils.log("ServiceManagerCompat", "getService: $name")
                        // Only names for which getService returns a non-null result are kept, so
                        // constants that name no registered service drop out here.
                        if (EngineUtils.getServiceManager().getService(name as String) != null) {
                            // The cast in the condition smart-casts name to String, so it can be
                            // added directly; a name the listing already held is ignored by the
                            // set.
                            serviceNames.add(name)
                        }
                    }
                }
            }
            // Fallback list of known system service names
            ("android.security.identity\n" +
                    "suspend_control\n" +
                    "statusbar\n" +
                    "system_update\n" +
                    "android.service.gatekeeper.IGateKeeperService\n" +
                    "statsmanager\n" +
                    "wifiscanner\n" +
                    "dataloader_manager\n" +
                    "resources\n" +
                    "transparency\n" +
                    "media.resource_observer\n" +
                    "wifinl80211\n" +
                    "emergency_affordance\n" +
                    "translation\n" +
                    "media.audio_policy\n" +
                    "file_integrity\n" +
                    "vibrator_manager\n" +
                    "smartspace\n" +
                    "appwidget\n" +
                    "memtrack.proxy\n" +
                    "usagestats\n" +
                    "vpn_management\n" +
                    "batterystats\n" +
                    "activity\n" +
                    "uri_grants\n" +
                    "persistent_data_block\n" +
                    "clipboard\n" +
                    "music_recognition\n" +
                    "app_integrity\n" +
                    "dnsresolver\n" +
                    "oem_lock\n" +
                    "inputflinger\n" +
                    "devicestoragemonitor\n" +
                    "permissionmgr\n" +
                    "device_config\n" +
                    "telecom\n" +
                    "ethernet\n" +
                    "appops\n" +
                    "backup\n" +
                    "app_binding\n" +
                    "testharness\n" +
                    "scheduling_policy\n" +
                    "media.audio_flinger\n" +
                    "android.hardware.identity.IIdentityCredentialStore/default\n" +
                    "dbinfo\n" +
                    "dreams\n" +
                    "webviewupdate\n" +
                    "soundtrigger\n" +
                    "hardware_properties\n" +
                    "carrier_config\n" +
                    "content_suggestions\n" +
                    "sec_key_att_app_id_provider\n" +
                    "texttospeech\n" +
                    "android.hardware.power.IPower/default\n" +
                    "account\n" +
                    "restrictions\n" +
                    "drm.drmManager\n" +
                    "lights\n" +
                    "locale\n" +
                    "logcat\n" +
                    "overlay\n" +
                    "netd_listener\n" +
                    "external_vibrator_service\n" +
                    "procstats\n" +
                    "device_policy\n" +
                    "nearby\n" +
                    "activity_task\n" +
                    "legacy_permission\n" +
                    "people\n" +
                    "pinner\n" +
                    "graphicsstats\n" +
                    "media_communication\n" +
                    "qchook\n" +
                    "android.hardware.camera.provider.ICameraProvider/internal/0\n" +
                    "android.security.apc\n" +
                    "search\n" +
                    "serial\n" +
                    "media.aaudio\n" +
                    "looper_stats\n" +
                    "consumer_ir\n" +
                    "uimode\n" +
                    "media.camera\n" +
                    "app_hibernation\n" +
                    "package\n" +
                    "recovery\n" +
                    "window\n" +
                    "app_prediction\n" +
                    "crossprofileapps\n" +
                    "tethering\n" +
                    "cloudsearch\n" +
                    "network_score\n" +
                    "network_stack\n" +
                    "iphonesubinfo\n" +
                    "bluetooth_manager\n" +
                    "device_state\n" +
                    "cacheinfo\n" +
                    "permission\n" +
                    "android.os.UpdateEngineStableService\n" +
                    "android.security.metrics\n" +
                    "android.system.suspend.ISystemSuspend/default\n" +
                    "econtroller\n" +
                    "android.security.maintenance\n" +
                    "media.player\n" +
                    "media_metrics\n" +
                    "media_resource_monitor\n" +
                    "sensorservice\n" +
                    "SurfaceFlingerAIDL\n" +
                    "attention\n" +
                    "shortcut\n" +
                    "resolver\n" +
                    "location_time_zone_manager\n" +
                    "battery\n" +
                    "android.security.authorization\n" +
                    "android.hardware.drm.IDrmFactory/clearkey\n" +
                    "updatelock\n" +
                    "rollback\n" +
                    "android.hardware.vibrator.IVibrator/default\n" +
                    "incidentcompanion\n" +
                    "media.extractor\n" +
                    "accessibility\n" +
                    "reboot_readiness\n" +
                    "package_native\n" +
                    "gfxinfo\n" +
                    "android.hardware.input.processor.IInputProcessor/default\n" +
                    "lock_settings\n" +
                    "adb\n" +
                    "gpu\n" +
                    "nfc\n" +
                    "rcs\n" +
                    "uce\n" +
                    "usb\n" +
                    "auth\n" +
                    "face\n" +
                    "font\n" +
                    "game\n" +
                    "imms\n" +
                    "ions\n" +
                    "isms\n" +
                    "isub\n" +
                    "mdns\n" +
                    "midi\n" +
                    "netd\n" +
                    "role\n" +
                    "tare\n" +
                    "user\n" +
                    "vold\n" +
                    "wifi\n" +
                    "attestation_verification\n" +
                    "media.metrics\n" +
                    "android.hardware.contexthub.IContextHub/default\n" +
                    "android.hardware.rebootescrow.IRebootEscrow/default\n" +
                    "blob_store\n" +
                    "incident\n" +
                    "alarm\n" +
                    "audio\n" +
                    "input\n" +
                    "ipsec\n" +
                    "mount\n" +
                    "phone\n" +
                    "power\n" +
                    "print\n" +
                    "slice\n" +
                    "stats\n" +
                    "trust\n" +
                    "diskstats\n" +
                    "network_watchlist\n" +
                    "android.security.compat\n" +
                    "secure_element\n" +
                    "media_router\n" +
                    "processinfo\n" +
                    "biometric\n" +
                    "suspend_control_internal\n" +
                    "euicc_card_controller\n" +
                    "thermalservice\n" +
                    "device_identifiers\n" +
                    "contexthub\n" +
                    "connmetrics\n" +
                    "telephony_ims\n" +
                    "SurfaceFlinger\n" +
                    "wallpaper_effects_generation\n" +
                    "time_zone_detector\n" +
                    "otadexopt\n" +
                    "batteryproperties\n" +
                    "powerstats\n" +
                    "dynamic_system\n" +
                    "android.system.keystore2.IKeystoreService/default\n" +
                    "installd\n" +
                    "media_session\n" +
                    "notification\n" +
                    "DockObserver\n" +
                    "sensor_privacy\n" +
                    "deviceidle\n" +
                    "permission_checker\n" +
                    "manager\n" +
                    "statsbootstrap\n" +
                    "storaged_pri\n" +
                    "storagestats\n" +
                    "virtualdevice\n" +
                    "meminfo\n" +
                    "content\n" +
                    "input_method\n" +
                    "jobscheduler\n" +
                    "content_capture\n" +
                    "cpuinfo\n" +
                    "speech_recognition\n" +
                    "textservices\n" +
                    "incremental\n" +
                    "companiondevice\n" +
                    "media_projection\n" +
                    "android.hardware.wifi.supplicant.ISupplicant/default\n" +
                    "sdk_sandbox\n" +
                    "time_detector\n" +
                    "color_display\n" +
                    "platform_compat\n" +
                    "voiceinteraction\n" +
                    "app_search\n" +
                    "simphonebook\n" +
                    "bugreport\n" +
                    "netstats\n" +
                    "wifip2p\n" +
                    "wifirtt\n" +
                    "wifiaware\n" +
                    "android.os.UpdateEngineService\n" +
                    "statscompanion\n" +
                    "settings\n" +
                    "autofill\n" +
                    "ambient_context\n" +
                    "pac_proxy\n" +
                    "wallpaper\n" +
                    "android.security.legacykeystore\n" +
                    "system_server_dumper\n" +
                    "safety_center\n" +
                    "runtime\n" +
                    "media.resource_manager\n" +
                    "performance_hint\n" +
                    "android.frameworks.stats.IStats/default\n" +
                    "launcherapps\n" +
                    "servicediscovery\n" +
                    "display\n" +
                    "network_time_update_service\n" +
                    "storaged\n" +
                    "system_config\n" +
                    "soundtrigger_middleware\n" +
                    "search_ui\n" +
                    "android.hardware.drm.IDrmFactory/widevine\n" +
                    "country_detector\n" +
                    "platform_compat_native\n" +
                    "netpolicy\n" +
                    "textclassification\n" +
                    "location\n" +
                    "android.hardware.usb.IUsb/default\n" +
                    "connectivity\n" +
                    "dropbox\n" +
                    "tracing.proxy\n" +
                    "domain_verification\n" +
                    "media.camera.proxy\n" +
                    "network_management\n" +
                    "binder_calls_stats\n" +
                    "telephony.registry\n" +
                    "vcn_management")
                .split("\n")
                .forEach { serviceNames.add(it) }
        }
        // The set built above is returned directly; this object keeps no reference to it after the
        // call.
        return serviceNames
    }
}

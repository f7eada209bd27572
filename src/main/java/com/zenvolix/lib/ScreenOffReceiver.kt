/*
 * Reacts to the screen turning off according to the process role that FCore reports. In the server
 * process it calls systemReady on HookSettings.packageManager with HookGuard.bypass forced on. In
 * the host process it finishes every activity that the hooked ActivityThread tracks. Other
 * broadcasts, and processes that are neither server nor host, are ignored.
 */
package com.zenvolix.lib

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import unnamed.ActivityThreadHook
import unnamed.FieldReflector
import unnamed.HookGuard
import unnamed.HookSettings
import unnamed.log
import unnamed.recordOf

class ScreenOffReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        if (Intent.ACTION_SCREEN_OFF == intent.action) {
            if (FCore.isServer) {
                log("FCore", "ACTION_SCREEN_OFF by server.")
                val bypass = HookGuard.bypass
                // Saving the earlier value and restoring it afterwards leaves the caller's bypass
                // setting unchanged.
                HookGuard.bypass = true
                HookSettings.packageManager.systemReady()
                HookGuard.bypass = bypass
            } else if (FCore.isHost) {
                try {
                    log("FCore", "ACTION_SCREEN_OFF by host.")
                    val activities = ActivityThreadHook.helper.activityThread
                        .mActivities() ?: return
                    activities.values.forEach {
                        val activity = it.recordOf().activity()
                        activity ?: return@forEach

                        // Calls Activity.finish(int) on the activity through reflection
                        val reflector = FieldReflector.forClass(activity::class.java)
                        reflector.target = reflector.checkTarget(activity)
                        reflector.getMethod("finish", Int::class.java)
                            .invoke(1)
                    }
                } catch (ignored: Throwable) {
                }
            }
        }
    }
}

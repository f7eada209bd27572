/*
 * Keeps virtual apps' notification channels apart per package and user inside the host's one
 * NotificationManager. Before registering with the system, channel and group ids get a user
 * suffix, then the channel object is given back its original ids and stored in a per-package,
 * per-user state. Later, removal re-tags the stored ids to delete the system's copies and cancels
 * the recorded notification ids. The state map is locked on itself and each state's channel map on
 * that map.
 */
package unnamed

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Binder
import android.os.Build
import com.zenvolix.lib.FCore
import com.zenvolix.lib.abs.ISystemService
import com.zenvolix.lib.utils.compat.BuildCompat
import com.zenvolix.mirror.android.app.NotificationChannelContext
import top.niunaijun.blackreflection.BlackReflection

class NotificationChannelManager : ISystemService {

    val notificationManager =
        FCore.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Keyed "packageName-userId", such as "com.a-0"; every access holds its lock.
     */
    private val packageStates = HashMap<String, NotificationChannelState>()

    fun getOrCreateChannelState(packageName: String, userId: Int): NotificationChannelState {
        val key = "$packageName-$userId"
        // getOrPut runs under the lock so concurrent callers for the same key share one state.
        return synchronized(packageStates) { packageStates.getOrPut(key) { NotificationChannelState() } }
    }

    @TargetApi(Build.VERSION_CODES.O)
    fun createChannelForCaller(notificationChannel: NotificationChannel, userId: Int) {

        // A caller whose pid has no process record gets no channel, with no error.
        val pr = ProcessManagerService.get()
            .getProcessRecordByPid(Binder.getCallingPid()) ?: return

        val channelContext =
            BlackReflection.create(NotificationChannelContext::class.java, notificationChannel, false)
        val orgChannelId: String = channelContext.mId()
        // NotificationChannel has no public id setter, so mId is written by reflection; "chat" for
        // user 2 becomes "chat@f-2".
        channelContext._set_mId(tagChannelId(orgChannelId, userId))
        notificationChannel.group = tagGroupId(notificationChannel.group, userId)

        notificationManager.createNotificationChannel(notificationChannel)
        // Must run after creation: the stored state and the caller see the original ids again.
        restoreChannelId(notificationChannel)
        // Strips the group suffix, so "news@f-group-2" becomes "news"; a null group stays null.
        notificationChannel.group = notificationChannel.group?.split("@f-group-")?.get(0)

        val state = getOrCreateChannelState(pr.packageName, userId)
        // Stored under the restored original id, so creating the same id again replaces the
        // earlier entry.
        synchronized(state.channels) { state.channels.put(notificationChannel.id, notificationChannel) }
    }

    @SuppressLint("NewApi")
    fun removePackageChannels(packageName: String, userId: Int) {
        val state = getOrCreateChannelState(packageName, userId)

        if (BuildCompat.isOreo()) {
            state.channelGroups.values.forEach {
                if (it != null) {
                    // Groups are stored with their original ids, so they are tagged again to match
                    // what the system holds.
                    notificationManager.deleteNotificationChannelGroup(tagGroupId(it.id, userId))
                }
            }

            synchronized(state.channels) {
                state.channels.values.forEach {
                    notificationManager.deleteNotificationChannel(tagChannelId(it!!.id, userId))
                }
            }
        }

        // Cancels by the notification ids recorded in this state.
        state.notifiedIds.forEach { notificationManager.cancel(it!!) }

        val key = "$packageName-$userId"
        synchronized(packageStates) {
            // Dropping the state means a later lookup for this package and user starts with an
            // empty one.
            packageStates.remove(key)
        }
    }

    fun tagChannelId(origId: String?, userId: Int): String? {
        origId ?: return origId
        if (origId.contains("@f-")) {
            return origId
        }
        return "$origId@f-$userId"
    }

    fun tagGroupId(origId: String?, userId: Int): String? {
        origId ?: return origId
        if (origId.contains("@f-group-")) {
            return origId
        }
        return "$origId@f-group-$userId"
    }

    fun restoreChannelId(channel: NotificationChannel) {
        val channelContext =
            BlackReflection.create(NotificationChannelContext::class.java, channel, false)

        var orgId: String = channelContext.mId()
        if (orgId.contains("@f-")) {
            orgId = orgId.split("@f-")[0]
        }
        channelContext._set_mId(orgId)
    }


    override fun systemReady() {
        // Touch the linked service so its singleton gets initialized.
        ProcessManagerService.get()
    }

    override fun systemStarted() {

    }

    /**
     * Shared instance held in a mutable static field.
     */
    companion object {
        @JvmField
        var instance = NotificationChannelManager()
    }
}

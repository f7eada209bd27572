/*
 * Handles calls that hosted processes make to the system notification service and answers most of
 * them from per-package, per-user state in NotificationChannelManager instead of forwarding them.
 * Most handlers find the calling package with ProcessManagerService from the binder calling pid,
 * and do nothing when that pid has no process record. Channel and group ids pass through
 * tagChannelId and tagGroupId with the user id before they reach the shared notificationManager.
 * Notification ids are hashed from package, user and app id. Reads and writes of channels,
 * channelGroups and notifiedIds each lock the collection they touch. Toast calls and enablement
 * queries go to getResultAndReplace.
 */
package com.zenvolix.lib.system.proxy

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.os.Binder
import com.zenvolix.lib.system.binder.FInvocationHandler
import com.zenvolix.lib.system.proxy.hook.ProxyMethod
import com.zenvolix.lib.utils.compat.BuildCompat
import com.zenvolix.mirror.android.app.NotificationChannelGroupContext
import com.zenvolix.mirror.android.app.NotificationOContext
import com.zenvolix.mirror.android.content.pm.ParceledListSliceStatic
import java.lang.reflect.Method
import top.niunaijun.blackreflection.BlackReflection
import unnamed.EngineUtils
import unnamed.BaseMethodProxy
import unnamed.ClassNameTarget
import unnamed.HookCallback
import unnamed.MethodProxy
import unnamed.NotificationChannelManager
import unnamed.ProcessManagerService

/**
 * Proxies calls on the system notification service so channels, groups and notifications are kept
 * per package and user in NotificationChannelManager and posted through one shared manager.
 */
@ClassNameTarget("android.app.INotificationManager")
class FINotificationManager : BaseMethodProxy() {

    /**
     * Returns the stored channel whose id is the last argument, looked up in the calling package's
     * state for this user. The result is null when the pid has no process record or the id is not
     * stored, and the system service is not called.
     */
    @ProxyMethod("getNotificationChannel")
    class GetNotificationChannel : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<out Any?>?,
            callBack: HookCallback
        ): Any? {
            // The id is read from the last argument rather than from a fixed index, so any leading
            // arguments do not shift it.
            val channelId = args!![args.size - 1] as String
            val userId = userSpace.userId
            val notificationStore = NotificationChannelManager.instance
            // The map is read under its own lock, the same lock that DeleteNotificationChannel
            // holds while it removes entries.
            return ProcessManagerService.instance
                .getProcessRecordByPid(Binder.getCallingPid())
                ?.run { notificationStore.getOrCreateChannelState(packageName, userId) }
                ?.channels
                ?.run { synchronized(this) { this[channelId] } }

        }
    }

    @ProxyMethod("cancelNotificationWithTag")
    class CancelNotificationWithTag : MethodProxy() {

        /**
         * The tag is at index 2 on isR builds and at index 1 otherwise, and the id always sits
         * right after the tag.
         */
        private val tagIndex
            get() = if (BuildCompat.isR()) 2 else 1
        private val idIndex get() = tagIndex + 1

        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<out Any?>?,
            callBack: HookCallback
        ): Any? {
            // The tag is not used in the id, so tagged and untagged posts with the same id cancel
            // each other.
            val tag = args!![tagIndex] as String?
            val id = args[idIndex] as Int

            val userId = userSpace.userId
            val notificationStore = NotificationChannelManager.instance

            // Calls from a pid with no process record are dropped silently; Unit is returned
            // either way.
            ProcessManagerService.instance.getProcessRecordByPid(Binder.getCallingPid())
                ?.let { process ->
                    val pkg = process.packageName
                    // The posted id is built by string concatenation and then hashCode, so package
                    // "a.b", user 0 and id 5 hash the string "a.b05". EnqueueNotificationWithTag
                    // uses the same formula, so a cancel reaches the matching post.
                    val nid = (pkg + userId + id).hashCode()
                    // The cancel goes to the shared manager under the hashed id, not the app's own
                    // id.
                    notificationStore.notificationManager.cancel(nid)
                    val notifications = notificationStore.getOrCreateChannelState(process.packageName, userId)
                    synchronized(notifications.notifiedIds) {
                        // This keeps notifiedIds in step with what was cancelled.
                        notifications.notifiedIds.remove(nid)
                    }
                }

            return Unit
        }

    }

    @ProxyMethod("enqueueNotificationWithTag")
    class EnqueueNotificationWithTag : MethodProxy() {

        /**
         * Unlike the cancel handler, the tag index here is 2 on every build.
         */
        private val tagIndex get() = 2
        private val idIndex get() = tagIndex + 1

        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<out Any?>?,
            callBack: HookCallback
        ): Any? {

            val tag = args!![tagIndex] as String?
            val id = args[idIndex] as Int

            // The Notification is found by its type rather than by its position in args.
            val notification = FInvocationHandler.getFirstParam(args, Notification::class.java) as Notification

            val userId = userSpace.userId
            val notificationStore = NotificationChannelManager.instance

            ProcessManagerService.instance.getProcessRecordByPid(Binder.getCallingPid())
                ?.let { process ->
                    val pkg = process.packageName
                    // This is the same hash as in CancelNotificationWithTag, so a cancel with the
                    // same package, user and id targets this post.
                    val nid = (pkg + userId + id).hashCode()

                    // On Oreo and later, the caller's Notification object has its channel id and
                    // group key rewritten in place to their tagged forms. Its channel then names
                    // the same system channel that DeleteNotificationChannel deletes by tagged id.
                    if (BuildCompat.isOreo()) {
                        val context = BlackReflection.create(NotificationOContext::class.java, notification, false)
                        // Each field is rewritten only when it is set, and a null channel id or
                        // group key stays null.
                        if (context._check_mChannelId() != null) {
                            val mapping = notificationStore.tagChannelId(context.mChannelId(), userId)
                            context._set_mChannelId(mapping)
                        }
                        if (context._check_mGroupKey() != null) {
                            val mapping = notificationStore.tagGroupId(context.mGroupKey(), userId)
                            context._set_mGroupKey(mapping)
                        }
                    }
                    // The nid is recorded in notifiedIds before notify is called.
                    val notifications = notificationStore.getOrCreateChannelState(process.packageName, userId)
                    synchronized(notifications.notifiedIds) {
                        notifications.notifiedIds.add(nid)
                    }
                    // The post goes out through the shared manager under the hashed id, carrying
                    // the rewritten channel and group.
                    notificationStore.notificationManager.notify(nid, notification)
                }

            return Unit
        }

    }

    /**
     * Registers each channel in the parceled list at index 1 through createChannelForCaller with
     * the caller's user id. A null list inside the slice registers nothing, and 0 is always
     * returned.
     */
    @ProxyMethod("createNotificationChannels")
    class CreateNotificationChannels : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<out Any?>?,
            callBack: HookCallback
        ): Any? {
            EngineUtils.asParceledListSlice(args!![1]).list?.forEach {
                NotificationChannelManager.instance.createChannelForCaller(
                    it as NotificationChannel,
                    userSpace.userId
                )
            }
            return 0
        }
    }

    /**
     * Removes the channel from the caller's stored channels and deletes the system channel only if
     * an entry was removed. A null id, an unknown id, or a pid with no process record changes
     * nothing, and 0 is returned in every case.
     */
    @ProxyMethod("deleteNotificationChannel")
    class DeleteNotificationChannel : MethodProxy() {

        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<out Any?>?,
            callBack: HookCallback
        ): Any? {
            if (args!![1] == null) {
                return 0
            }

            val userId = userSpace.userId
            val channelId = args[1] as String
            val callingPid = Binder.getCallingPid()
            val notificationStore = NotificationChannelManager.instance

            ProcessManagerService.instance
                .getProcessRecordByPid(callingPid)
                ?.let { processRecord ->
                    val notifications = notificationStore.getOrCreateChannelState(processRecord.packageName, userId)
                    synchronized(notifications.channels) {
                        val channel = notifications.channels.remove(channelId)

                        channel?.run {
                            // This channelId shadows the argument and holds the tagged form of the
                            // removed channel's id, which is the name the system knows it by.
                            val channelId = notificationStore.tagChannelId(id, userId)
                            notificationStore.notificationManager.deleteNotificationChannel(channelId)
                        }
                    }
                }

            return 0
        }

    }

    /**
     * For each group, the handler tags its id, registers its channels, creates it on the shared
     * manager, then undoes the tagging on the same object and stores it under the app's id. A null
     * list argument returns 0 at once.
     */
    @ProxyMethod("createNotificationChannelGroups")
    class CreateNotificationChannelGroups : MethodProxy() {

        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<out Any?>?,
            callBack: HookCallback
        ): Any? {

            if (args!![1] == null) {
                return 0
            }

            EngineUtils.asParceledListSlice(args[1]).list.forEach {
                val notificationStore = NotificationChannelManager.instance
                val channelGroup = it as NotificationChannelGroup
                val userId = userSpace.userId
                ProcessManagerService.instance
                    .getProcessRecordByPid(Binder.getCallingPid())
                    ?.let {
                        // The group is changed in place, and it must carry the tagged id when
                        // createNotificationChannelGroup runs.
                        val context = BlackReflection.create(NotificationChannelGroupContext::class.java, channelGroup, false)
                        val groupId: String = context.mId()

                        val mappingGroupId = notificationStore.tagGroupId(groupId, userId)
                        context._set_mId(mappingGroupId)

                        context.mChannels()?.forEach {
                            notificationStore.createChannelForCaller(it, userId)
                        }

                        notificationStore.notificationManager.createNotificationChannelGroup(channelGroup)

                        // After creation, an id containing "@f-group-" keeps only the text before
                        // the first occurrence, and an id without it is set back unchanged. Each
                        // channel is passed to restoreChannelId, so the stored object shows the
                        // app its own ids again.
                        BlackReflection.create(NotificationChannelGroupContext::class.java, channelGroup, false).let {
                            var id: String = it.mId()

                            if (id != null && id.contains("@f-group-")) {
                                id = id.split("@f-group-").toTypedArray()[0]
                            }
                            it._set_mId(id)

                            it.mChannels()?.forEach { channel ->
                                notificationStore.restoreChannelId(channel)

                            }
                        }

                        // Here `it` is the process record from the enclosing let. channelGroup.id
                        // now reads the restored id, so the map key is the app's id, which
                        // DeleteNotificationChannelGroup looks up.
                        notificationStore.getOrCreateChannelState(
                            it.packageName,
                            userId
                        )
                            .let { notifications ->
                                synchronized(notifications.channelGroups) {
                                    notifications.channelGroups[channelGroup.id] = channelGroup
                                }
                            }
                    }
            }

            return 0
        }

    }

    /**
     * Removes the stored group and, only if one was removed, deletes the system group under its
     * tagged id. A null id or a pid with no record returns 0 with nothing changed.
     */
    @ProxyMethod("deleteNotificationChannelGroup")
    class DeleteNotificationChannelGroup : MethodProxy() {

        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<out Any?>?,
            callBack: HookCallback
        ): Any? {
            if (args!![1] == null) {
                return 0
            }

            val userId = userSpace.userId
            val groupId = args[1] as String
            val notificationStore = NotificationChannelManager.instance

            ProcessManagerService.instance.getProcessRecordByPid(Binder.getCallingPid())
                ?.let { pr ->
                    val notifications = notificationStore.getOrCreateChannelState(pr.packageName, userId)
                    synchronized(notifications.channelGroups) {
                        val group = notifications.channelGroups.remove(groupId)
                        group?.run {
                            // Stored groups hold the untagged id, so it is tagged again to name
                            // the system group.
                            val mappingId = notificationStore.tagGroupId(id, userId)
                            notificationStore.notificationManager.deleteNotificationChannelGroup(mappingId)
                        }
                    }
                }

            return 0
        }

    }

    /**
     * Reads groups for userSpace.packageName rather than for the calling pid's record, copying the
     * values under the lock so the returned list is a snapshot.
     */
    @ProxyMethod("getNotificationChannelGroups")
    class GetNotificationChannelGroups : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<out Any?>?,
            callBack: HookCallback
        ): Any? {
            val groups = NotificationChannelManager.instance
                .run { getOrCreateChannelState(userSpace.packageName, userSpace.userId) }
                .channelGroups
                .run { synchronized(this) { ArrayList(values) } }

            // The list-taking constructor is tried first. When it yields null, an empty slice is
            // made, each group is appended and the slice is marked as the last one.
            var list = BlackReflection.create(ParceledListSliceStatic::class.java, null, false)._new(groups)
            if (list == null) {
                list = BlackReflection.create(ParceledListSliceStatic::class.java, null, false)._new()
                groups.forEach {
                    EngineUtils.asParceledListSlice(list).append(it)
                }
                EngineUtils.asParceledListSlice(list).setLastSlice(true)
            }
            return list
        }
    }

    @ProxyMethod("areNotificationsEnabled")
    class AreNotificationsEnabled : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<out Any?>?,
            callBack: HookCallback
        ): Any? {
            return callBack.getResultAndReplace(userSpace, method, args)
        }
    }

    /**
     * Always reports true without calling the service.
     */
    @ProxyMethod("hasPackageBeenManaged")
    class HasPackageBeenManaged : MethodProxy() {

        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<out Any?>?,
            callBack: HookCallback
        ): Any? {
            return true
        }

    }

    /**
     * Builds its answer the same way as GetNotificationChannelGroups, but from the stored channels
     * of userSpace.packageName.
     */
    @ProxyMethod("getNotificationChannels")
    class GetNotificationChannels : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<out Any?>?,
            callBack: HookCallback
        ): Any? {

            val channels = NotificationChannelManager.instance
                .run { getOrCreateChannelState(userSpace.packageName, userSpace.userId) }
                .channels
                .run { synchronized(this) { ArrayList(values) } }

            var list = BlackReflection.create(ParceledListSliceStatic::class.java, null, false)._new(channels)
            if (list == null) {
                list = BlackReflection.create(ParceledListSliceStatic::class.java, null, false)._new()
                channels.forEach {
                    EngineUtils.asParceledListSlice(list).append(it)
                }
                EngineUtils.asParceledListSlice(list).setLastSlice(true)
            }
            return list

        }
    }

    @ProxyMethod("areNotificationsEnabledForPackage")
    class AreNotificationsEnabledForPackage : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<out Any?>?,
            callBack: HookCallback
        ): Any? {
            return callBack.getResultAndReplace(userSpace, method, args)
        }
    }

    @ProxyMethod("enqueueToast")
    class EnqueueToast : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<out Any?>?,
            callBack: HookCallback
        ): Any? {
            return callBack.getResultAndReplace(userSpace, method, args)
        }

    }

    /**
     * Always reports false without calling the service.
     */
    @ProxyMethod("isSystemConditionProviderEnabled")
    class IsSystemConditionProviderEnabled : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<out Any?>?,
            callBack: HookCallback
        ): Any? {
            return false
        }
    }

    @ProxyMethod("enqueueTextToast")
    class EnqueueTextToast : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<out Any?>?,
            callBack: HookCallback
        ): Any? {
            return callBack.getResultAndReplace(userSpace, method, args)
        }

    }

}

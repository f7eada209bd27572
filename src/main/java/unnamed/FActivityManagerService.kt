package unnamed

import android.app.ActivityManager
import android.app.IServiceConnection
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import com.zenvolix.lib.FCore
import com.zenvolix.lib.abs.ISystemService
import com.zenvolix.lib.client.proxy.FManifest
import com.zenvolix.lib.common.AppConfig
import com.zenvolix.lib.common.ProcessRecord
import com.zenvolix.lib.common.am.PendingResultData
import com.zenvolix.lib.common.am.RunningAppProcessInfo
import com.zenvolix.lib.common.am.RunningServiceInfo

/**
 * The engine's activity manager, registered as "activity_manager". A clone's activity is started
 * as a proxy stub of the host in the clone's process slot: the stub's intent carries the clone's
 * intent, its user and the activity record's token. Services are kept in [services].
 */
class FActivityManagerService : IActivityManager.Stub(), ISystemService {

    /** Activity stacks by process slot. */
    private val stacks = HashMap<Int, ActivityStack>()

    val services = ActiveServices()

    private class IntentSenderRecord(val packageName: String?, val uid: Int)

    /** The clones' intent senders by the system's token. */
    private val intentSenders = java.util.WeakHashMap<IBinder, IntentSenderRecord>()

    private fun processes() = ProcessManagerService.getInstance()

    /**
     * A null process name falls back to the package name, the package's default process.
     */
    private fun startProcess(packageName: String, processName: String?, userId: Int): ProcessRecord? =
        processes().startProcessLocked(packageName, processName ?: packageName, userId, -1, Binder.getCallingPid())

    /** The slot's stack, without the records of processes that were killed since. */
    private fun stackOf(fpid: Int): ActivityStack {
        // The map lock is held only for the lookup. The record list has its own lock, taken next.
        val stack = synchronized(stacks) { stacks.getOrPut(fpid) { ActivityStack() } }
        val running = ProcessManager.processList
        // Records are matched to running processes by identity, so a restarted process with the
        // same name does not keep old records.
        synchronized(stack.records) { stack.records.removeAll { record -> running.none { it === record.process } } }
        return stack
    }

    private fun allRecords(): List<ActivityRecord> = synchronized(stacks) {
        // Each stack is copied under its own lock, so callers walk a snapshot and may remove
        // records while doing so.
        stacks.values.flatMap { stack -> synchronized(stack.records) { ArrayList(stack.records) } }
    }

    private fun findRecord(token: IBinder?): ActivityRecord? {
        token ?: return null
        // A token is either the record itself, handed to the stub as EXTRA_TOKEN, or the activity
        // token set later by linkActivityToken.
        return allRecords().firstOrNull { it === token || it.activityToken == token }
    }

    override fun getAppConfig(packageName: String?, processName: String?, userId: Int): AppConfig? {
        packageName ?: return null
        // Starts the process when needed. Null when it could not be started.
        return startProcess(packageName, processName, userId)?.clientConfig
    }

    override fun forceStopPackage(packageName: String?, reason: String?, userId: Int) {
        packageName ?: return
        processes().killProcesses(packageName, userId)
        // Records are marked finished and dropped from their stacks only after the processes are
        // killed.
        allRecords().filter { it.userId == userId && it.info.packageName == packageName }
            .forEach { it.finished = true; it.stack.remove(it) }
    }

    override fun checkPackagePermission(packageName: String?, permissionName: String?, userId: Int): Boolean {
        permissionName ?: return false
        val info = HookSettings.instance().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS, userId)
            ?: return false
        // Both must hold: the clone's package requests the permission and the host itself has it
        // granted.
        return info.requestedPermissions?.contains(permissionName) == true &&
                FCore.context.checkCallingOrSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED
    }

    override fun startActivityForIntent(intent: Intent?, userId: Int) {
        intent ?: return
        // Started with no result target, no request code and no options.
        startActivity(userId, intent, null, null, null, -1, 0, null)
    }

    override fun startActivity(
        userId: Int, intent: Intent?, resolvedType: String?, resultTo: IBinder?, resultWho: String?,
        requestCode: Int, startFlags: Int, options: Bundle?
    ): Int {
        intent ?: return START_INTENT_NOT_RESOLVED
        val info = HookSettings.instance().resolveActivity(intent, 0, resolvedType, userId)?.activityInfo
            ?: return START_INTENT_NOT_RESOLVED
        // An activity the user disabled for this user (app info > components) is not started.
        if (BlackList.instance.isBlack(userId, info.packageName, info.processName, info.name)) return START_CANCELED
        // The process must exist first, because its fpid picks both the stack and the stub.
        val process = startProcess(info.packageName, info.processName, userId) ?: return START_CANCELED

        // The copy is pinned to the resolved activity, so the caller's intent keeps its own
        // component.
        val target = Intent(intent)
        target.component = ComponentName(info.packageName, info.name)
        val stack = stackOf(process.fpid)
        val record = ActivityRecord(stack, target, info, userId, process)
        // A translucent activity gets a translucent stub; an opaque stub would hide the activities
        // beneath it.
        val stubName = if (isTranslucent(info)) {
            FManifest.getProxyTransparentActivity(target, info, process.fpid, record)
        } else {
            FManifest.getProxyActivity(target, info, process.fpid, record)
        }
        record.component = ComponentName(FCore.hostPkg, stubName)
        // The record joins the stack before the stub starts, so the token already resolves when
        // the stub's process asks for it.
        stack.add(record)

        val stub = Intent()
        stub.component = record.component
        stub.putExtra(EXTRA_TARGET_INTENT, target)
        stub.putExtra(EXTRA_USER_ID, userId)
        // The record travels as a binder and comes back as the token that findRecord matches by
        // identity.
        stub.putExtra(EXTRA_TOKEN, record as IBinder)
        // Needed because the activity is started from a context that is not an activity.
        stub.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        FCore.context.startActivity(stub, options)
        // Success means the stub launch was requested, not that the clone's activity is running.
        return START_SUCCESS
    }

    /** Whether the activity's theme is translucent, read from the clone's resources. */
    private fun isTranslucent(info: ActivityInfo): Boolean = runCatching {
        val resources = FCore.context.packageManager.getResourcesForApplication(info.applicationInfo)
        val theme = resources.newTheme()
        theme.applyStyle(info.themeResource, true)
        val values = theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent))
        try {
            values.getBoolean(0, false)
        } finally {
            // A TypedArray must be recycled once it has been read.
            values.recycle()
        }
    }.getOrDefault(false)

    override fun startActivities(
        userId: Int, intents: Array<out Intent>?, resolvedTypes: Array<out String>?,
        resultTo: IBinder?, options: Bundle?
    ): Int {
        intents ?: return START_INTENT_NOT_RESOLVED
        var result = START_SUCCESS
        intents.forEachIndexed { i, intent ->
            val r = startActivity(userId, intent, resolvedTypes?.getOrNull(i), resultTo, null, -1, 0, options)
            // Every intent is tried. The last negative code is returned, and success only when
            // none failed.
            if (r < 0) result = r
        }
        return result
    }

    override fun startBindService(service: Intent?, conn: IServiceConnection?, resolvedType: String?, userId: Int): Intent? {
        service ?: return null
        val info = HookSettings.getInstance().queryService(service, 0, resolvedType, userId)?.serviceInfo ?: return null
        val process = startProcess(info.packageName, info.processName, userId) ?: return null
        val record = services.getOrCreateRecord(info, userId)
        // All changes to a service record happen under its lock, which unbind, start and publish
        // share.
        synchronized(record.lock) {
            // With no thread attached to the process yet, nothing is bound and null is returned.
            val thread = process.fActivityThread ?: return null
            if (!record.started) {
                record.started = thread.attachService(record, info, service)
            }
            if (record.binder == null) {
                // Only the first bind asks the thread for a binder; later binds reuse it.
                record.binder = thread.bindService(record, service)
            }
            record.bound = true
            // Each connection is told once, so a repeat bind with the same connection is not
            // reported again.
            if (conn != null && conn !in record.connections) {
                record.connections.add(conn)
                // The binder may still be null here. publishService later reports the real one to
                // every connection.
                conn.connected(record.componentName, record.binder, false)
            }
        }
        return service
    }

    override fun unbindService(conn: IServiceConnection?, userId: Int) {
        conn ?: return
        services.allRecords().forEach { record ->
            synchronized(record.lock) {
                /**
                 * A service counts as unbound only when its last connection goes.
                 */
                if (record.connections.remove(conn) && record.connections.isEmpty()) {
                    record.bound = false
                }
            }
        }
    }

    override fun startService(service: Intent?, resolvedType: String?, userId: Int): ComponentName? {
        service ?: return null
        val info = HookSettings.getInstance().queryService(service, 0, resolvedType, userId)?.serviceInfo ?: return null
        // A service the user disabled for this user (app info > components) is not started.
        if (BlackList.instance.isBlack(userId, info.packageName, info.processName, info.name)) return null
        val process = startProcess(info.packageName, info.processName, userId) ?: return null
        val record = services.getOrCreateRecord(info, userId)
        synchronized(record.lock) {
            val thread = process.fActivityThread ?: return null
            if (!record.started) {
                record.started = thread.attachService(record, info, service)
            }
            // Delivered on every start, including to a service that is already running.
            thread.scheduleService(record, service)
        }
        return record.componentName
    }

    override fun stopService(service: Intent?, resolvedType: String?, userId: Int): Int {
        service ?: return 0
        return services.stopService(service, resolvedType, userId)
    }

    override fun publishService(component: ComponentName?, binder: IBinder?, userId: Int, trimMemoryLevel: Int) {
        component ?: return
        services.allRecords().firstOrNull { it.componentName == component && it.userId == userId }?.let { record ->
            synchronized(record.lock) {
                record.binder = binder
                /**
                 * A failing connection, such as one whose process died, does not stop the others
                 * from being told.
                 */
                record.connections.forEach { runCatching { it.connected(component, binder, false) } }
            }
        }
    }

    override fun peekService(service: Intent?, resolvedType: String?, userId: Int): IBinder? {
        service ?: return null
        val info = HookSettings.getInstance().queryService(service, 0, resolvedType, userId)?.serviceInfo ?: return null
        return services.findRecord(info, userId)?.binder
    }

    override fun setProcessForeground(token: IBinder?, isForeground: Boolean, userId: Int): Int = 0

    override fun getUidForToken(token: IBinder?, userId: Int): Int =
        findRecord(token)?.process?.fuid ?: synchronized(intentSenders) { intentSenders[token]?.uid } ?: -1

    override fun getCallingPackageName(token: IBinder?, userId: Int): String? =
        findRecord(token)?.info?.packageName ?: synchronized(intentSenders) { intentSenders[token]?.packageName }

    override fun getAppNameForToken(token: IBinder?, userId: Int): String? =
        findRecord(token)?.process?.processName

    override fun getActivityForToken(token: IBinder?, userId: Int): ComponentName? =
        findRecord(token)?.intent?.component

    override fun getRunningAppProcess(processName: String?, userId: Int): RunningAppProcessInfo {
        val result = RunningAppProcessInfo()
        processes().getProcessList(processName, userId)?.forEach { record ->
            result.mAppProcessInfoList!!.add(
                ActivityManager.RunningAppProcessInfo(record.processName, record.pid, arrayOf(record.packageName))
            )
        }
        return result
    }

    override fun getRunningService(processName: String?, userId: Int): RunningServiceInfo {
        val result = RunningServiceInfo()
        services.allRecords().filter { it.serviceInfo?.packageName == processName && it.userId == userId && it.started }.forEach { record ->
            result.mRunningServiceInfoList!!.add(ActivityManager.RunningServiceInfo().apply {
                service = record.componentName
                process = record.serviceInfo?.processName
                started = record.started
            })
        }
        return result
    }

    override fun getRunningTasks(maxNum: Int, processName: String?, userId: Int): List<ActivityManager.RunningTaskInfo> {
        // Each record is reported as a task of one activity, and at most maxNum are returned.
        return allRecords().filter { it.userId == userId && it.process.processName == processName }
            .take(maxNum).map { record ->
                ActivityManager.RunningTaskInfo().apply {
                    baseActivity = record.intent.component
                    topActivity = record.intent.component
                    numActivities = 1
                }
            }
    }

    override fun resolveIntent(intent: Intent?, resolvedType: String?, userId: Int): Intent? {
        intent ?: return null
        val info = HookSettings.instance().resolveIntent(intent, 0, resolvedType, userId) ?: return null
        // An activity match wins over a service match. Null when the intent resolves to neither.
        val component = info.activityInfo?.let { ComponentName(it.packageName, it.name) }
            ?: info.serviceInfo?.let { ComponentName(it.packageName, it.name) }
            ?: return null
        return Intent(intent).setComponent(component)
    }

    override fun resolveComponent(service: ComponentName?, userId: Int): ComponentName? {
        service ?: return null
        // A bare intent carrying only the component, so resolution goes by the component alone.
        return resolveIntent(Intent().setComponent(service), null, userId)?.component
    }

    override fun finishActivity(token: IBinder?) {
        findRecord(token)?.let { it.finished = true; it.stack.remove(it) }
    }

    override fun activityResumed(token: IBinder?) {
        findRecord(token)?.let { record ->
            synchronized(record.stack.records) {
                record.stack.records.remove(record)
                record.stack.records.add(record)
            }
        }
    }

    override fun activityIdle(token: IBinder?) {
    }

    override fun setActivityStopped(token: IBinder?, userId: Int) {
    }

    /**
     * Binds a clone's intent sender to its sender: the wire's resolvedType, asFresh and flags slots
     * carry the sender's package, the sender type and the sender's uid (FIActivityManager).
     */
    override fun sendIntentsToActivity(token: IBinder?, packageName: String?, type: Int, intents: Array<out Intent>?, uid: Int, userId: Int) {
        token ?: return
        // Weak keys: an entry goes away once the system's token is no longer referenced elsewhere.
        synchronized(intentSenders) { intentSenders[token] = IntentSenderRecord(packageName, uid) }
    }

    override fun sendActivityResult(who: Intent?, how: PendingResultData?, userId: Int) {
    }

    override fun acquireProvider(providerInfo: ProviderInfo?): IBinder? {
        providerInfo ?: return null
        // The calling process's pid decides which user the provider is started for.
        val userId = processes().getUserIdByPid(Binder.getCallingPid())
        val process = startProcess(providerInfo.packageName, providerInfo.processName, userId) ?: return null
        return process.fActivityThread?.getProvider(providerInfo)
    }

    override fun releaseProvider(providerToken: IBinder?) {
    }

    override fun publishResult(data: PendingResultData?) {
    }

    override fun linkActivityToken(userId: Int, stubToken: IBinder?, activityToken: IBinder?) {
        findRecord(stubToken)?.activityToken = activityToken
    }

    override fun killPackage(packageName: String?) {
        packageName ?: return
        processes().killPackage(packageName)
        // Unlike forceStopPackage, this finishes the package's activities for every user.
        allRecords().filter { it.info.packageName == packageName }.forEach { it.finished = true; it.stack.remove(it) }
    }

    override fun killApplicationProcess(processName: String?, userId: Int) {
        // Matched by process name and user, and every record of that process is finished.
        allRecords().filter { it.userId == userId && it.process.processName == processName }.forEach {
            it.process.kill()
            it.finished = true
            it.stack.remove(it)
        }
    }

    /** On the server the service itself; elsewhere the binder registered as "activity_manager". */
    fun activityManager(): IActivityManager {
        // The server answers directly instead of making a binder round trip to itself.
        if (FCore.isServer) return this
        return asInterface(FCore.get().getService(NAME))
            ?: throw IllegalStateException("$NAME is not available")
    }

    override fun systemReady() {
    }

    override fun systemStarted() {
    }

    companion object {
        const val NAME = "activity_manager"
        const val EXTRA_TARGET_INTENT = "_f_target_intent_"
        const val EXTRA_USER_ID = "_f_user_id_"
        const val EXTRA_TOKEN = "_f_token_"

        const val START_SUCCESS = 0
        const val START_INTENT_NOT_RESOLVED = -92
        const val START_CANCELED = -96

        private var sInstance: FActivityManagerService? = null

        @JvmStatic
        val instance: FActivityManagerService
            /**
             * Created on first use under the class lock. After reset, the next call builds a new
             * one.
             */
            @Synchronized get() = sInstance ?: FActivityManagerService().also { sInstance = it }

        /** Drops the instance of an earlier start, so the next [instance] is a new service. */
        @JvmStatic
        @Synchronized
        fun reset() {
            sInstance = null
        }
    }
}

/** The engine activity manager, under the names FActivityCommon and StartServiceAsync use. */
object ActivityManagerProvider {
    @JvmStatic
    val instance: ActivityManagerProvider
        get() = this

    fun get(): IActivityManager = FActivityManagerService.instance.activityManager()
}

/** The same accessor under the name FIAutoFillManager uses. */
typealias ActivityManagerSingleton = ActivityManagerProvider

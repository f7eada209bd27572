/*
 * Runs the process manager that places apps into numbered proxy subprocesses of the host, starts
 * each one through the proxy's content provider and tracks the results in ProcessManager. Each
 * record is filed under an fuid of userId * 100000 + appId % 100000 in a map from process name to
 * record, and a flat list holds every record for lookups by pid. Starts flow from
 * startProcessIfNeeded into startProcessLocked, which picks a slot with findFreePid and then calls
 * initProcess; the binder returned by the proxy's "_init_" call becomes the record's activity
 * thread. Registered monitors hear of each start, and most mutations run under `lock`. The
 * companion gives one service per process: a local object on the server side, a binder proxy
 * elsewhere.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Process
import android.os.RemoteException
import com.zenvolix.lib.FCore
import com.zenvolix.lib.abs.ISystemService
import com.zenvolix.lib.client.proxy.FManifest
import com.zenvolix.lib.common.ProcessRecord
import com.zenvolix.lib.utils.compat.BuildCompat
import com.zenvolix.mirror.android.app.ApplicationThreadNativeStatic
import com.zenvolix.mirror.android.app.IApplicationThreadOreoStubStatic
import top.niunaijun.blackreflection.BlackReflection
import java.io.File
import java.util.HashMap

class ProcessManagerService : IFProcessManagerService.Stub(), ISystemService {

    /**
     * Keyed by the client binder, so a client registers at most once; guarded by its own monitor
     * rather than `lock`.
     */
    private val monitors = HashMap<IBinder, IProcessMonitor>()
    /**
     * Serializes starting and killing, so two callers cannot claim the same slot or build the same
     * record twice.
     */
    private val lock = Any()
    /**
     * Warms a proxy slot before it is needed: the query makes the system bring up the provider's
     * process, then the "_pre_init_" call runs there. All failures are swallowed, and if
     * FCore.context throws it returns at once.
     */
    private fun preInit(authority: String) {
        val context = try {
            FCore.context
        } catch (e: Throwable) {
            e.printStackTrace()
            return
        }
        try {
            val uri = Uri.parse("content://$authority")

            FCore.context.contentResolver.query(uri, null, null, null, null, null)?.also {
                it.close()
            }
            context.contentResolver.call(uri, "_pre_init_", null, null)
        } catch (e: Throwable) {
        }
    }

    /**
     * Set only once systemStarted has finished warming; until then startProcessLocked does not
     * warm the next slot.
     */
    private var preloadDone = false

    private fun startFUid(packageName: String?, userId: Int): Int {
        // Worked example: userId 2 and appId 10057 give 2 * 100000 + 10057 = 210057. The modulo
        // keeps the app part below PACKAGE_ID, so users never overlap.
        return userId * PACKAGE_ID + HookSettings.instance().getAppId(packageName) % PACKAGE_ID
    }

    override fun systemStarted() {
        // Runs asynchronously, so systemStarted returns without waiting for any preloading.
        doAsync {
            log("FProcessManager", "wait " + FCore.processName)
            val preload = AppSettings.preloadApplication

            // number of proxy processes already used by preloaded applications
            var preloaded = 0
            if (preload) {
                // The whole loop sits in one runCatching, so a failing preload stops the rest,
                // while `preloaded` keeps the count reached so far.
                runCatching {
                    PreloadTask.get(AppSettings.preloadApplicationCount).forEach {
                        log("FProcessManager", "Preload Application: ${it.first}")
                        AppManagerService.get().preloadApplication(it.first, null, it.second)
                        log("FProcessManager", "Preload Application: ${it.first} done.")
                        preloaded++
                    }
                }
            }

            for (i in 0 until AppSettings.preloadProcessCount) {
                // Warms the slots after those taken by preloaded apps: with 2 preloaded and a
                // count of 3, slots 2, 3 and 4 are warmed.
                val fpid = i + preloaded
                val authority = FManifest.getProxyAuthorities(fpid)
                preInit(authority)
                log("FProcessManager", "Preload Process: $fpid")
            }
            preloadDone = true
        }
    }

    override fun unregisterMonitor(binder: IBinder?) {
        // A null or unknown binder has no effect.
        binder ?: return
        synchronized(monitors) {
            monitors.remove(binder)
        }
    }

    override fun registerMonitor(binder: IBinder?) {
        binder ?: return
        synchronized(monitors) {
            // A second registration of the same binder is ignored.
            if (!monitors.containsKey(binder)) {
                monitors[binder] = IProcessMonitor.Stub.asInterface(binder)
                // When the client process dies, its monitor is dropped, so startProcessLocked
                // never calls a dead monitor.
                binder.linkToDeath(object : IBinder.DeathRecipient {
                    override fun binderDied() {
                        binder.unlinkToDeath(this, 0)
                        unregisterMonitor(binder)
                    }
                }, 0)
                return
            }
        }
    }

    override fun getProcessRecord(packageName: String?, processName: String, userId: Int): ProcessRecord? {
        // Returns null when the package and user have no map or the map has no entry under that
        // process name.
        val fuid = startFUid(packageName, userId)
        val processMap = ProcessManager.getProcessMap(fuid) ?: return null
        return processMap[processName]
    }

    override fun startProcessIfNeeded(packageName: String?, processName: String, userId: Int) {
        synchronized(lock) {
            val callingUid = Binder.getCallingUid()
            val callingPid = Binder.getCallingPid()
            // Only a caller that is not already a tracked record causes a start.
            val record = getProcessRecordByPid(callingPid)
            if (record == null) {
                val am = FCore.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val runningAppProcesses = am.runningAppProcesses
                var callingPName: String? = null
                for (process in runningAppProcesses) {
                    if (process.pid == callingPid) {
                        callingPName = process.processName
                        break
                    }
                }
                // The caller's own process name gives its slot, so an untracked proxy process
                // reuses its slot; any other caller gets -1, and startProcessLocked then picks a
                // free slot.
                val fpid = parsePidFromProcessName(callingPName)
                startProcessLocked(packageName, processName, userId, fpid, callingPid)
            } else {
                // no need start
            }
        }
    }

    override fun getProcessRecordByPid(pid: Int): ProcessRecord? {
        // Linear scan that returns the first record with that pid.
        val processList = ProcessManager.instance().processList
        for (process in processList) {
            if (process.pid == pid) return process
        }
        return null
    }

    override fun killProcesses(packageName: String?, userId: Int) {
        synchronized(lock) {
            // Kills every process of the package for one user, removes each from the global list
            // and finally drops the user's map.
            val fuid = startFUid(packageName, userId)
            val processMap = ProcessManager.getProcessMap(fuid)
            if (processMap != null) {
                for ((_, value) in processMap) {
                    value.kill()
                    ProcessManager.instance().removeProcess(value)
                }
                ProcessManager.removeProcessMap(fuid)
            }
        }
    }

    /**
     * Returns null when the app is unknown to HookSettings, when PackageBlocker rejects it, or
     * when initProcess fails, and throws when no slot is free.
     */
    override fun startProcessLocked(packageName: String?, processName: String, userId: Int, fpid: Int, callingPid: Int): ProcessRecord? {
        var mfpid = fpid
        val application = HookSettings.instance().getApplicationInfo(packageName, 0, userId) ?: return null
        val fuid = startFUid(packageName, userId)
        log("FProcessManager", "startProcessLocked packageName: $packageName, processName: $processName, userId: $userId, fuid: $fuid  === ${FCore.processName.hashCode()}")
        if (PackageBlocker.check(userId, packageName, processName)) {
            return null
        }

        // This broadcast goes out on every start that passes the checks, before the lock is taken.
        val intent = Intent()
        intent.action = "sc.ACTION_START_FOREGROUND"
        FCore.context.sendBroadcast(intent)

        synchronized(lock) {
            var processMap = ProcessManager.getProcessMap(fuid)
            if (processMap == null) processMap = HashMap<String, ProcessRecord>()
            // -1 means no slot was given. An existing record is reused once its initLock opens and
            // it has an activity thread; otherwise a free slot is chosen and the old entry is
            // replaced below.
            if (mfpid == -1) {
                val processRecord = processMap[processName]
                if (processRecord != null) {
                    processRecord.initLock.block()
                    if (processRecord.fActivityThread != null) {
                        return processRecord
                    }
                    // FPid failed to start
                }
                mfpid = findFreePid()
                log("FProcessManager", "init fUid = $fuid, fPid = $mfpid")
            }
            if (mfpid == -1) {
                throw RuntimeException("No processes available")
            }

            // Warms slot fpid + 1 in the background, so a following start finds its process
            // already up.
            if (preloadDone) {
                doAsync {
                    val fpid = mfpid
                    val authority = FManifest.getProxyAuthorities(fpid + 1)
                    preInit(authority)
                }
            }

            val processRecord = ProcessRecord(application, processName)
            processRecord.uid = Process.myUid()
            processRecord.fpid = mfpid
            processRecord.fuid = fuid
            val record = getProcessRecordByPid(callingPid)
            // The caller's appId, taken from its fuid with the user part removed (210057 gives
            // 10057), or the started package's own appId when the caller is not a record.
            processRecord.callingFUid = if (record == null) HookSettings.instance().getAppId(packageName) else record.fuid % PACKAGE_ID
            processRecord.userId = userId
            // The record is visible to unlocked readers such as getProcessRecord before init
            // finishes; a caller in this method that finds it waits on initLock.
            processMap[processName] = processRecord

            ProcessManager.instance().addProcess(processRecord)
            ProcessManager.putProcessMap(fuid, processMap)

            val start = System.currentTimeMillis()
            // On failure the record is taken out of both the per-fuid map and the global list, and
            // no record is returned.
            if (!initProcess(processRecord)) {
                processMap.remove(processName)
                ProcessManager.instance().removeProcess(processRecord)
                return null
            }else {
                // Looks up the pid again by the slot's process name after a successful init; -1 if
                // that process is not listed.
                processRecord.pid = getPidByProcessName(FCore.context, FManifest.getProcessName(processRecord.fpid))
            }

            synchronized(monitors) {
                // Each monitor is called inside its own runCatching, so one failing monitor does
                // not keep the others from being told.
                for (monitor in monitors.values) {
                    runCatching {
                        monitor.processStarted(processRecord.packageName, processRecord.processName, processRecord.userId)
                    }
                }
            }

            log("FProcessManager", "startProcessLocked: $packageName:$processName ${System.currentTimeMillis() - start}ms")
            return processRecord
        }
    }

    fun findFreePid(): Int {
        val am = FCore.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val runningAppProcesses = am.runningAppProcesses
        val freeFPids = mutableSetOf<Int>()

        // Every running host process whose name parses to a slot is asked "_check_"; only slots
        // whose provider replies with "_init_" true are collected as taken.
        for (process in runningAppProcesses) {
            val fpid = parsePidFromProcessName(process.processName)
            if (fpid != -1) {
                val authority = FManifest.getProxyAuthorities(fpid)
                val context = try {
                    FCore.context
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
                val bundle = if (context == null) null else try {
                    val uri = Uri.parse("content://$authority")
                    FCore.context.contentResolver.query(uri, null, null, null, null, null)?.also {
                        it.close()
                    }
                    context.contentResolver.call(uri, "_check_", null, null)
                } catch (e: Throwable) {
                    null
                }
                if (bundle != null && bundle.getBoolean("_init_", false)) {
                    freeFPids.add(fpid)
                }
            }
        }
        // Returns the lowest slot number below FREE_COUNT whose provider did not answer "_init_" as
        // true; -1 when all are taken.
        for (i in 0 until FManifest.FREE_COUNT) {
            // A slot with no running process is never collected, so it counts as free: with slots
            // 0 and 2 taken and FREE_COUNT 5, this returns 1.
            if (i !in freeFPids) {
                return i
            }
        }
        return -1
    }

    /**
     * Succeeds only when the proxy's "_init_" call, sent with the record's client config, returns
     * a live "_client_" binder. On failure it returns false without opening initLock.
     */
    fun initProcess(processRecord: ProcessRecord): Boolean {
        log("FProcessManager", "initProcess: ${processRecord.processName}")
        val start = System.currentTimeMillis()
        val clientConfig = processRecord.clientConfig

        val bundle = Bundle()
        bundle.putParcelable("_client_config_", clientConfig)

        val authority = processRecord.providerAuthority
        val context = try {
            FCore.context
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
        val providerCall = if (context == null) null else try {
            val uri = Uri.parse("content://$authority")
            // The query makes sure the provider's process is running before the call.
            FCore.context.contentResolver.query(uri, null, null, null, null, null)?.also {
                it.close()
            }
            context.contentResolver.call(uri, "_init_", null, bundle)
        } catch (e: Throwable) {
            null
        }
        val providerBinder = providerCall?.getBinder("_client_")
        if (providerBinder != null && providerBinder.isBinderAlive) {
            log("FProcessManager", "ProviderCall.call: ${System.currentTimeMillis() - start}ms")
            processRecord.pid = getPidByProcessName(FCore.context, FManifest.getProcessName(processRecord.fpid))

            // Uses the object directly when the binder lives in this process, otherwise wraps it
            // in a proxy.
            val activityThread = providerBinder.queryLocalInterface("com.zenvolix.lib.system.server.IFActivityThread")
                    as? FActivityThread ?: FActivityThread.Stub.asInterface(providerBinder)
            try {
                // When the proxy process dies, its record leaves the global list; its entry in the
                // per-fuid map stays.
                providerBinder.linkToDeath(object : IBinder.DeathRecipient {
                    override fun binderDied() {
                        providerBinder.unlinkToDeath(this, 0)
                        ProcessManager.instance().removeProcess(processRecord)
                    }
                }, 0)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }

            processRecord.fActivityThread = activityThread
            try {
                val fAppThread = activityThread.appThread
                // Wraps the proxy's app thread in the platform's application-thread interface,
                // using the Oreo-and-later stub class or the older native class through a
                // reflection helper.
                processRecord.appThread = if (BuildCompat.isOreo()) {
                    BlackReflection.create(IApplicationThreadOreoStubStatic::class.java, null, false)
                        .asInterface(fAppThread)
                } else {
                    BlackReflection.create(ApplicationThreadNativeStatic::class.java, null, false)
                        .asInterface(fAppThread)
                }
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            // Wakes any startProcessLocked callers waiting on this record.
            processRecord.initLock.open()
            return true
        }
        return false
    }

    override fun getProcessList(packageName: String?, userId: Int): List<ProcessRecord>? {
        // Never returns null: an unknown package or user gives an empty list, and a known one
        // gives a copy of its records.
        val processMap = ProcessManager.getProcessMap(startFUid(packageName, userId)) ?: return ArrayList<ProcessRecord>()
        return ArrayList(processMap.values)
    }

    override fun killPackage(packageName: String?) {
        synchronized(lock) {
            val processList = ProcessManager.instance().processList
            // Records are removed from this copy while the live list is iterated, and the copy
            // then replaces the list.
            val ps = java.util.ArrayList(processList)
            val appId = HookSettings.instance().getAppId(packageName)
            for (ri in processList) {
                // Matches on appId alone, so the package's processes are killed for every user.
                if (appId == ri.fuid % PACKAGE_ID) {
                    ProcessManager.removeProcessMap(ri.fuid)
                    ps.remove(ri)
                    ri.kill()
                }
            }
            ProcessManager.instance().setProcessList(ps)
        }
    }

    override fun getUserIdByPid(pid: Int): Int {
        // An unknown pid maps to user 0.
        val record = getProcessRecordByPid(pid) ?: return 0
        return record.userId
    }

    override fun killAllProcesses() {
        // Kills tracked records first, then sweeps slot processes both before and inside the lock,
        // and then clears every map, the list and the cache.
        ProcessManager.instance().processList.forEach { it.kill() }
        killHostSubProcesses()
        synchronized(lock) {
            killHostSubProcesses()

            synchronized(ProcessManager.allProcesses) {
                ProcessManager.processMaps.clearAll()
                ProcessManager.allProcesses.clear()
            }
            ProcessManager.processCache.clearAll()
        }
    }

    override fun getCallingProcessName(): String {
        val record = getProcessRecordByPid(Binder.getCallingPid()) ?: return ""
        return record.processName
    }

    override fun systemReady() {
        // Empties the cache directory and removes it at the end.
        ProcessManager.processCache.clearAll()
        val cacheDir = PathProvider.getDirectory()
        var isSymlink = false
        if (cacheDir.isDirectory) {
            try {
                var resolved: File
                if (cacheDir.parent == null) {
                    resolved = cacheDir
                } else {
                    val canonDir = cacheDir.parentFile!!.canonicalFile
                    resolved = File(canonDir, cacheDir.name)
                }
                // Only the last path part is checked for being a link: the parent is resolved
                // first, and the result is compared with the fully resolved path. If an exception
                // occurs, the directory is treated as not a link.
                isSymlink = resolved.canonicalFile != resolved.absoluteFile
            } catch (e: Exception) {
            }
            // A linked cache directory keeps its contents; the final delete then removes only the
            // link.
            if (!isSymlink) {
                val fileList = cacheDir.list()
                if (fileList != null) {
                    for (child in fileList) {
                        val file = File(cacheDir, child)
                        var childIsSymlink = false
                        if (file.isDirectory()) {
                            try {
                                var resolved: File
                                if (file.parent == null) {
                                    resolved = file
                                } else {
                                    val canonDir = file.parentFile!!.canonicalFile
                                    resolved = File(canonDir, file.name)
                                }
                                childIsSymlink = resolved.canonicalFile != resolved.absoluteFile
                            } catch (e: Exception) {
                                childIsSymlink = false
                            }
                            // A child directory that is not a link has its entries deleted first,
                            // so the delete below can remove it; a linked child loses only the
                            // link.
                            if (!childIsSymlink) {
                                val children = file.list()
                                if (children != null) {
                                    for (name in children) {
                                        FileDeleter.delete(File(file, name))
                                    }
                                }
                            }
                        }
                        file.delete()
                    }
                }
            }
        }
        cacheDir.delete()
    }

    fun parsePidFromProcessName(processName: String?): Int {
        processName ?: return -1
        // Slot processes are named "<hostPkg>:sc<n>", so "<hostPkg>:sc3" gives 3, while
        // "<hostPkg>" or "<hostPkg>:sc" with no digits gives -1.
        val processPrefix = "${FCore.hostPkg}:sc"
        if (processPrefix !in processName) return -1
        return try {
            processName.substring(processPrefix.length).toInt()
        } catch (e: NumberFormatException) {
            -1
        }
    }

    fun killHostSubProcesses() {
        // Every running process whose name parses to a slot is killed. The list is read again on
        // each of ten passes, so processes that show up in a later list are killed too.
        repeat(10) {
            val am = FCore.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            am.runningAppProcesses.forEach {
                val fpid = parsePidFromProcessName(it.processName)
                if (fpid != -1) {
                    Process.killProcess(it.pid)
                }
            }
        }
    }

    companion object {
        private const val PACKAGE_ID = 100000

        /**
         * Cached service, rebuilt by getInstance when missing or when its binder no longer answers
         * a ping.
         */
        private var sInstance: IFProcessManagerService? = null

        @get:JvmName("instanceProp")
        val instance: IFProcessManagerService
            get() = getInstance()

        @JvmStatic
        fun get(): IFProcessManagerService = getInstance()

        /** Drops the instance of an earlier start, so the next lookup makes a new service. */
        @JvmStatic
        @Synchronized
        fun reset() {
            sInstance = null
        }

        /**
         * Returns the first matching pid, or -1 when no running process has that name or the
         * lookup fails.
         */
        fun getPidByProcessName(context: Context, processName: String): Int {
            runCatching {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

                val runningAppProcesses = am.runningAppProcesses

                for (process in runningAppProcesses) {
                    if (process.processName == processName) {
                        return process.pid
                    }
                }
            }.let { result ->
                if (result.isFailure) {
                    result.exceptionOrNull()!!.printStackTrace()
                }
            }
            return -1
        }

        @JvmStatic
        @Synchronized
        fun getInstance(): IFProcessManagerService {
            // A cached instance is kept only while its binder answers a ping; a dead remote is
            // looked up again.
            if (sInstance != null && sInstance!!.asBinder().pingBinder()) {
                return sInstance!!
            }
            // The server process builds the service itself; other processes fetch the
            // "process_manager" binder and use the local object or a proxy for it.
            sInstance = if (FCore.isServer) {
                ProcessManagerService()
            } else {
                val binder = FCore.get().getService("process_manager")
                if (binder == null) {
                    null
                } else {
                    binder.queryLocalInterface("com.zenvolix.lib.system.server.IFProcessManagerService") as? IFProcessManagerService
                        ?: IFProcessManagerService.Stub.asInterface(binder)
                }
            }
            // With no service binder there is nothing to call.
            return sInstance ?: throw IllegalStateException("process_manager is not available")
        }
    }
}

/*
 * Keeps one service record per user and component for services run inside managed processes, and
 * tears those records down on stop requests. findRecord, getOrCreateRecord, removeRecord and
 * allRecords all lock the serviceRecords map itself; the key pairs the user id with a
 * ComponentName built by createRelative from a ServiceInfo's package and class name. stopService
 * resolves the intent through HookSettings, then finds the record and the host process record. It
 * finishes the service on a background task and then drops the record. It returns 0 on every path,
 * so callers can't tell from the result whether anything stopped.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.IServiceConnection
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.IBinder
import java.util.concurrent.atomic.AtomicInteger

@SuppressLint("NewApi")
class ActiveServices {

    /**
     * Keyed by the user and the component built from package and service name.
     */
    private val serviceRecords = hashMapOf<Pair<Int, ComponentName?>, ServiceRecord>()
    private val connectionRecords = hashMapOf<IBinder, ServiceRecord.BindRecord>()
    private val connectionsByToken = hashMapOf<IBinder, List<IServiceConnection>>()

    fun stopService(service: Intent, resolvedType: String?, userId: Int): Int {
        val resolveInfo = resolveService(service, resolvedType, userId) ?: return 0
        val serviceInfo = resolveInfo.serviceInfo
        val record = findRecord(serviceInfo, userId) ?: return 0

        // Any start still counted as pending makes the stop a no-op, and the record stays
        // registered.
        if (record.pendingStarts.get() > 0) return 0
        val processRecord = ProcessManagerService.getInstance().getProcessRecord(
            serviceInfo.packageName, serviceInfo.processName, userId
        ) ?: return 0

        // Finishing and removal run off the caller's thread under the record's lock. runCatching
        // swallows every failure, including a null activity thread hitting the !!, and in that
        // case removeRecord is skipped and the record stays in the map.
        doAsync {
            synchronized(record.lock) {
                runCatching {
                    val app = processRecord.fActivityThread
                    app!!.finishService(record)
                    removeRecord(record)
                }
            }
        }
        return 0
    }

    private fun resolveService(intent: Intent, resolvedType: String?, userId: Int): ResolveInfo? {
        val settings = HookSettings.getInstance()
        return settings.queryService(intent, 0, resolvedType, userId)
    }

    fun allRecords(): List<ServiceRecord> = synchronized(serviceRecords) { ArrayList(serviceRecords.values) }

    fun findRecord(info: ServiceInfo, userId: Int): ServiceRecord? {
        synchronized(serviceRecords) {
            // The key is rebuilt exactly as getOrCreateRecord builds it, so both must keep using
            // createRelative with packageName and name.
            return serviceRecords[userId to ComponentName.createRelative(info.packageName, info.name)]
        }
    }

    /**
     * Removal uses the record's own userId and componentName, so those fields must not change
     * after the record is inserted.
     */
    fun removeRecord(record: ServiceRecord) {
        synchronized(serviceRecords) {
            serviceRecords.remove(record.userId to record.componentName)
        }
    }

    /**
     * The check and the insert share one lock, so two callers for the same user and component get
     * the same record. The nested synchronized in findRecord is on the same monitor and reenters.
     */
    fun getOrCreateRecord(info: ServiceInfo, userId: Int): ServiceRecord {
        synchronized(serviceRecords) {
            var record = findRecord(info, userId)
            if (record == null) {
                val component = ComponentName.createRelative(info.packageName, info.name)
                record = ServiceRecord().apply {
                    serviceInfo = info
                    componentName = component
                    this.userId = userId
                }
                serviceRecords[userId to component] = record
            }
            return record
        }
    }

    class ServiceRecord : BaseRecord() {

        var componentName: ComponentName? = null
        var userId = 0
        var serviceInfo: ServiceInfo? = null
        var binder: IBinder? = null
        var bound = false
        var started = false

        val lock = Object()
        private val refCount = AtomicInteger(1)

        /**
         * stopService reads this count, and while it is above zero the stop is refused.
         */
        val pendingStarts = AtomicInteger(0)

        var connections = arrayListOf<IServiceConnection>()
        private val startArgs = mutableMapOf<Int, StartArgs>()

        class StartArgs(
            var startId: Int, var intent: Intent
        ) {
            var sequence = 0
        }

        class BindRecord(var intent: Intent, var serviceRecord: ServiceRecord)
    }
}

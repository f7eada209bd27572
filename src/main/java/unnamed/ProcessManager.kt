package unnamed

import com.zenvolix.lib.client.proxy.FManifest
import com.zenvolix.lib.common.ProcessRecord

/**
 * The process manager's state: every running record, the records per fuid keyed by process
 * name, and the records per slot process name.
 */
object ProcessManager {

    class ProcessStore<K, V> : HashMap<K, V>() {
        /**
         * Locks the map itself, the same monitor the other accessors of each store hold.
         */
        fun clearAll() = synchronized(this) { clear() }
    }

    @JvmField
    val allProcesses = ArrayList<ProcessRecord>()

    @JvmField
    val processMaps = ProcessStore<Int, HashMap<String, ProcessRecord>>()

    @JvmField
    val processCache = ProcessStore<String, ProcessRecord>()

    @JvmStatic
    fun instance() = this

    @JvmStatic
    fun getProcessMap(fuid: Int): HashMap<String, ProcessRecord>? = synchronized(processMaps) {
        processMaps[fuid]
    }

    @JvmStatic
    fun putProcessMap(fuid: Int, map: HashMap<String, ProcessRecord>) {
        synchronized(processMaps) { processMaps[fuid] = map }
    }

    @JvmStatic
    fun removeProcessMap(fuid: Int) {
        synchronized(processMaps) { processMaps.remove(fuid) }
    }

    val processList: List<ProcessRecord>
        get() = synchronized(allProcesses) { ArrayList(allProcesses) }

    fun setProcessList(list: List<ProcessRecord>) {
        // The list and the cache are locked one after the other, never together. Between the two,
        // a reader can see the new list with the old cache.
        synchronized(allProcesses) {
            allProcesses.clear()
            allProcesses.addAll(list)
        }
        synchronized(processCache) {
            processCache.clear()
            // When two records have the same slot process name, the later one is kept in the
            // cache.
            list.forEach { processCache[FManifest.getProcessName(it.fpid)] = it }
        }
    }

    fun addProcess(record: ProcessRecord) {
        synchronized(allProcesses) { allProcesses.add(record) }
        synchronized(processCache) { processCache[FManifest.getProcessName(record.fpid)] = record }
    }

    fun removeProcess(record: ProcessRecord) {
        synchronized(allProcesses) { allProcesses.remove(record) }
        // Removes the entry only if it still maps to this record, so a newer record of the same
        // slot stays.
        synchronized(processCache) { processCache.remove(FManifest.getProcessName(record.fpid), record) }
    }
}

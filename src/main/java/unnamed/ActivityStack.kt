package unnamed

import android.content.Intent
import android.content.pm.ActivityInfo

/**
 * The activities running in one proxy slot, in start order; the last one is on top. The stub of a
 * slot is chosen from its labels 0..3 (see FManifest.getProxyActivity).
 */
class ActivityStack {

    /**
     * Finished records may stay here; every lookup below skips them and locks on this list.
     */
    val records = ArrayList<ActivityRecord>()

    /** Last label given by the singleTop rotation. */
    var rotation = 0

    /**
     * Starts at -1 so the first newIndex returns 0.
     */
    private var nextIndex = -1

    val topRecord: ActivityRecord?
        get() = synchronized(records) { records.lastOrNull { !it.finished } }

    /** The running singleTask record of the intent's activity, if any. */
    fun findSingleTask(intent: Intent): ActivityRecord? = synchronized(records) {
        records.lastOrNull {
            !it.finished && it.info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK &&
                    it.intent.component == intent.component
        }
    }

    /** A singleTask label no running singleTask record holds, or label 0 when all are taken. */
    fun newTaskIndex(): Int = synchronized(records) {
        val used = records.filter { !it.finished && it.info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK }
            .map { it.label }
        (0 until LABELS).firstOrNull { it !in used } ?: 0
    }

    /** Whether a singleTop record of this activity runs under label [index]. */
    fun isIndexUsed(info: ActivityInfo, index: Int): Boolean = synchronized(records) {
        records.any {
            !it.finished && it.info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP &&
                    it.info.name == info.name && it.label == index
        }
    }

    /** Whether a record of this activity runs under label [index]. */
    fun hasIndex(info: ActivityInfo, index: Int): Boolean = synchronized(records) {
        records.any { !it.finished && it.info.name == info.name && it.label == index }
    }

    /** The next standard label, in turn over 0..3. */
    fun newIndex(): Int = synchronized(records) {
        // Successive calls give 0, 1, 2, 3, 0, ..., shared by every standard launch in this stack.
        nextIndex = (nextIndex + 1) % LABELS
        nextIndex
    }

    fun add(record: ActivityRecord) = synchronized(records) { records.add(record) }

    fun remove(record: ActivityRecord) = synchronized(records) { records.remove(record) }

    companion object {
        /** Stubs per launch mode and slot declared in the manifest. */
        const val LABELS = 4
    }
}

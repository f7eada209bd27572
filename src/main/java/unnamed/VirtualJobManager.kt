/*
 * Keeps virtual job records in memory, keyed by JobKey, and persists them as marshalled Parcel
 * bytes in JobDataStore. systemReady rebuilds the table from those bytes, saveJobs writes the
 * whole table back, and findValidJob looks up a record by its virtual id. All three lock on
 * jobRecords, so they never interleave.
 */
package unnamed

import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Parcel
import com.zenvolix.lib.FCore
import com.zenvolix.lib.abs.ISystemService
import com.zenvolix.lib.client.proxy.FManifest
import com.zenvolix.lib.common.job.JobKey
import com.zenvolix.lib.common.job.JobRecord

class VirtualJobManager : ISystemService {

    companion object {
        @JvmField
        var INSTANCE = VirtualJobManager()
    }

    val jobScheduler =
        FCore.context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    val proxyJobComponent: ComponentName =
        ComponentName(FCore.hostPkg, FManifest.getProxyJobService())

    val jobRecords = hashMapOf<JobKey, JobRecord>()
    /**
     * After loading, this holds the largest stored virtualJobId. Stored ids 3 and 7 give 7, and
     * with nothing stored it stays 1.
     */
    var nextVirtualJobId = 1

    override fun systemReady() {
        synchronized(jobRecords) {
            val parcel = Parcel.obtain()
            try {
                // The early return still runs the finally block, so the parcel is recycled.
                val data = JobDataStore.saveBytes ?: return
                parcel.unmarshall(data, 0, data.size)
                parcel.setDataPosition(0)
                val map = parcel.readHashMap(JobRecord::class.java.classLoader) ?: return
                // Old entries are dropped only once readHashMap has succeeded, so a failed read
                // leaves them in place.
                jobRecords.clear()
                for (key in map.keys) {
                    val value = map[key] as JobRecord
                    jobRecords[key as JobKey] = value
                    nextVirtualJobId = Math.max(nextVirtualJobId, value.virtualJobId)
                }
            } catch (e: Exception) {
                Logger.e("FJobSchedulerService", "loadJobs error.", e)
                // Any load error discards the stored bytes, so the next load starts empty.
                JobDataStore.saveBytes = null
            } finally {
                parcel.recycle()
            }
        }
    }

    override fun systemStarted() {

    }

    /**
     * check job is valid
     */
    fun findValidJob(jobId: Int): JobRecord? {
        synchronized(jobRecords) {
            for (value in jobRecords.values) {
                // The first record with this id decides the result: null if its service no longer
                // resolves for that user or its process has no record.
                if (value != null && jobId == value.virtualJobId) {
                    val intent = Intent()
                    intent.component = value.service
                    val resolveInfo =
                        HookSettings.resolver().resolveService(intent, 0, null, value.userId)
                            ?: return null

                    return if (ProcessManagerService.get().getProcessRecord(
                            resolveInfo.serviceInfo.packageName,
                            resolveInfo.serviceInfo.processName, value.userId
                        ) != null
                    ) value else null
                }
            }
        }
        return null
    }

    fun saveJobs() {
        synchronized(jobRecords) {
            val parcel = Parcel.obtain()
            try {
                // Each call rewrites the whole map, not just the changed entries.
                parcel.writeMap(jobRecords)
                JobDataStore.saveBytes = parcel.marshall()
            } catch (e: Exception) {
                Logger.e("FJobSchedulerService", "saveJobs error.", e)
                JobDataStore.saveBytes = null
            } finally {
                parcel.recycle()
            }
        }
    }

}

/*
 * Intercepts the system job scheduler calls of apps running in a user space and translates between
 * each app's own job ids and services and per-record virtual job ids that all run through one
 * proxy job component. Schedule and enqueue look up or create a JobRecord keyed by real id,
 * package and user, point the JobInfo at the proxy component and virtual id, then forward it to
 * the shared scheduler. Cancel calls drop records and cancel by virtual id, while the query calls
 * work the other way, filtering pending jobs to the caller's records and restoring real ids and
 * services. Every access to jobManager.jobRecords holds a lock on that map.
 */
package com.zenvolix.lib.system.proxy

import android.app.job.JobInfo
import android.app.job.JobWorkItem
import com.zenvolix.lib.common.job.JobKey
import com.zenvolix.lib.common.job.JobRecord
import com.zenvolix.lib.system.binder.FInvocationHandler
import com.zenvolix.lib.system.proxy.hook.ProxyMethod
import com.zenvolix.lib.utils.compat.BuildCompat
import com.zenvolix.mirror.android.content.pm.ParceledListSliceStatic
import java.lang.reflect.Method
import top.niunaijun.blackreflection.BlackReflection
import unnamed.EngineUtils
import unnamed.BaseMethodProxy
import unnamed.ClassNameTarget
import unnamed.HookCallback
import unnamed.MethodProxy
import unnamed.VirtualJobManager

@ClassNameTarget("android.app.job.IJobScheduler")
class FIJobScheduler : BaseMethodProxy() {

    /**
     * Hook schedule method, maps the job to a virtual job id on the proxy service
     */
    @ProxyMethod("schedule")
    class Schedule : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            // From Android 14 on, the job's namespace comes first, so the job is found by type.
            val info = FInvocationHandler.getFirstParam(args, JobInfo::class.java) as JobInfo
            val jobManager = VirtualJobManager.INSTANCE
            val userId = userSpace.userId
            val infoContext = EngineUtils.jobInfoContext(info)
            val realJobId = infoContext.jobId()
            val service = infoContext.service()
            // This is a lookup or create under the map lock. An existing record keeps its virtual
            // id, so rescheduling the same real id for the same package and user reuses the proxy
            // job id, which the platform scheduler treats as a replacement. A new record takes the
            // incremented counter (for example nextVirtualJobId 7 gives virtual id 8) and is saved
            // at once.
            val jobRecord: JobRecord =
                synchronized(jobManager.jobRecords) {
                    val key = JobKey(realJobId, service.packageName, userId)
                    jobManager.jobRecords[key] ?: run {
                        JobRecord(realJobId, ++jobManager.nextVirtualJobId, service.packageName, service, userId).also {
                            jobManager.jobRecords[key] = it
                            jobManager.saveJobs()
                        }
                    }
                }

            // The rewrite must come after the record is built, because the record stores the real
            // id and service read above, and overwriting them first would lose both.
            infoContext._set_service(jobManager.proxyJobComponent)
            infoContext._set_jobId(jobRecord.virtualJobId)
            // Returns the host scheduler's result for the rewritten info unchanged.
            return jobManager.jobScheduler.schedule(info)
        }
    }

    /**
     * Hook enqueue method
     */
    @ProxyMethod("enqueue")
    class Enqueue : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            val info = FInvocationHandler.getFirstParam(args, JobInfo::class.java) as JobInfo
            // A call with no work item returns -1 before any record is created or saved.
            val jobWorkItem = FInvocationHandler.getFirstParam(args, JobWorkItem::class.java)
                ?: return -1

            val jobManager = VirtualJobManager.INSTANCE
            val userId = userSpace.userId
            val infoContext = EngineUtils.jobInfoContext(info)
            val realJobId = infoContext.jobId()
            val service = infoContext.service()
            // Same record lookup or creation as in schedule, so schedule and enqueue with the same
            // real id share one virtual id.
            val jobRecord: JobRecord =
                synchronized(jobManager.jobRecords) {
                    val key = JobKey(realJobId, service.packageName, userId)
                    jobManager.jobRecords[key] ?: run {
                        JobRecord(realJobId, ++jobManager.nextVirtualJobId, service.packageName, service, userId).also {
                            jobManager.jobRecords[key] = it
                            jobManager.saveJobs()
                        }
                    }
                }

            infoContext._set_service(jobManager.proxyJobComponent)
            infoContext._set_jobId(jobRecord.virtualJobId)
            // The work item is forwarded as given; only the JobInfo is redirected.
            return jobManager.jobScheduler.enqueue(info, jobWorkItem)
        }
    }

    /**
     * Hook cancel method
     */
    @ProxyMethod("cancel")
    class Cancel : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<Any?>?,
            callBack: HookCallback
        ): Any {
            // The job id is the last argument (after the namespace from Android 14 on).
            val callerJobId = args!![args.size - 1] as Int
            val jobManager = VirtualJobManager.INSTANCE
            val packageName = userSpace.packageName
            val userId = userSpace.userId
            // Only a record matching the caller's package and user is removed, so equal job ids
            // from other apps are untouched. An id with no record does nothing and saves nothing.
            synchronized(jobManager.jobRecords) {
                val key = JobKey(callerJobId, packageName, userId)
                val jobRecord = jobManager.jobRecords[key]
                if (jobRecord != null) {
                    jobManager.jobRecords.remove(key)
                    jobManager.jobScheduler.cancel(jobRecord.virtualJobId)
                    jobManager.saveJobs()
                }
            }

            // Unit stands in for the void return of cancel.
            return Unit
        }
    }

    /**
     * Hook cancelAll method
     */
    @ProxyMethod("cancelAll")
    class CancelAll : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<Any?>?,
            callBack: HookCallback
        ): Any {
            val jobManager = VirtualJobManager.INSTANCE
            val packageName = userSpace.packageName
            val userId = userSpace.userId
            synchronized(jobManager.jobRecords) {
                // Removal goes through the iterator so the map can shrink during the scan.
                // saveJobs runs once afterwards, even when nothing matched.
                val iter = jobManager.jobRecords.entries.iterator()
                while (iter.hasNext()) {
                    val entry = iter.next()
                    val key = entry.key
                    val jobRecord = entry.value
                    if (key.packageName == packageName && key.userId == userId) {
                        iter.remove()
                        jobRecord?.let {
                            jobManager.jobScheduler.cancel(jobRecord.virtualJobId)
                        }
                    }
                }
                jobManager.saveJobs()
            }
            // A fixed 0 is returned whatever was removed.
            return 0
        }
    }

    /**
     * Hook getAllPendingJobs method
     */
    @ProxyMethod("getAllPendingJobs")
    class GetAllPendingJobs : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<Any?>?,
            callBack: HookCallback
        ): Any {
            val jobManager = VirtualJobManager.INSTANCE
            val packageName = userSpace.packageName
            val userId = userSpace.userId
            @Suppress("DEPRECATION")
            val jobs = jobManager.jobScheduler.allPendingJobs
            var result: Any = jobs
            synchronized(jobManager.jobRecords) {
                // Jobs are filtered in two steps. Jobs not using the proxy class are dropped
                // first, then jobs whose virtual id has no valid record or whose record belongs to
                // another package or user. For example, a job with virtual id 8 whose record holds
                // real id 42 for the caller is kept and shown as id 42 with its original service.
                val iter = jobs.iterator()
                while (iter.hasNext()) {
                    val job = iter.next()
                    val infoContext = EngineUtils.jobInfoContext(job)
                    if (infoContext.service().className != jobManager.proxyJobComponent.className) {
                        iter.remove()
                        continue
                    }
                    val jobRecord = jobManager.findValidJob(infoContext.jobId())
                    if (jobRecord == null || jobRecord.packageName != packageName || jobRecord.userId != userId) {
                        iter.remove()
                        continue
                    }
                    infoContext._set_jobId(jobRecord.realJobId)
                    infoContext._set_service(jobRecord.service)
                }
            }

            // From Android Q on, the list is wrapped in a ParceledListSlice. If building it from
            // the list yields null, an empty slice is filled one job at a time and marked as the
            // last slice.
            if (BuildCompat.isQ()) {
                var psl = BlackReflection.create(ParceledListSliceStatic::class.java, null, false)
                    ._new(jobs)
                if (psl == null) {
                    psl = BlackReflection.create(ParceledListSliceStatic::class.java, null, false)._new()
                    for (job in jobs) {
                        val slice = EngineUtils.sliceOf(psl)
                        slice.append(job)
                    }
                    val slice = EngineUtils.sliceOf(psl)
                    slice.setLastSlice(true)
                }
                result = psl
            }
            // From Android 14 on, the method returns the jobs by namespace (null is the default one).
            if (Map::class.java.isAssignableFrom(method.returnType)) {
                // A single entry under the null key carries the whole result.
                result = mapOf(null to result)
            }

            return result
        }
    }

    /**
     * Hook getPendingJob, look up the pending job by the caller's job id through its virtual job id
     */
    @ProxyMethod("getPendingJob")
    class GetPendingJob : MethodProxy() {
        override fun hook(
            userSpace: FInvocationHandler.UserSpace,
            method: Method,
            args: Array<Any?>?,
            callBack: HookCallback
        ): JobInfo? {
            // The caller's job id is the last argument, as in cancel.
            val realJobId = args!![args.size - 1] as Int
            val jobManager = VirtualJobManager.INSTANCE
            val packageName = userSpace.packageName
            val userId = userSpace.userId
            synchronized(jobManager.jobRecords) {
                val key = JobKey(realJobId, packageName, userId)
                // An id with no record for this package and user returns null without asking the
                // host scheduler.
                val jobRecord = jobManager.jobRecords[key] ?: return null
                // As in getAllPendingJobs, the job is shown under the app's own id and service.
                return jobManager.jobScheduler.getPendingJob(jobRecord.virtualJobId)?.also {
                    val infoContext = EngineUtils.jobInfoContext(it)
                    infoContext._set_jobId(jobRecord.realJobId)
                    infoContext._set_service(jobRecord.service)
                }
            }
        }
    }
}

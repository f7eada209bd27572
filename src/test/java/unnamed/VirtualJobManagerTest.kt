package unnamed

import com.velnotro.app.ui.main.resourceApk
import android.app.job.IJobScheduler
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.pm.ParceledListSlice
import android.os.Binder
import android.os.IBinder
import com.zenvolix.lib.FCore
import com.zenvolix.lib.client.proxy.FManifest
import com.zenvolix.lib.client.proxy.ProxyJobService
import com.zenvolix.lib.common.job.JobKey
import com.zenvolix.lib.system.binder.FInvocationHandler
import com.zenvolix.lib.system.proxy.hook.ProxyRegistry
import java.lang.reflect.Method
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VirtualJobManagerTest {
    private val pkg = "com.clone.sync"
    /**
     * Robolectric's job scheduler; jobs the proxy schedules for clones show up here.
     */
    private val host = RuntimeEnvironment.getApplication().getSystemService(JobScheduler::class.java)

    /**
     * Fails the test if a call reaches the host, so the proxy must answer every call itself.
     */
    private val noHost = object : HookCallback {
        override fun getResult(us: FInvocationHandler.UserSpace?, m: Method?, a: Array<out Any?>?): Any = error("host called")
        override fun getClientResult(us: FInvocationHandler.UserSpace?, m: Method?, a: Array<out Any?>?): Any = error("host called")
        override fun getResultAndReplace(us: FInvocationHandler.UserSpace?, m: Method?, a: Array<out Any?>?): Any = error("host called")
    }

    @Before
    fun boot() {
        SystemBootstrap.instance.start()
    }

    private fun call(name: String, vararg args: Any?, clone: String = pkg): Any? {
        // Takes the first method with that name, so overloads are not told apart.
        val method = IJobScheduler::class.java.methods.first { it.name == name }
        val space = FInvocationHandler.UserSpace().apply { userId = 0; packageName = clone }
        return ProxyRegistry.dispatch("android.app.job.IJobScheduler", space, method, arrayOf(*args), noHost)
    }

    @Test
    fun jobIsScheduledAsTheProxyUnderAVirtualIdAndSurvivesRestart() {
        val info = JobInfo.Builder(7, ComponentName(pkg, "$pkg.SyncJob")).setMinimumLatency(60_000).build()
        // The leading null fills the first parameter ahead of the JobInfo.
        assertEquals(JobScheduler.RESULT_SUCCESS, call("schedule", null, info))

        // single() also fails if the schedule left no host job or more than one.
        val hostJob = host.allPendingJobs.single()
        assertEquals(FManifest.getProxyJobService(), hostJob.service.className)
        val key = JobKey(7, pkg, 0)
        // The host knows the job by its virtual id, which the record maps from the app's id 7.
        assertEquals(hostJob.id, VirtualJobManager.INSTANCE.jobRecords[key]!!.virtualJobId)

        // A restart reads the saved records back.
        VirtualJobManager.INSTANCE = VirtualJobManager().also { it.systemReady() }
        val record = VirtualJobManager.INSTANCE.jobRecords[key]!!
        assertEquals(hostJob.id, record.virtualJobId)
        assertEquals(ComponentName(pkg, "$pkg.SyncJob"), record.service)

        call("cancel", null, 7)
        assertNull(host.getPendingJob(hostJob.id))
        // A fresh manager finds no record, so the cancel also removed the saved copy.
        assertNull(VirtualJobManager().also { it.systemReady() }.jobRecords[key])
    }

    @Test
    fun aPendingJobIsAnsweredUnderTheAppsOwnIdAndService() {
        val service = ComponentName(pkg, "$pkg.SyncJob")
        call("schedule", null, JobInfo.Builder(7, service).setMinimumLatency(60_000).build())

        val job = call("getPendingJob", null, 7) as JobInfo
        // The clone sees its own id 7 and SyncJob, not the host's id or the proxy service.
        assertEquals(7 to service, job.id to job.service)
    }

    /** Installs and launches the clone of svc/sync.apk for user 0, and returns its package. */
    private fun launchSyncClone(): String {
        val clone = "com.example.sync"
        val apk = resourceApk("/svc/sync.apk")
        assertTrue(FCore.get().installPackageAsUser(apk, 0).success)
        FCore.get().launchApk(clone, 0)
        // The launch starts the clone's process on a worker; the job is valid once it runs.
        val deadline = System.currentTimeMillis() + 5_000
        while (ProcessManagerService.get().getProcessRecord(clone, clone, 0) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        return clone
    }

    @Test
    fun proxyJobServiceHandsTheJobToTheClonesService() {
        val clone = launchSyncClone()
        val space = FInvocationHandler.UserSpace().apply { userId = 0; packageName = clone }
        val method = IJobScheduler::class.java.methods.first { it.name == "schedule" }
        val service = ComponentName(clone, "$clone.SyncJob")
        val info = JobInfo.Builder(3, service).setMinimumLatency(60_000).build()
        // Scheduled through the proxy as the launched clone, so the host holds exactly one job.
        ProxyRegistry.dispatch("android.app.job.IJobScheduler", space, method, arrayOf(null, info), noHost)

        // The host would hand this job id to the proxy service; here the service is called
        // directly.
        val started = Robolectric.setupService(ProxyJobService::class.java).onStartJob(paramsFor(host.allPendingJobs.single().id))

        assertTrue(started)
        assertTrue(FActivityManagerService.instance.services.allRecords().any { it.componentName == service })
    }

    @Test
    fun pendingJobsAreTheClonesOwnUnderItsIdsInTheFormTheSdkDeclares() {
        val clone = launchSyncClone()
        val service = ComponentName(clone, "$clone.SyncJob")
        call("schedule", null, JobInfo.Builder(3, service).setMinimumLatency(60_000).build(), clone = clone)
        // A job of another package, which the clone must not see.
        call("schedule", null, JobInfo.Builder(4, ComponentName(pkg, "$pkg.SyncJob")).setMinimumLatency(60_000).build())

        // The answer is a map whose values are ParceledListSlices of JobInfo; they are flattened
        // into one list.
        val pending = call("getAllPendingJobs", clone = clone) as Map<*, *>
        val jobs = pending.values.flatMap { (it as ParceledListSlice<*>).list }.map { it as JobInfo }
        assertEquals(listOf(3 to service), jobs.map { it.id to it.service })
    }

    /** The parameters the host hands the proxy job service for the job with [jobId]. */
    private fun paramsFor(jobId: Int): JobParameters {
        // Uses the constructor with the most parameters and fills each parameter by its type.
        val constructor = JobParameters::class.java.declaredConstructors.maxBy { it.parameterCount }
        var idSet = false
        val args = constructor.parameterTypes.map {
            when (it) {
                // Only the first int parameter gets jobId; every later int gets 0.
                Int::class.javaPrimitiveType -> if (idSet) 0 else jobId.also { idSet = true }
                Boolean::class.javaPrimitiveType -> false
                IBinder::class.java -> Binder()
                else -> null
            }
        }
        // Needed when the chosen constructor is not public.
        constructor.isAccessible = true
        return constructor.newInstance(*args.toTypedArray()) as JobParameters
    }
}

package com.zenvolix.lib.client.proxy;

import android.app.IServiceConnection;
import android.app.job.IJobService;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.zenvolix.lib.common.job.JobRecord;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import unnamed.EngineUtils;
import unnamed.FActivityManagerService;
import unnamed.VirtualJobManager;

/**
 * The host's job service that every clone job is scheduled as (FManifest.getProxyJobService): a job
 * the host starts is looked up by its virtual id, and the clone's own job service is bound through
 * the engine and handed the job under the clone's job id.
 */
public class ProxyJobService extends JobService {
    private static final String TAG = "ProxyJobService";

    /**
     * Keyed by the host job id. Every access locks on the map itself.
     */
    private final Map<Integer, JobConnection> connections = new HashMap<>();

    @Override
    public boolean onStartJob(JobParameters params) {
        // Unknown or invalid job ids return false, so the host treats the job as finished.
        JobRecord record = VirtualJobManager.INSTANCE.findValidJob(params.getJobId());
        if (record == null) {
            return false;
        }
        JobConnection connection = new JobConnection(record, params);
        synchronized (connections) {
            // Stored before binding, so a stop that arrives while binding still finds it. A second
            // start with the same id replaces the earlier entry.
            connections.put(params.getJobId(), connection);
        }
        Intent intent = new Intent().setComponent(record.getService());
        // A null bind result means the clone's service was not bound. The entry is dropped and the
        // job ends.
        if (FActivityManagerService.getInstance().startBindService(intent, connection, null, record.getUserId()) == null) {
            synchronized (connections) {
                connections.remove(params.getJobId());
            }
            return false;
        }
        // true keeps the job open while the clone's service works on it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        JobConnection connection;
        synchronized (connections) {
            connection = connections.remove(params.getJobId());
        }
        if (connection != null) {
            connection.stop();
            FActivityManagerService.getInstance().unbindService(connection, connection.record.getUserId());
        }
        // false asks the host not to reschedule the stopped job.
        return false;
    }

    /** Hands the job to the clone's job service once the engine has bound it. */
    static final class JobConnection extends IServiceConnection.Stub {
        final JobRecord record;
        private final JobParameters params;
        private IJobService jobService;

        JobConnection(JobRecord record, JobParameters params) {
            this.record = record;
            this.params = params;
        }

        @Override
        public void connected(ComponentName name, IBinder service, boolean dead) throws RemoteException {
            // A dead or null binding starts nothing. jobService stays null, so a later stop() does
            // nothing.
            if (dead || service == null) {
                return;
            }
            jobService = IJobService.Stub.asInterface(service);
            jobService.startJob(clientParams());
        }

        void stop() {
            // Stopped before connected: the clone never got the job, so nothing is sent.
            if (jobService == null) {
                return;
            }
            try {
                jobService.stopJob(clientParams());
            } catch (RemoteException e) {
                EngineUtils.e(TAG, "stopJob: " + e);
            }
        }

        /** A copy of the host's parameters that carries the clone's own job id. */
        JobParameters clientParams() {
            Parcel parcel = Parcel.obtain();
            // A Parcel round-trip gives a separate JobParameters, so the host's params keep their
            // own id.
            try {
                params.writeToParcel(parcel, 0);
                // Rewind before reading, or createFromParcel would start at the end of the data.
                parcel.setDataPosition(0);
                JobParameters copy = JobParameters.CREATOR.createFromParcel(parcel);
                Field jobId = JobParameters.class.getDeclaredField("jobId");
                jobId.setAccessible(true);
                jobId.setInt(copy, record.getRealJobId());
                return copy;
            } catch (ReflectiveOperationException e) {
                // A missing jobId field is fatal rather than silently ignored.
                throw new IllegalStateException(e);
            } finally {
                // Recycled on every path, including failure.
                parcel.recycle();
            }
        }
    }
}

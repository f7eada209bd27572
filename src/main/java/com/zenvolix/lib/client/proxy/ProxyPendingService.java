package com.zenvolix.lib.client.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenvolix.lib.client.proxy.record.ProxyPendingRecord;

import unnamed.FActivityManagerService;

/**
 * The host's stand-in for a clone's PendingIntent to a service (FManifest.getProxyPendingService).
 */
public class ProxyPendingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused. Only start commands are forwarded.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent forwards nothing.
        if (intent != null) {
            // The clone's own intent rides in the stub; it is started as the clone's service.
            ProxyPendingRecord record = ProxyPendingRecord.create(intent);
            if (record.getTarget() != null) {
                FActivityManagerService.getInstance().activityManager()
                        .startService(record.getTarget(), null, record.getUserId());
            }
        }
        // Stops by startId, so a newer start that is still pending keeps the service running.
        stopSelf(startId);
        // After a kill, the system does not restart this stub with a null intent.
        return START_NOT_STICKY;
    }
}

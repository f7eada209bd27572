package com.zenvolix.lib.client.proxy;

import android.app.Activity;
import android.os.Bundle;

import com.zenvolix.lib.client.proxy.record.ProxyPendingRecord;

import unnamed.FActivityManagerService;

/**
 * The host's stand-in for a clone's PendingIntent to an activity, one per slot
 * (FManifest.getProxyPendingActivity).
 */
public class ProxyPendingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The clone's own intent rides in the stub; it is started as the clone's activity.
        ProxyPendingRecord record = ProxyPendingRecord.create(getIntent());
        // A stub intent without a target only closes.
        if (record.getTarget() != null) {
            FActivityManagerService.getInstance().activityManager()
                    .startActivityForIntent(record.getTarget(), record.getUserId());
        }
        // Always finishes, whether or not anything was started.
        finish();
    }

    /**
     * Subclasses differ only by name, one per slot.
     */
    public static class P0 extends ProxyPendingActivity {
    }

    public static class P1 extends ProxyPendingActivity {
    }

    public static class P2 extends ProxyPendingActivity {
    }
}

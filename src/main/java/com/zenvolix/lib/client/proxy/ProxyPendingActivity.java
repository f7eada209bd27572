package com.zenvolix.lib.client.proxy;

import android.app.Activity;
import android.os.Bundle;

/**
 * The host's stand-in for a clone's PendingIntent to an activity, one per slot
 * (FManifest.getProxyPendingActivity).
 */
public class ProxyPendingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public static class P0 extends ProxyPendingActivity {
    }

    public static class P1 extends ProxyPendingActivity {
    }

    public static class P2 extends ProxyPendingActivity {
    }
}

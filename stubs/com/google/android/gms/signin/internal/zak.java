// Stand-in for play-services-base's sign-in response (not served): carries the connection
// result of a sign-in.
package com.google.android.gms.signin.internal;

import com.google.android.gms.common.ConnectionResult;

public class zak {
    private final ConnectionResult connectionResult;

    public zak(ConnectionResult connectionResult) {
        this.connectionResult = connectionResult;
    }

    public ConnectionResult getConnectionResult() {
        return connectionResult;
    }
}

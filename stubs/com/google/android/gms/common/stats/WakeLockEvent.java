// Stand-in for play-services-basement (not served): a recorded wake-lock event, built by
// unnamed.WakeLockEventCreator from a parcel. Nothing reads its fields back, so it keeps none.
package com.google.android.gms.common.stats;

import java.util.List;

public final class WakeLockEvent {
    public WakeLockEvent(int versionCode, long timeMillis, int eventType, String wakeLockName, int wakeLockType,
                         List<String> callingPackages, String eventKey, long elapsedRealtime, int deviceState,
                         String secondaryWakeLockName, String hostPackage, float beginPowerPercentage, long timeout,
                         String codePackage, boolean acquiredWithTimeout) {
    }
}

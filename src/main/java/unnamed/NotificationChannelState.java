/*
 * Plain holder for notification channels and channel groups keyed by string, and a set of integer
 * ids. It does no locking of its own.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class NotificationChannelState {
    public final Map<String, NotificationChannel> channels = new HashMap<>();
    public final Map<String, NotificationChannelGroup> channelGroups = new HashMap<>();
    public final Set<Integer> notifiedIds = new HashSet<>();
}

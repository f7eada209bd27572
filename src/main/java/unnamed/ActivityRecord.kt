package unnamed

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Binder
import com.zenvolix.lib.common.ProcessRecord

/**
 * A clone's activity started through a proxy stub. [intent] is the clone's own intent; [component]
 * is the stub it runs in, set once the stub is chosen. The record itself is the token the stub
 * carries.
 */
class ActivityRecord(
    val stack: ActivityStack,
    val intent: Intent,
    val info: ActivityInfo,
    val userId: Int,
    val process: ProcessRecord
) : Binder() {
    /**
     * Null until the stub is chosen; label reads -1 meanwhile.
     */
    var component: ComponentName? = null

    /** The stub's label: the "_n" suffix of its class name, -1 when it has none. */
    val label: Int
        get() = component?.className?.let { name ->
            Regex("P\\d+_(\\d+)$").find(name)?.groupValues?.get(1)?.toInt()
        } ?: -1

    var activityToken: android.os.IBinder? = null
    var finished = false
}

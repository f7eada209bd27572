package unnamed;

import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;

/**
 * A set of live binders; BinderRegistryDeathRecipient drops each one from it when its process dies.
 */
public final class BinderRegistry {
    /**
     * A plain HashSet, which is not synchronized. Adds and removals from binder death threads need
     * one shared lock.
     */
    public final Set<IBinder> binders = new HashSet<>();
}

package unnamed;

import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;

/**
 * A set of live binders; BinderDeathRecipient2 drops each one from it when its process dies.
 */
public final class BinderRegistry {
    public final Set<IBinder> binders = new HashSet<>();
}

package unnamed;

import android.os.IBinder;

/** Drops a dead clone callback's ManagerCallbackProxy. */
public final class ManagerCallbackDeathRecipient implements IBinder.DeathRecipient {
    private final IBinder binder;

    public ManagerCallbackDeathRecipient(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public void binderDied() {
        // Unlinks itself first, then drops this binder's entry from the proxy map.
        binder.unlinkToDeath(this, 0);
        ManagerCallbackProxy.proxyMap.remove(binder);
    }
}

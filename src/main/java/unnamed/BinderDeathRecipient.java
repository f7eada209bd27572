package unnamed;

import android.os.IBinder;

/** Drops a dead clone connection's ProfileServiceConnectionProxy. */
public final class BinderDeathRecipient implements IBinder.DeathRecipient {
    private final IBinder binder;

    public BinderDeathRecipient(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public void binderDied() {
        // Unlinks before the map removal so the dead binder no longer holds this recipient.
        binder.unlinkToDeath(this, 0);
        ProfileServiceConnectionProxy.proxyMap.remove(binder);
    }
}

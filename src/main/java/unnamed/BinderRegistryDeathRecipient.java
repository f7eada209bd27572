/*
 * Unlinks itself from a binder once that binder dies, and removes the binder from its owner
 * registry's binders collection.
 */
package unnamed;

import android.os.IBinder;

public final class BinderRegistryDeathRecipient implements IBinder.DeathRecipient {
    public final IBinder binder;
    public final BinderRegistry owner;

    public BinderRegistryDeathRecipient(IBinder binder, BinderRegistry owner) {
        this.binder = binder;
        this.owner = owner;
    }

    @Override
    public void binderDied() {
        this.binder.unlinkToDeath(this, 0);
        this.owner.binders.remove(this.binder);
    }
}

/*
 * Wraps an owner and a result so that ConnectionHandler.handleResult can be posted as a Runnable
 * and run later.
 */
package unnamed;

import com.google.android.gms.signin.internal.zak;

public final class ConnectionRunnable implements Runnable {
    public final ConnectionHandler owner;
    public final zak result;

    public ConnectionRunnable(ConnectionHandler owner, zak result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        ConnectionHandler.handleResult(this.owner, this.result);
    }
}

/*
 * Each time a Timer runs this task, it calls refresh on the target given at construction.
 */
package unnamed;

import java.util.TimerTask;

public class RefreshTask extends TimerTask {
    public final RefreshTarget owner;

    public RefreshTask(RefreshTarget target) {
        owner = target;
    }

    @Override
    public void run() {
        owner.refresh();
    }
}

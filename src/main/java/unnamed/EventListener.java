/*
 * Callback that receives a status, a command string, a list and two sync flags for each event.
 */
package unnamed;

import java.util.List;

public interface EventListener {
    void onEvent(int status, String cmd, List list, boolean mainSync, boolean draftSync);
}

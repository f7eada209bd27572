package unnamed;

import android.view.View;

/**
 * Told when work on a view starts and ends.
 */
public interface ViewCallback
{
    /**
     * Receives the item view the work concerns.
     */
    void onStart(View itemView);

    void onEnd(View itemView);
}

/*
 * ViewCallback whose start and end hooks both do nothing with the view.
 */
package unnamed;

import android.view.View;

public class EmptyViewCallback implements ViewCallback {
    @Override
    public void onStart(View itemView) {}

    @Override
    public void onEnd(View itemView) {}
}

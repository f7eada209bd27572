/*
 * Tracks screen orientation and bar sizes for an Activity, Fragment or DialogFragment host and
 * reports them to a bar-change listener. The constructor wraps the host in an ImmersionBarHandle.
 * Any other host type leaves the handle null, which makes every later method a no-op. On a
 * configuration change, adjustOrientation records portrait mode and the landscape side in a reused
 * BarState, then posts this object to the decor view. run() then fills in the bar and notch sizes
 * and calls the listener. onDestroy clears this shared state and the handle.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.NotchUtils;

public class ImmersionBarHelper implements Runnable {
    public ImmersionBarHandle immersionBar;
    public BarStateListener callback;
    public int notchHeight;
    public BarState barParams;

    public ImmersionBarHelper(Object host) {
        if (host instanceof Activity) {
            if (immersionBar == null) {
                immersionBar = new ImmersionBarHandle((Activity) host);
            }
        } else if (host instanceof Fragment) {
            if (immersionBar == null) {
                // DialogFragment is checked before the plain Fragment branch so that the
                // dialog-specific constructor wins.
                if (host instanceof DialogFragment) {
                    immersionBar = new ImmersionBarHandle((DialogFragment) host);
                } else {
                    immersionBar = new ImmersionBarHandle((Fragment) host);
                }
            }
        } else if (host instanceof android.app.Fragment) {
            if (immersionBar == null) {
                if (host instanceof android.app.DialogFragment) {
                    immersionBar = new ImmersionBarHandle((android.app.DialogFragment) host);
                } else {
                    immersionBar = new ImmersionBarHandle((android.app.Fragment) host);
                }
            }
        }
    }

    @Override
    public void run() {
        // This check also stops a run that was posted before onDestroy cleared the handle.
        // adjustOrientation sets barParams and callback before it posts.
        if (immersionBar != null && immersionBar.getActivity() != null) {
            Activity activity = immersionBar.getActivity();
            BarMetrics defaultParams = new BarMetrics(activity);
            barParams.setStatusBarHeight(defaultParams.getStatusBarHeight());
            barParams.setNavigationBarHeight(defaultParams.getNavigationBarHeight());
            barParams.setNavigationBarWidth(defaultParams.getNavigationBarWidth());
            barParams.setActionBarHeight(defaultParams.getActionBarHeight());
            barParams.setNavigationBar(defaultParams.hasNavigationBar());
            boolean hasNotchScreen = NotchUtils.hasNotchScreen(activity);
            barParams.setNotchScreen(hasNotchScreen);
            // The notch height is looked up only while the cached value is 0, so later runs keep
            // the height already stored in the reused BarState.
            if (hasNotchScreen && notchHeight == 0) {
                notchHeight = NotchUtils.getNotchHeight(activity);
                barParams.setNotchHeight(notchHeight);
            }
            callback.onBarChange(barParams);
        }
    }

    public final void adjustOrientation(Configuration newConfig) {
        if (immersionBar != null && immersionBar.initialized()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The listener is read from the handle's bar params on every call, so a listener
                // set or cleared there applies from the next change on.
                callback = immersionBar.getBarParams().onBarListener;
                if (callback != null) {
                    Activity activity = immersionBar.getActivity();
                    if (barParams == null) {
                        barParams = new BarState();
                    }
                    barParams.setPortrait(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
                    // Rotation 90 marks landscape-left and 270 marks landscape-right; 0 and 180
                    // clear both flags.
                    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                    if (rotation == Surface.ROTATION_90) {
                        barParams.setLandscapeLeft(true);
                        barParams.setLandscapeRight(false);
                    } else if (rotation == Surface.ROTATION_270) {
                        barParams.setLandscapeLeft(false);
                        barParams.setLandscapeRight(true);
                    } else {
                        barParams.setLandscapeLeft(false);
                        barParams.setLandscapeRight(false);
                    }
                    // Posting defers the size and notch reads in run() to a later pass of the UI
                    // thread's message queue.
                    activity.getWindow().getDecorView().post(this);
                }
            }
        }
    }

    public ImmersionBarHandle getImmersionBar() {
        return immersionBar;
    }

    public void onOrientationChanged(Configuration newConfig) {
        adjustOrientation(newConfig);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (immersionBar != null) {
            immersionBar.onConfigurationChanged(newConfig);
            // The handle sees the new configuration first, and the orientation flags are updated
            // after it.
            adjustOrientation(newConfig);
        }
    }

    public void onDestroy() {
        barParams = null;
        callback = null;
        if (immersionBar != null) {
            immersionBar.onDestroy();
            immersionBar = null;
        }
    }

    public void onResume() {
        if (immersionBar != null) {
            immersionBar.onResume();
        }
    }
}

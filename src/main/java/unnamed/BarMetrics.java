package unnamed;

import android.app.Activity;

import com.gyf.immersionbar.ImmersionBar;

/**
 * The bar sizes of an activity, read once when made.
 */
public class BarMetrics
{
    private final int statusBarHeight;
    private final int navigationBarHeight;
    private final int navigationBarWidth;
    private final int actionBarHeight;
    private final boolean hasNavigationBar;

    /**
     * Every value is read once, here. A later rotation or bar change needs a new instance.
     */
    public BarMetrics(Activity activity)
    {
        // Heights and widths are whatever ImmersionBar reports for this activity at construction
        // time.
        statusBarHeight = ImmersionBar.getStatusBarHeight(activity);
        navigationBarHeight = ImmersionBar.getNavigationBarHeight(activity);
        navigationBarWidth = ImmersionBar.getNavigationBarWidth(activity);
        actionBarHeight = ImmersionBar.getActionBarHeight(activity);
        hasNavigationBar = ImmersionBar.hasNavigationBar(activity);
    }

    public int getStatusBarHeight()
    {
        return statusBarHeight;
    }

    public int getNavigationBarHeight()
    {
        return navigationBarHeight;
    }

    public int getNavigationBarWidth()
    {
        return navigationBarWidth;
    }

    public int getActionBarHeight()
    {
        return actionBarHeight;
    }

    public boolean hasNavigationBar()
    {
        return hasNavigationBar;
    }
}

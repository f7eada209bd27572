package unnamed;

/**
 * Orientation, notch and bar sizes of a screen, as reported to a {@link BarStateListener}.
 */
public class BarState
{
    /**
     * The fields are public as well as settable, and nothing keeps the three orientation flags
     * exclusive of one another.
     */
    public boolean portrait;
    public boolean landscapeLeft;
    public boolean landscapeRight;
    public boolean notchScreen;
    public boolean navigationBar;
    public int statusBarHeight;
    public int navigationBarHeight;
    public int navigationBarWidth;
    /**
     * Kept apart from statusBarHeight, so a listener can tell the notch from the bar.
     */
    public int notchHeight;
    public int actionBarHeight;

    public void setPortrait(boolean portrait)
    {
        this.portrait = portrait;
    }

    public void setLandscapeLeft(boolean landscapeLeft)
    {
        this.landscapeLeft = landscapeLeft;
    }

    public void setLandscapeRight(boolean landscapeRight)
    {
        this.landscapeRight = landscapeRight;
    }

    public void setNotchScreen(boolean notchScreen)
    {
        this.notchScreen = notchScreen;
    }

    public void setNavigationBar(boolean navigationBar)
    {
        this.navigationBar = navigationBar;
    }

    public void setStatusBarHeight(int statusBarHeight)
    {
        this.statusBarHeight = statusBarHeight;
    }

    public void setNavigationBarHeight(int navigationBarHeight)
    {
        this.navigationBarHeight = navigationBarHeight;
    }

    public void setNavigationBarWidth(int navigationBarWidth)
    {
        this.navigationBarWidth = navigationBarWidth;
    }

    public void setNotchHeight(int notchHeight)
    {
        this.notchHeight = notchHeight;
    }

    public void setActionBarHeight(int actionBarHeight)
    {
        this.actionBarHeight = actionBarHeight;
    }
}

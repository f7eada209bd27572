package unnamed;

import android.app.Activity;
import android.content.res.Configuration;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;

/**
 * A host's immersion bar with the host's activity, its bar listener and the lifecycle calls that
 * ImmersionBarHelper makes (the library's own are package-private): while initialized, a
 * configuration change or resume applies the bar again; destroy releases a fragment's bar.
 */
public class ImmersionBarHandle
{
    public static class Params
    {
        public BarStateListener onBarListener;
    }

    private final ImmersionBar bar;
    private final Activity activity;
    private final Fragment supportFragment;
    private final android.app.Fragment fragment;
    /**
     * Made with the handle and never null.
     */
    private final Params params = new Params();
    private boolean initialized;

    public ImmersionBarHandle(Activity activity)
    {
        this(ImmersionBar.with(activity), activity, null, null);
    }

    public ImmersionBarHandle(DialogFragment dialogFragment)
    {
        // getActivity is null for a fragment not yet attached.
        this(ImmersionBar.with(dialogFragment), dialogFragment.getActivity(), dialogFragment, null);
    }

    public ImmersionBarHandle(Fragment fragment)
    {
        this(ImmersionBar.with(fragment), fragment.getActivity(), fragment, null);
    }

    public ImmersionBarHandle(android.app.DialogFragment dialogFragment)
    {
        // Platform fragments go in fragment, support ones in supportFragment; onDestroy picks its
        // release call by which is set.
        this(ImmersionBar.with(dialogFragment), dialogFragment.getActivity(), null, dialogFragment);
    }

    public ImmersionBarHandle(android.app.Fragment fragment)
    {
        this(ImmersionBar.with(fragment), fragment.getActivity(), null, fragment);
    }

    private ImmersionBarHandle(ImmersionBar bar, Activity activity, Fragment supportFragment, android.app.Fragment fragment)
    {
        this.bar = bar;
        this.activity = activity;
        this.supportFragment = supportFragment;
        this.fragment = fragment;
    }

    public Activity getActivity()
    {
        return activity;
    }

    public boolean initialized()
    {
        return initialized;
    }

    public Params getBarParams()
    {
        return params;
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        // Applies the bar again only once initialized.
        if (initialized) bar.init();
    }

    public void onResume()
    {
        if (initialized) bar.init();
    }

    public void onDestroy()
    {
        // An activity's handle holds neither fragment, so it only clears the flag.
        if (supportFragment != null)
        {
            ImmersionBar.destroy(supportFragment);
        }
        else if (fragment != null)
        {
            ImmersionBar.destroy(fragment);
        }
        initialized = false;
    }
}

/*
 * Static holder filled once at class load with a Handler on the main looper and the main thread.
 * Constructing another instance overwrites all three fields.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class MainLooperHolder {
    public static Handler mainHandler = null;

    public static MainLooperHolder instance = null;

    public static Thread mainThread = null;

    static {
        new MainLooperHolder();
    }

    public MainLooperHolder() {
        MainLooperHolder.instance = this;
        MainLooperHolder.mainHandler = new Handler(Looper.getMainLooper());
        MainLooperHolder.mainThread = Looper.getMainLooper().getThread();
    }

}

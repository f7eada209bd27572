/*
 * Android Service that is also a LifecycleOwner. Each lifecycle callback first tells the
 * ServiceLifecycleDispatcher, which posts the matching Lifecycle event, and then calls the
 * superclass.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ServiceLifecycleDispatcher;

public class LifecycleService extends Service implements LifecycleOwner {
    public final ServiceLifecycleDispatcher dispatcher = new ServiceLifecycleDispatcher(this);

    @Override
    public Lifecycle getLifecycle() {
        return dispatcher.getLifecycle();
    }

    /**
     * The dispatcher is notified before super, so observers see the start event first.
     */
    public void onStart(Intent intent, int startId) {
        dispatcher.onServicePreSuperOnStart();
        super.onStart(intent, startId);
    }

    /**
     * Only delegates to super; the start event is dispatched from onStart, which the default
     * onStartCommand calls.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public void onCreate() {
        dispatcher.onServicePreSuperOnCreate();
        super.onCreate();
    }

    public void onDestroy() {
        dispatcher.onServicePreSuperOnDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        dispatcher.onServicePreSuperOnBind();
        // Returns null, so binding clients get no interface; only the dispatcher event is emitted.
        return null;
    }
}

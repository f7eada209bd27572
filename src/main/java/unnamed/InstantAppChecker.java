/*
 * Answers whether the app runs as an instant app, caching one answer for the last application
 * context seen, compared by identity. On Android O and later it asks the PackageManager. On
 * earlier versions it checks whether the instant-apps runtime class can be loaded. The method is
 * synchronized, so the two static fields always change together.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

public class InstantAppChecker {
    public static Boolean cachedResult;
    public static Context appContext;

    public synchronized static boolean isInstantApp(Context context) {
        Context applicationContext = context.getApplicationContext();

        boolean cacheIsValid = appContext != null
                && cachedResult != null
                && appContext == applicationContext;

        if (cacheIsValid) return cachedResult;

        cachedResult = null;

        if (PlatformVersion.isAtLeastO()) {
            cachedResult = applicationContext.getPackageManager().isInstantApp();
        } else {
            try {
                context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                cachedResult = true;
            } catch (ClassNotFoundException e) {
                cachedResult = false;
            }
        }

        appContext = applicationContext;
        return cachedResult;
    }
}

package com.zenvolix.mirror.android.app;

import android.app.Service;
import android.os.IBinder;

import java.util.Map;

import top.niunaijun.blackreflection.annotation.BClassName;

/** Mirror of android.app.ActivityThread (see BlackReflection). */
@BClassName("android.app.ActivityThread")
public interface ActivityThreadContext {
    /**
     * Member names must match ActivityThread's hidden fields exactly.
     */
    Map<IBinder, Service> mServices();

    /**
     * Values are hidden ActivityClientRecord objects, hence typed Object here.
     */
    Map<IBinder, Object> mActivities();
}

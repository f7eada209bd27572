/*
 * Decides whether a package is wrapped by a protection shell, using the class loader built for it.
 * It first tries to load each of six known shell entry classes and reports protection on the first
 * one that loads. Otherwise it asks FCore for the package's launch intent and reports protection
 * when the launcher activity class cannot be loaded.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;

import com.zenvolix.lib.FCore;

import kotlin.collections.CollectionsKt;

public final class ShellLoaderChecker {
    public static final ShellLoaderChecker INSTANCE = new ShellLoaderChecker();

    /**
     * 检测已知壳的典型类名；未命中时，若启动 Activity 无法加载则判定为加壳。
     */

    public final boolean isProtected(ClassLoader classLoader, String packageName, int userId) {
        // With no loader nothing can be checked, so the package is treated as unprotected.
        if (classLoader == null) {
            return false;
        }

        // If ANY known shell class is loadable from the current classLoader => protected.
        for (String className : CollectionsKt.listOf(new String[]{
                "s.h.e.l.l.S",
                "com.shell.SuperApplication",
                "com.secshell.shellwrapper." + "SecAppWrapper",
                "com.tencent.StubShell." + "TxAppEntry",
                "com.stub." + "StubApp",
                "com.baidu.protect." + "StubApplication"
        })) {
            try {
                // Any Throwable, including linkage errors, simply moves the loop on to the next
                // name.
                classLoader.loadClass(className);
                return true;
            } catch (Throwable ignored) {
                // continue
            }
        }

        // Otherwise, a launcher activity that cannot be loaded marks the package as protected.
        FCore core = FCore.Companion.get();
        Intent launchIntent = core.getLaunchIntentForPackage(packageName, userId);

        // A package with no launch intent is reported as unprotected.
        if (launchIntent == null) {
            return false;
        }

        try {
            // If the component is null, getClassName throws, and the catch below also reports the
            // package as protected.
            ComponentName component = launchIntent.getComponent();

            classLoader.loadClass(component.getClassName());
            return false;
        } catch (Throwable ignored) {
            return true;
        }
    }
}

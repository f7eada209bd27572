package unnamed;

import java.io.File;
import java.util.Locale;

/**
 * Where the engine keeps a package: its APK under data/app/<pkg>, its data per user under
 * data/user/<userId>/<pkg> (the dir UserManagerService removes with the user), and its external
 * files under storage/emulated/<userId>/Android/data/<pkg>; all below StoragePaths.baseDir.
 */
public final class PackagePaths {
    public static final PackagePaths instance = new PackagePaths();

    /**
     * Read on every call, so each path below follows the current base dir.
     */
    private File base() {
        return StoragePaths.getBaseDir();
    }

    public File getAppDir(String packageName) {
        return new File(base(), "data/app/" + packageName);
    }

    public File getBaseApk(String packageName) {
        return new File(getAppDir(packageName), "base.apk");
    }

    public File getUserDataDir(int userId) {
        // The locale is fixed so %d always prints ASCII digits. For example, user 10 gives
        // data/user/10.
        return new File(base(), String.format(Locale.CHINA, "data/user/%d", userId));
    }

    public File getDataDir(String packageName, int userId) {
        return new File(getUserDataDir(userId), packageName);
    }

    public File getPrivateDir(String packageName, int userId) {
        // The private dir is the data dir itself, not a subdirectory of it.
        return getDataDir(packageName, userId);
    }

    public File getCacheDir(String packageName, int userId) {
        return new File(getDataDir(packageName, userId), "cache");
    }

    public File getExternalDir(String packageName, int userId) {
        // For example, user 0 and package a.b give storage/emulated/0/Android/data/a.b.
        return new File(base(), String.format(Locale.CHINA, "storage/emulated/%d/Android/data/%s", userId, packageName));
    }
}

/*
 * Resets one package's data directory for a user. It empties the directory two levels deep, then
 * deletes it and recreates it along with the cache directory. A symbolic link found at the data
 * directory, or at one of its direct child directories, is removed as an entry without its target
 * being emptied. The option argument is only null-checked.
 */
package unnamed;

import com.zenvolix.lib.common.pm.InstallOption;
import com.zenvolix.lib.system.server.pm.FPackage;
import com.zenvolix.lib.system.server.pm.FPackageSettings;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class PackageDataCleaner implements PackageClearer {
    /**
     * Empties the package's data dir for userId and recreates it with its cache dir.
     */
    @Override
    public int clearPackageData(FPackageSettings ps, InstallOption option, int userId) {
        Intrinsics.checkNotNullParameter(ps, "ps");
        Intrinsics.checkNotNullParameter(option, "option");
        PackagePaths paths = PackagePaths.instance;
        FPackage pkg = ps.pkg;
        Intrinsics.checkNotNull(pkg);
        String packageName = pkg.packageName;
        Intrinsics.checkNotNullExpressionValue(packageName, "ps.pkg!!.packageName");

        File dataDir = paths.getDataDir(packageName, userId);
        Intrinsics.checkNotNullParameter(dataDir, "dir");
        boolean isSymlink = false;
        if (dataDir.isDirectory()) {
            try {
                // Only the parent is made canonical, so the paths differ only when dataDir itself
                // is a link; a resolution error leaves isSymlink false.
                File resolved = dataDir.getParent() == null ? dataDir : new File(dataDir.getParentFile().getCanonicalFile(), dataDir.getName());
                isSymlink = !Intrinsics.areEqual(resolved.getCanonicalFile(), resolved.getAbsoluteFile());
            } catch (Exception ignored) {
            }
            if (!isSymlink) {
                String[] children = dataDir.list();
                if (children != null) {
                    for (String name : children) {
                        // For a child directory that is not a link, each grandchild is passed to
                        // clearDir, and then delete() removes the child itself, whether it is a
                        // file, an emptied directory or a link.
                        File child = new File(dataDir, name);
                        Intrinsics.checkNotNullParameter(child, "dir");
                        if (child.isDirectory()) {
                            boolean childIsSymlink = false;
                            try {
                                File resolvedChild = child.getParent() == null ? child : new File(child.getParentFile().getCanonicalFile(), child.getName());
                                childIsSymlink = !Intrinsics.areEqual(resolvedChild.getCanonicalFile(), resolvedChild.getAbsoluteFile());
                            } catch (Exception ignored) {
                            }
                            if (!childIsSymlink) {
                                String[] grandChildren = child.list();
                                if (grandChildren != null) {
                                    for (String grandChildName : grandChildren) {
                                        FileDeleter.instance.clearDir(new File(child, grandChildName));
                                    }
                                }
                            }
                        }
                        child.delete();
                    }
                }
            }
        }
        dataDir.delete();

        // Recreated after the deletion, so the package starts with an empty data directory and an
        // empty cache directory.
        FileDeleter.makeDirs(paths.getDataDir(ps.pkg.packageName, userId));
        FileDeleter.makeDirs(paths.getCacheDir(ps.pkg.packageName, userId));
        // Returns 0 on every path.
        return 0;
    }
}

/*
 * Exports and imports one app's data for a user as a zip archive, and exposes this through a
 * binder stub. exportAppData stages an empty cache directory, writes the package's accounts into a
 * parcel saved as "app.data", and zips that file with the package's private and external
 * directories. importAppData reads "app.data" back, checks the package is installed and that every
 * "private/" and "external/" entry resolves inside its target directory, backs both directories
 * up, unzips, and appends the saved accounts. ServiceHolder resolves a local or remote instance
 * and caches it in the static field.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import kotlin.jvm.internal.Intrinsics;
import com.zenvolix.lib.FCore;
import com.zenvolix.lib.abs.ISystemService;
import com.zenvolix.lib.common.FMessageResult;
import com.zenvolix.lib.system.server.accounts.FAccount;
import com.zenvolix.lib.system.server.data.FAppData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * data manager
 */
public final class AppDataManagerService extends IAppDataManager.Stub implements ISystemService {

    /**
     * Process-wide holder; getService resolves the service on demand and caches it in the static
     * field.
     */
    public static final ServiceHolder holder = new ServiceHolder();
    /**
     * Cache used by ServiceHolder.getService; it is replaced whenever the cached binder no longer
     * answers a ping.
     */
    public static IAppDataManager service = null;

    @Override
    public void systemReady() {
    }

    @Override
    public void systemStarted() {
    }

    /**
     * Everything after the installed check runs inside try/catch, so any failure comes back as an
     * error result rather than an exception.
     */
    @Override
    public synchronized FMessageResult exportAppData(int userId, String packageName, String outFile) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(outFile, "outFile");

        FCore.Companion companion = FCore.Companion;
        // Staging directory named "<userId>-<packageName>", e.g. "0-com.example"; exports run one
        // at a time, so two exports of the same user and package never share it.
        File rootDir = new File(companion.getContext().getCacheDir(), userId + "-" + packageName);
        File dataFile = new File(rootDir, "app.data");

        EngineUtils.log("FDataManagerService", "exportAppData userId: " + userId + ", packageName: " + packageName);

        // An uninstalled package returns before the try block, so no staging directory is created
        // or deleted and no processes are killed.
        boolean installed = HookSettings.Companion.getInstance().isInstalled(packageName, userId);
        if (!installed) {
            return FMessageResult.buildError(companion.getContext().getString(CoreStrings.not_install_app));
        }

        // The parcel only serializes FAppData into bytes; it is recycled in the finally block on
        // every later path.
        Parcel p = Parcel.obtain();
        Intrinsics.checkNotNullExpressionValue(p, "obtain()");
        try {
            // A staging directory left from an earlier run is emptied before reuse. Its children
            // are cleared only when it is not a symbolic link, so a link's target is not emptied.
            // delete() then removes the directory, or the link entry when it is one.
            if (rootDir.exists()) {
                Intrinsics.checkNotNullParameter(rootDir, "dir");
                if (rootDir.isDirectory()) {
                    boolean isSymlink;
                    try {
                        // Only the parent is made canonical while the last name is kept, so the
                        // comparison differs only when rootDir itself is a link. For example, with
                        // a real parent and a real "0-com.example" directory both paths match and
                        // the directory is cleared.
                        File resolved = rootDir.getParent() == null ? rootDir : new File(rootDir.getParentFile().getCanonicalFile(), rootDir.getName());
                        isSymlink = !Intrinsics.areEqual(resolved.getCanonicalFile(), resolved.getAbsoluteFile());
                    } catch (Exception ignored) {
                        // If resolving fails, the directory is treated as a real one and is
                        // cleared.
                        isSymlink = false;
                    }
                    if (!isSymlink) {
                        String[] children = rootDir.list();
                        if (children != null) {
                            for (String child : children) {
                                FileDeleter.instance.clearDir(new File(rootDir, child));
                            }
                        }
                    }
                }
                rootDir.delete();
            }
            // Recreated empty so that app.data can be written into it.
            FileDeleter.makeDirs(rootDir);
            ProcessManagerService.Companion.getInstance().killProcesses(packageName, userId);

            ArrayList<ZipHelper.ArchiveEntry> archives = new ArrayList<>();

            AccountManagerService accountStore = AccountManagerService.instance;
            Intrinsics.checkNotNullParameter(packageName, "packageName");
            // Keeps only accounts whose packageName equals the exported package; other packages'
            // accounts for the same user are not saved.
            ArrayList<FAccount> packageAccounts = new ArrayList<>();
            for (FAccount account : accountStore.getUserAccounts(userId).accounts) {
                if (Intrinsics.areEqual(account.packageName, packageName)) {
                    packageAccounts.add(account);
                }
            }
            FAppData appData = new FAppData(0, packageName, packageAccounts);

            EngineUtils.log("FDataManagerService", "appData " + appData);

            // These bytes are what importAppData unmarshals with the FAppData(Parcel) constructor,
            // so the write and read formats must stay in step.
            appData.writeToParcel(p, 0);
            p.setDataPosition(0);

            Intrinsics.checkNotNullParameter(p, "p");
            FileOutputStream fo = new FileOutputStream(dataFile);
            try {
                fo.write(p.marshall());
            } finally {
                fo.close();
            }

            archives.add(new ZipHelper.ArchiveEntry(dataFile.getAbsolutePath()));

            PackagePaths paths = PackagePaths.instance;
            File privateDir = paths.getPrivateDir(packageName, userId);
            // The names "private" and "external" correspond to the "private/" and "external/"
            // entry prefixes that importAppData checks and maps back to directories.
            archives.add(new ZipHelper.ArchiveEntry(privateDir.getAbsolutePath(), "private"));

            File externalDir = paths.getExternalDir(packageName, userId);
            archives.add(new ZipHelper.ArchiveEntry(externalDir.getAbsolutePath(), "external"));

            boolean success = ZipHelper.zip(archives, outFile);
            // The message follows the zip result.
            return new FMessageResult(success, FCore.Companion.getContext().getString(success ? CoreStrings.export_success : CoreStrings.export_data_error));
        } catch (Throwable e) {
            // Any Throwable from copying accounts, writing app.data or zipping ends up as the
            // export_data_error message.
            e.printStackTrace();
            EngineUtils.logError("FDataManagerService", "exportAppData", e);
            return FMessageResult.buildError(FCore.Companion.getContext().getString(CoreStrings.export_data_error));
        } finally {
            // Runs on every return path after the installed check, so the staging dir never
            // outlives the call.
            p.recycle();
            Intrinsics.checkNotNullParameter(rootDir, "dir");
            // Same link-guarded clearing as at the start; it runs after both success and failure.
            if (rootDir.isDirectory()) {
                boolean isSymlink;
                try {
                    File resolved = rootDir.getParent() == null ? rootDir : new File(rootDir.getParentFile().getCanonicalFile(), rootDir.getName());
                    isSymlink = !Intrinsics.areEqual(resolved.getCanonicalFile(), resolved.getAbsoluteFile());
                } catch (Exception ignored) {
                    isSymlink = false;
                }
                if (!isSymlink) {
                    String[] children = rootDir.list();
                    if (children != null) {
                        for (String child : children) {
                            FileDeleter.instance.clearDir(new File(rootDir, child));
                        }
                    }
                }
            }
            rootDir.delete();
        }
    }

    /**
     * Succeeds only after the files are unpacked and the accounts are saved; a Throwable on any
     * step becomes parse_data_error.
     */
    @Override
    public FMessageResult importAppData(int userId, String inFile) {
        Intrinsics.checkNotNullParameter(inFile, "inFile");

        ZipFile zipFile = null;
        try {
            EngineUtils.log("FDataManagerService", "importAppData userId: " + userId + ", file: " + inFile);

            zipFile = new ZipFile(inFile);
            // If the archive has no "app.data" entry, getEntry returns null and getInputStream
            // throws, which leads to the parse_data_error result.
            ZipEntry entry = zipFile.getEntry("app.data");
            InputStream inputStream = zipFile.getInputStream(entry);
            Intrinsics.checkNotNullExpressionValue(inputStream, "zipFile.getInputStream(z\u2026le.getEntry(CONFIG_NAME))");
            byte[] data = StreamUtils.readBytes(inputStream);
            FileDeleter fileDeleter = FileDeleter.instance;
            Intrinsics.checkNotNullParameter(data, "bytes");

            Parcel p = Parcel.obtain();
            Intrinsics.checkNotNullExpressionValue(p, "obtain()");
            // Unmarshals the bytes written by exportAppData; the position is reset so that the
            // FAppData constructor reads from the start.
            p.unmarshall(data, 0, data.length);
            p.setDataPosition(0);
            FAppData appData;
            try {
                appData = new FAppData(p);
            } finally {
                p.recycle();
            }

            EngineUtils.log("FDataManagerService", "appData " + appData);

            // verify install
            String packageName = appData.packageName;
            // The target package comes from the archive's own app.data, not from the caller, and
            // must be installed for this user.
            boolean installed = HookSettings.Companion.getInstance().isInstalled(packageName, userId);
            if (!installed) {
                return FMessageResult.buildError(FCore.Companion.getContext().getString(CoreStrings.not_install_app));
            }

            PackagePaths paths = PackagePaths.instance;

            File privateDir = paths.getPrivateDir(packageName, userId);
            File externalDir = paths.getExternalDir(packageName, userId);
            ArrayList<ZipHelper.ArchiveEntry> archives = new ArrayList<>();
            // Maps each archive prefix to the package's current directory; here the prefix is the
            // first argument and the path the second.
            archives.add(new ZipHelper.ArchiveEntry("private/", privateDir.getAbsolutePath()));
            archives.add(new ZipHelper.ArchiveEntry("external/", externalDir.getAbsolutePath()));

            // Every entry is checked before any file is touched, and a single entry that escapes
            // rejects the whole archive. Entries with neither prefix, such as app.data, are not
            // checked.
            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
            while (zipEntries.hasMoreElements()) {
                String entryName = zipEntries.nextElement().getName();
                boolean inside = true;
                if (entryName.startsWith("private/")) {
                    // For example, "private/../x" canonicalizes to a path outside privateDir, so
                    // isInsideDir returns false and import stops with decompression_error.
                    inside = isInsideDir(privateDir, entryName.substring("private/".length()));
                } else if (entryName.startsWith("external/")) {
                    inside = isInsideDir(externalDir, entryName.substring("external/".length()));
                }
                if (!inside) {
                    return FMessageResult.buildError(FCore.Companion.getContext().getString(CoreStrings.decompression_error));
                }
            }

            // Runs only after validation has passed.
            ProcessManagerService.Companion.getInstance().killProcesses(packageName, userId);

            // Each backup is the directory's path with "_bak" appended and sits beside it.
            File privateDirBack = new File(paths.getPrivateDir(packageName, userId) + "_bak");
            File externalDirBack = new File(paths.getExternalDir(packageName, userId) + "_bak");
            fileDeleter.copyFile(privateDir, privateDirBack);
            fileDeleter.copyFile(externalDir, externalDirBack);

            // If unzip reports failure, the backups are copied back over both directories and an
            // error is returned.
            boolean decompression = ZipHelper.unzip(archives, inFile);
            if (!decompression) {
                fileDeleter.copyFile(privateDirBack, privateDir);
                fileDeleter.copyFile(externalDirBack, externalDir);

                return FMessageResult.buildError(FCore.Companion.getContext().getString(CoreStrings.decompression_error));
            }
            // The backups are cleared only after a successful unzip.
            fileDeleter.clearDir(privateDirBack);
            fileDeleter.clearDir(externalDirBack);

            // restore accounts
            AccountManagerService accountStore = AccountManagerService.instance;
            List<FAccount> accounts = appData.accounts;
            Intrinsics.checkNotNullParameter(accounts, "accounts");
            // Saved accounts are appended to the user's list without comparing them with existing
            // entries, then persisted.
            accountStore.getUserAccounts(userId).accounts.addAll(accounts);
            accountStore.saveAccounts();

            EngineUtils.log("FDataManagerService", "decompression " + decompression);
        } catch (Throwable e) {
            e.printStackTrace();
            EngineUtils.logError("FDataManagerService", "importAppData", e);

            return FMessageResult.buildError(FCore.Companion.getContext().getString(CoreStrings.parse_data_error));
        } finally {
            // Closes the archive on every path, including the early error returns inside the try
            // block.
            CloseUtils.closeQuietly(zipFile);
        }
        FMessageResult result = FMessageResult.buildSuccess();
        Intrinsics.checkNotNullExpressionValue(result, "buildSuccess()");
        return result;
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. Adding the
     * separator rejects siblings that share a prefix: with base /a/b, the relative path "../b2/x"
     * gives /a/b2/x, which starts with "/a/b" but not with "/a/b/".
     */
    private static boolean isInsideDir(File base, String relative) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = new File(base, relative).getCanonicalPath();
        return path.equals(basePath) || path.startsWith(basePath + File.separator);
    }

    /**
     * service holder
     */
    public static final class ServiceHolder {
        /**
         * The cached instance is returned only while its binder answers a ping; otherwise the
         * service is resolved again. In the server process a new local instance is created.
         * Elsewhere the service looks up the "data_manager" binder and either uses its
         * same-process interface or wraps the binder in a Proxy.
         */
        public final IAppDataManager getService() {
            IAppDataManager current = service;
            if (current != null && current.asBinder().pingBinder()) {
                IAppDataManager cached = service;
                Intrinsics.checkNotNull(cached);
                return cached;
            }

            if (FCore.Companion.isServer()) {
                service = new AppDataManagerService();
            } else {
                IBinder binder = FCore.Companion.get().getService("data_manager");
                if (binder == null) {
                    service = null;
                } else {
                    IInterface localInterface = binder.queryLocalInterface("com.zenvolix.lib.system.server.data.IFDataManagerService");
                    // The local interface is used only if it implements IAppDataManager; otherwise
                    // the binder is accessed through the proxy.
                    IAppDataManager localService = localInterface instanceof IAppDataManager ? (IAppDataManager) localInterface : null;
                    service = localService == null ? new IAppDataManager.Stub.Proxy(binder) : localService;
                }
            }

            // With no service binder there is nothing to call.
            if (service == null) {
                throw new IllegalStateException("data_manager is not available");
            }
            return service;
        }
    }
}

package unnamed;

import com.zenvolix.lib.common.pm.InstallOption;
import com.zenvolix.lib.system.server.pm.FPackageSettings;

/**
 * One step on a package's data: returns 0 when done.
 */
public interface PackageClearer {
    /**
     * A result other than 0 means the step is not done.
     */
    int clearPackageData(FPackageSettings ps, InstallOption option, int userId);
}

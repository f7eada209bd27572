package unnamed

/**
 * Packages that, once the policy is enabled, count as installed for every engine user when they
 * were installed with InstallOption flag 4 (see FPackageSettings.getUserState).
 */
class PackagePolicy {
    private val packages = HashSet<String>()

    /**
     * Volatile, so isEnabled reads it without a lock. The package set is read under the instance
     * lock.
     */
    @Volatile
    private var enabled = false

    @Synchronized
    fun containsPackage(packageName: String?): Boolean = packages.contains(packageName)

    fun isEnabled(): Boolean = enabled

    companion object {
        @JvmField
        val instance = PackagePolicy()
    }
}

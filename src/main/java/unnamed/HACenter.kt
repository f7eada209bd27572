package unnamed

/** The engine package manager as the package-manager proxy reaches it (see HookSettings). */
object HACenter {
    @JvmStatic
    fun getPMS(): IFPackageManagerService = HookSettings.packageManager
}

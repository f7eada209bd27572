package unnamed

/**
 * Whether a clone's process may not start: the per-package rules block it in BlackList, where a
 * null component name stands for the whole process.
 */
object PackageBlocker {
    @JvmStatic
    fun check(userId: Int, packageName: String?, processName: String?): Boolean =
        BlackList.instance.isBlack(userId, packageName, processName, null)
}

package unnamed

/**
 * Whether a clone's process may not start. The block list is the per-package rules' black
 * processes; nothing in the program fills it yet, so every process may start.
 */
object PackageBlocker {
    private val blocked = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()

    @JvmStatic
    fun check(userId: Int, packageName: String?, processName: String?): Boolean =
        "$userId/$packageName/$processName" in blocked || "-1/$packageName/$processName" in blocked
}

package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * Components a clone may not reach (the per-package rules' black activities, services, broadcasts
 * and providers). Nothing in the program fills it yet, so nothing is blocked.
 */
class BlackList {
    private val blocked = ConcurrentHashMap.newKeySet<String>()

    fun isBlack(userId: Int, packageName: String?, processName: String?, name: String?): Boolean =
        "$userId/$packageName/$processName/$name" in blocked || "-1/$packageName/$processName/$name" in blocked

    companion object {
        @JvmField
        val instance = BlackList()
    }
}

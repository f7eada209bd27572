package unnamed

import com.zenvolix.lib.FCore

/** The clones whose processes the process manager starts ahead of use. */
object PreloadTask {
    /** Up to [count] installed clones as (package, user) pairs, in user order. */
    @JvmStatic
    fun get(count: Int): List<Pair<String, Int>> {
        val result = ArrayList<Pair<String, Int>>()
        for (user in FCore.get().users) {
            for (app in HookSettings.instance().getInstalledApplications(0, user.id)) {
                // Checked before each add, so a count of 0 or less gives an empty list and the
                // result never holds more than count.
                if (result.size >= count) return result
                result += app.packageName to user.id
            }
        }
        return result
    }
}

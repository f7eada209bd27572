package unnamed

import android.content.pm.ResolveInfo

object ResolveHelper {
    /**
     * The best of several matches, as the system orders them: higher priority, then higher
     * preferred order, then a default match; the first of equals wins.
     */
    @JvmStatic
    fun pickBest(list: List<ResolveInfo>): ResolveInfo? {
        // sortedWith is stable, so the first of equal matches stays first. isDefault true sorts
        // before false, and an empty list gives null.
        return list.sortedWith(
            compareByDescending<ResolveInfo> { it.priority }
                .thenByDescending { it.preferredOrder }
                .thenByDescending { it.isDefault }
        ).firstOrNull()
    }
}

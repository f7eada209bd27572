package unnamed

import com.tencent.mmkv.MMKV

/** One per-app engine feature that is on (see FeatureFragment's ids 200-206). */
data class FeatureConfig(val type: Int)

/**
 * The features switched on per user and package, kept in the MMKV store "feature_config"; a
 * feature is on when a config of its type is stored.
 */
object FeatureConfigManager {
    private val mmkv get() = MMKV.mmkvWithID("feature_config", MMKV.MULTI_PROCESS_MODE)

    private fun key(userId: Int, pkg: String) = "$userId/$pkg"

    /**
     * Pieces that are not integers are dropped, so an absent or empty entry gives no features.
     */
    @Synchronized
    fun getConfig(userId: Int, pkg: String): List<FeatureConfig> =
        mmkv.decodeString(key(userId, pkg), "")!!.split(',')
            .mapNotNull { it.toIntOrNull() }.map { FeatureConfig(it) }

    @Synchronized
    fun setConfig(userId: Int, pkg: String, type: Int, on: Boolean) {
        // A set, so switching a feature on twice stores it only once.
        val types = getConfig(userId, pkg).map { it.type }.toMutableSet()
        if (on) types.add(type) else types.remove(type)
        // Stored sorted and comma-joined; for example, switching on 203 and then 200 stores
        // "200,203".
        mmkv.encode(key(userId, pkg), types.sorted().joinToString(","))
    }

    fun isEnabled(userId: Int, pkg: String?, type: Int): Boolean =
        pkg != null && getConfig(userId, pkg).any { it.type == type }
}

/** A page of per-app features: loading, loaded, or one changed. */
sealed class ViewState {
    object Loading : ViewState()
    class Success(val data: List<FeatureConfig>) : ViewState()
    object Changed : ViewState()
}

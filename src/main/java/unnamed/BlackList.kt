package unnamed

import com.tencent.mmkv.MMKV
import java.util.concurrent.ConcurrentHashMap

/**
 * Components a clone may not reach (the per-package rules' black activities, services, broadcasts
 * and providers). The app's component manager fills it per user; it is kept in the MMKV store
 * "component_black_list".
 */
class BlackList {
    private val blocked = ConcurrentHashMap.newKeySet<String>()
    private val store get() = MMKV.mmkvWithID("component_black_list", MMKV.MULTI_PROCESS_MODE)

    init {
        runCatching { store.decodeString("blocked", "")!!.split('\n').filter { it.isNotEmpty() } }
            .getOrNull()?.let { blocked.addAll(it) }
    }

    /** Blocks (or lets again) the component [name] of [packageName] for [userId]; a null name is the whole process. */
    fun setBlack(userId: Int, packageName: String, processName: String?, name: String?, black: Boolean) {
        val key = "$userId/$packageName/$processName/$name"
        if (black) blocked.add(key) else blocked.remove(key)
        store.encode("blocked", blocked.joinToString("\n"))
    }

    fun isBlack(userId: Int, packageName: String?, processName: String?, name: String?): Boolean =
        "$userId/$packageName/$processName/$name" in blocked || "-1/$packageName/$processName/$name" in blocked

    companion object {
        @JvmField
        val instance = BlackList()
    }
}

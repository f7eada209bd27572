package unnamed

import com.tencent.mmkv.MMKV
import com.zenvolix.lib.FCore
import com.zenvolix.lib.rule.common.action.BaseRuleAction
import com.zenvolix.lib.rule.common.action.ProcessRuleAction
import java.util.concurrent.ConcurrentHashMap

/**
 * Components a clone may not reach (the per-package rules' black activities, services, broadcasts
 * and providers). The app's component manager fills it per user; it is kept in the MMKV store
 * "component_black_list".
 */
class BlackList {
    /**
     * A concurrent set, so isBlack can read while setBlack writes from another thread.
     */
    private val blocked = ConcurrentHashMap.newKeySet<String>()
    /**
     * Fetched again on each use. Multi-process mode lets every process of the app share the file.
     */
    private val store get() = MMKV.mmkvWithID("component_black_list", MMKV.MULTI_PROCESS_MODE)

    init {
        // Read once at construction. A missing or unreadable value leaves the set empty. Entries
        // another process writes later are not reread.
        runCatching { store.decodeString("blocked", "")!!.split('\n').filter { it.isNotEmpty() } }
            .getOrNull()?.let { blocked.addAll(it) }
    }

    /** Blocks (or lets again) the component [name] of [packageName] for [userId]; a null name is the whole process. */
    fun setBlack(userId: Int, packageName: String, processName: String?, name: String?, black: Boolean) {
        // A null part is written as the text "null". For example, user 0, package p, no process
        // and no name give "0/p/null/null".
        val key = "$userId/$packageName/$processName/$name"
        if (black) blocked.add(key) else blocked.remove(key)
        // Every change rewrites the whole set as one newline-joined string.
        store.encode("blocked", blocked.joinToString("\n"))
    }

    /**
     * A stored user id of -1 matches every user.
     */
    fun isBlack(userId: Int, packageName: String?, processName: String?, name: String?): Boolean =
        "$userId/$packageName/$processName/$name" in blocked || "-1/$packageName/$processName/$name" in blocked ||
            isBlackByRule(userId, packageName, processName, name)

    /** Whether the package's rule blacks the process ([name] null) or the component [name]. */
    private fun isBlackByRule(userId: Int, packageName: String?, processName: String?, name: String?): Boolean {
        val rule = FCore.get().getRule(userId, packageName, processName) ?: return false
        // With no name, only the process rules count, matched by process name.
        if (name == null) return rule.processRules.any { it.name == processName && it.action == ProcessRuleAction.BLACK.value() }
        val black = BaseRuleAction.BLACK.value()
        return rule.activityRules.any { it.name == name && it.action == black } ||
            rule.serviceRules.any { it.name == name && it.action == black } ||
            rule.broadcastRules.any { it.name == name && it.action == black } ||
            rule.contentProviderRules.any { it.name == name && it.action == black }
    }

    companion object {
        @JvmField
        val instance = BlackList()
    }
}

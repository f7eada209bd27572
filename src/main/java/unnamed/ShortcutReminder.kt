package unnamed

import com.tencent.mmkv.MMKV

/** Whether the hint after a shortcut request is still shown (the user can turn it off for good). */
object ShortcutReminder {
    private val mmkv get() = MMKV.defaultMMKV()

    /**
     * Defaults to true, so the hint shows until the user turns it off.
     */
    var isEnabled: Boolean
        get() = mmkv.decodeBool("shortcut_reminder", true)
        set(value) {
            mmkv.encode("shortcut_reminder", value)
        }
}

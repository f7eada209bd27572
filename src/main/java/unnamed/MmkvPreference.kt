package unnamed

import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A setting stored under [key] in [mmkv]; [defaultValue] until one is stored. */
open class MmkvPreference<T>(
    private val key: String,
    private val defaultValue: T,
    private val mmkv: MMKV,
) : ReadWriteProperty<Any?, T> {

    /**
     * The read type follows defaultValue, not T. A null default, or any type not listed, throws on
     * every read.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (defaultValue) {
        is Boolean -> mmkv.decodeBool(key, defaultValue)
        is Int -> mmkv.decodeInt(key, defaultValue)
        is Long -> mmkv.decodeLong(key, defaultValue)
        is Float -> mmkv.decodeFloat(key, defaultValue)
        is String -> mmkv.decodeString(key, defaultValue)
        else -> throw IllegalArgumentException("Unsupported setting type of $key")
    } as T

    /**
     * Here the value's own type picks the encode. A null value throws, so a setting cannot be
     * cleared through this setter.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        when (value) {
            is Boolean -> mmkv.encode(key, value)
            is Int -> mmkv.encode(key, value)
            is Long -> mmkv.encode(key, value)
            is Float -> mmkv.encode(key, value)
            is String -> mmkv.encode(key, value)
            else -> throw IllegalArgumentException("Unsupported setting type of $key")
        }
    }
}

/** A setting AppSettings marks as observable; it is stored as any other [MmkvPreference]. */
class MmkvObservablePreference<T>(key: String, defaultValue: T, mmkv: MMKV) :
    MmkvPreference<T>(key, defaultValue, mmkv)

/** A boolean setting stored as an int flag (1 or 0). */
class MmkvFlagPreference(
    private val key: String,
    private val defaultValue: Boolean,
    private val mmkv: MMKV,
) : ReadWriteProperty<Any?, Boolean> {
    /**
     * Any stored int other than 0 reads as true. The default is mapped the same way, 1 for true
     * and 0 for false.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean =
        mmkv.decodeInt(key, if (defaultValue) 1 else 0) != 0

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        mmkv.encode(key, if (value) 1 else 0)
    }
}

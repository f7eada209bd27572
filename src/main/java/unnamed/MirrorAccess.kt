package unnamed

import com.zenvolix.mirror.android.content.pm.ParceledListSliceContext
import top.niunaijun.blackreflection.BlackReflection

/** The ParceledListSlice mirror of a slice object, under the names its callers use. */
object MirrorAccess {
    /**
     * Created with false as the last argument. The NetworkCapabilities mirror passes true, which
     * makes a failing call throw.
     */
    @JvmStatic
    fun parceledListSlice(slice: Any?): ParceledListSliceContext =
        BlackReflection.create(ParceledListSliceContext::class.java, slice, false)
}

/**
 * The same mirror as parceledListSlice; a null slice is passed on as it is.
 */
fun asSlice(slice: Any?): ParceledListSliceContext = MirrorAccess.parceledListSlice(slice)

fun Any.toSlice(): ParceledListSliceContext = MirrorAccess.parceledListSlice(this)

package unnamed

import android.net.NetworkCapabilities
import com.zenvolix.mirror.android.net.NetworkCapabilitiesContext
import top.niunaijun.blackreflection.BlackReflection

/** The NetworkCapabilities mirror of this object; a failing call throws, so its caller sees it. */
fun NetworkCapabilities.wrap(): NetworkCapabilitiesContext =
    BlackReflection.create(NetworkCapabilitiesContext::class.java, this, true)

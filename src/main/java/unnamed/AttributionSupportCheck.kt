/*
 * Returns true only on Android 12 (S) or later when ClassUtil.classReady resolves the
 * AttributionSource mirror; ContentProviderBinder uses it as a lazy initializer.
 */
package unnamed

import com.zenvolix.lib.utils.compat.BuildCompat
import com.zenvolix.mirror.android.content.AttributionSourceContext
import kotlin.jvm.internal.Lambda
import top.niunaijun.blackreflection.utils.ClassUtil

object AttributionSupportCheck : Lambda<Boolean>(0), () -> Boolean {
    override fun invoke(): Boolean {
        return BuildCompat.isS() && ClassUtil.classReady(AttributionSourceContext::class.java) != null
    }
}

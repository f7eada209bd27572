package unnamed

import com.zenvolix.mirror.android.app.ActivityClientRecordContext
import top.niunaijun.blackreflection.BlackReflection

/** This ActivityThread activity record, read through its mirror. */
fun Any.recordOf(): ActivityClientRecordContext =
    BlackReflection.create(ActivityClientRecordContext::class.java, this, false)

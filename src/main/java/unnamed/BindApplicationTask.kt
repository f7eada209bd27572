/*
 * Task run with a Context that binds the given package's application through the owning
 * ActivityThreadHook, then opens the ConditionVariable so a waiting thread can continue.
 */
package unnamed

import android.content.Context
import android.os.ConditionVariable
import kotlin.jvm.internal.Lambda

class BindApplicationTask(
    private val owner: ActivityThreadHook,
    private val packageName: String,
    private val tag: String,
    private val done: ConditionVariable
) : Lambda<Unit>(1), (Context) -> Unit {

    override operator fun invoke(context: Context): Unit {
        owner.bindApplicationInternal(packageName, tag)
        done.open()
    }
}

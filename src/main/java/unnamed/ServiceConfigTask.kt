/*
 * Task run with a Context that passes the new Configuration to the Service's
 * onConfigurationChanged, then opens the ConditionVariable so a waiting thread can continue.
 */
package unnamed

import android.app.Service
import android.content.Context
import android.content.res.Configuration
import android.os.ConditionVariable
import kotlin.jvm.internal.Lambda

class ServiceConfigTask(
    private val service: Service,
    private val newConfig: Configuration,
    private val done: ConditionVariable
) : Lambda<Unit>(1), (Context) -> Unit {

    override operator fun invoke(context: Context): Unit {
        service.onConfigurationChanged(newConfig)
        done.open()
    }
}

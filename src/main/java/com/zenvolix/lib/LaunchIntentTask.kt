/*
 * Launches an intent for a given user through CoreManager.service after blocking the calling
 * thread for 300 ms.
 */
package com.zenvolix.lib

import android.content.Intent
import unnamed.AsyncScope
import unnamed.CoreManager

class LaunchIntentTask(private val intent: Intent, private val userId: Int) :
    (AsyncScope<FCore>) -> Unit {
    override fun invoke(scope: AsyncScope<FCore>) {
        Thread.sleep(300)
        CoreManager.service.launchIntent(intent, userId)
    }
}

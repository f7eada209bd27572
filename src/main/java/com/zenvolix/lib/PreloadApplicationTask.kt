/*
 * Preloads an app process for a user through CoreManager.service, then optionally notifies the
 * caller.
 */
package com.zenvolix.lib

import unnamed.AsyncScope
import unnamed.CoreManager

class PreloadApplicationTask(private val packageName: String,
                                          private val processName: String,
                                          private val userId: Int,
                                          private val callback: Runnable?,
                                          private val core: FCore) :
    (AsyncScope<FCore>) -> Unit {
    override fun invoke(scope: AsyncScope<FCore>) {
        CoreManager.service.preloadApplication(packageName, processName, userId)
        // The callback is posted to core.mHandler, so it runs on that handler's thread only after
        // preloading returns; a null callback is skipped.
        if (callback != null) {
            core.mHandler.post(callback)
        }
    }
}

/*
 * A singleton async task that starts the SystemBootstrap instance when invoked.
 */
package com.zenvolix.lib

import unnamed.AsyncScope
import unnamed.SystemBootstrap

object StartSystemTask : (AsyncScope<FCore>) -> Unit {
    override fun invoke(scope: AsyncScope<FCore>) {
        SystemBootstrap.instance.start()
    }
}

/*
 * Packages a service start as a function of a ScopeCoroutine. Invoking it passes the intent,
 * resolved type and the space's user id to the manager provider.
 */
package com.zenvolix.lib.system.proxy

import android.content.Intent

import com.zenvolix.lib.system.binder.FInvocationHandler.UserSpace

import unnamed.ActivityManagerProvider
import unnamed.ScopeCoroutine

class StartServiceAsync(
    val intent: Intent,
    val resolvedType: String?,
    val space: UserSpace
) : (ScopeCoroutine) -> Unit {
    override fun invoke(scope: ScopeCoroutine) {
        ActivityManagerProvider.instance.get().startService(
            intent, resolvedType, space.userId
        )
    }
}

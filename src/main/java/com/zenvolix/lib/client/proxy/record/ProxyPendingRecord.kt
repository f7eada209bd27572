package com.zenvolix.lib.client.proxy.record

import android.content.Intent

/**
 * A clone's pending intent (to an activity or a service) carried by the stub intent the system
 * holds: the original intent and the clone's user ride in the stub's extras.
 */
class ProxyPendingRecord(val target: Intent?, val userId: Int) {
    companion object {
        private const val TARGET = "_F_|_pending_target_"
        private const val USER_ID = "_F_|_pending_user_id_"

        @JvmStatic
        fun saveStub(stub: Intent, target: Intent, userId: Int) {
            stub.putExtra(TARGET, target)
            stub.putExtra(USER_ID, userId)
        }

        /** What [saveStub] put in [stub]. */
        @JvmStatic
        fun create(stub: Intent): ProxyPendingRecord =
            ProxyPendingRecord(stub.getParcelableExtra(TARGET), stub.getIntExtra(USER_ID, 0))
    }
}

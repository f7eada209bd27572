package com.zenvolix.lib.client.proxy.record

import android.content.Intent

/**
 * A clone's broadcast carried by the stub intent sent through the system: the original intent and
 * the clone's user ride in the stub's extras.
 */
class ProxyBroadcastRecord(val intent: Intent?, val userId: Int) {
    companion object {
        /**
         * These keys sit in the stub's extras beside any extras the stub already carries; saveStub
         * and create must use the same pair.
         */
        private const val INTENT = "_F_|_broadcast_intent_"
        private const val USER_ID = "_F_|_broadcast_user_id_"

        @JvmStatic
        fun saveStub(stub: Intent, intent: Intent, userId: Int) {
            stub.putExtra(INTENT, intent)
            stub.putExtra(USER_ID, userId)
        }

        /** What [saveStub] put in [stub]; null for an intent that carries no clone broadcast. */
        @JvmStatic
        fun create(stub: Intent): ProxyBroadcastRecord? {
            // Only the intent extra decides; a stub that has it but lacks the user id gives user
            // 0.
            if (!stub.hasExtra(INTENT)) return null
            return ProxyBroadcastRecord(stub.getParcelableExtra(INTENT), stub.getIntExtra(USER_ID, 0))
        }
    }
}

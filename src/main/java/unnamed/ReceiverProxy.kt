package unnamed

import android.content.IIntentReceiver
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.zenvolix.lib.client.proxy.record.ProxyBroadcastRecord
import java.util.concurrent.ConcurrentHashMap

/**
 * The receiver handed to the system for a clone's registerReceiver: a broadcast a clone sent
 * through a stub intent reaches the receiver as the clone's original intent.
 */
class ReceiverProxy private constructor(private val receiver: IIntentReceiver) : IIntentReceiver.Stub() {

    override fun performReceive(
        intent: Intent?, resultCode: Int, data: String?, extras: Bundle?,
        ordered: Boolean, sticky: Boolean, sendingUser: Int
    ) {
        // A null intent, or a broadcast with no stub record, reaches the receiver unchanged.
        val original = intent?.let { ProxyBroadcastRecord.create(it)?.intent } ?: intent
        // Everything but the intent is passed on as received, sendingUser included.
        receiver.performReceive(original, resultCode, data, extras, ordered, sticky, sendingUser)
    }

    companion object {
        /** The proxy of each clone receiver, by the receiver's binder. */
        @JvmField
        val receiverMap = ConcurrentHashMap<IBinder, IIntentReceiver>()

        @JvmStatic
        fun getProxy(receiver: IIntentReceiver): IIntentReceiver =
            receiverMap.getOrPut(receiver.asBinder()) { ReceiverProxy(receiver) }
    }
}

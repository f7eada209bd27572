package unnamed;

import java.util.Map;

/**
 * Passes every response to the receiver unchanged.
 */
public final class ForwardingLogger implements ResponseCallback {
    public final ResponseReceiver delegate;

    public ForwardingLogger(ResponseReceiver receiver) {
        this.delegate = receiver;
    }

    @Override
    public final void onResponse(String id, int status, Throwable error, byte[] data, Map headers) {
        this.delegate.handleResponse(id, status, error, data, headers);
    }
}

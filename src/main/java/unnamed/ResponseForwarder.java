/*
 * Adapts a ResponseReceiver to ResponseCallback by passing each onResponse call to handleResponse
 * with all five arguments unchanged.
 */
package unnamed;

import java.util.Map;

public final class ResponseForwarder implements ResponseCallback {
    public final ResponseReceiver delegate;

    public ResponseForwarder(ResponseReceiver receiver) {
        this.delegate = receiver;
    }

    @Override
    public final void onResponse(String id, int status, Throwable error, byte[] data, Map headers) {
        this.delegate.handleResponse(id, status, error, data, headers);
    }
}

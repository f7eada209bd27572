package unnamed;

import java.util.Map;

/**
 * Called with the outcome of an upload: app id, status code, error, body and headers.
 */
public interface ResponseCallback
{
    void onResponse(String id, int status, Throwable error, byte[] data, Map headers);
}

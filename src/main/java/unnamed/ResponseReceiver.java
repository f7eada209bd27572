package unnamed;

import java.util.Map;

/**
 * Handles the outcome of an upload that a {@link ResponseCallback} passes on.
 */
public interface ResponseReceiver
{
    void handleResponse(String id, int status, Throwable error, byte[] data, Map headers);
}

package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.AvailabilityException;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.TaskCompletionSource;

import androidx.collection.ArrayMap;

import java.util.Map;
import java.util.Set;

/**
 * Tracks failures for a given set of API clients.
 */
public final class AvailabilityTracker {
    /**
     * Number of keys still awaiting a result; the callback fires when it reaches 0.
     */
    public int pendingCount;
    public TaskCompletionSource<Map<ApiKey<?>, String>> resultCallback;
    public ArrayMap<ApiKey<?>, ConnectionResult> results;
    public boolean hasError;
    public ArrayMap<ApiKey<?>, String> messages;

    /**
     * Returns the keys that availability results are tracked for.
     */
    public final Set<ApiKey<?>> getPendingKeys() {
        return this.results.keySet();
    }

    /**
     * Notifies the tracker that a key has an availability result.
     *
     * @param key              The key returning the result.
     * @param connectionResult The result code.
     */
    public final void onResult(ApiKey<?> key, ConnectionResult connectionResult, String message) {
        this.results.put(key, connectionResult);
        this.messages.put(key, message);
        this.pendingCount--;
        // A single unsuccessful result makes the whole outcome an exception, even if all the
        // others succeed.
        if (!connectionResult.isSuccess()) {
            this.hasError = true;
        }
        // Completes exactly once if each key reports once; a duplicate report drives the count
        // below zero and skips completion.
        if (this.pendingCount == 0) {
            if (this.hasError) {
                this.resultCallback.setException(new AvailabilityException(this.results));
            } else {
                this.resultCallback.setResult(this.messages);
            }
        }
    }
}

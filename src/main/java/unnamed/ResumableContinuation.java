/*
 * Continuation contract: it is resumed with a result object and exposes its coroutine context.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface ResumableContinuation<T> {
    void resumeWith(Object result);


    CoroutineContext getContext();
}

package unnamed;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

/**
 * List node that is notified with the cause when its owner is cancelled.
 */
public abstract class CancelHandler extends LockFreeLinkedListNode implements UnaryFunction<Throwable, NoResult> {
    public abstract void onCancel(Throwable cause);
}

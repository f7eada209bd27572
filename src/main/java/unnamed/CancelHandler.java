/*
 * Lock-free list node that is also callable with a Throwable; subclasses react to cancellation in
 * onCancel.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.internal.LockFreeLinkedListNode;

public abstract class CancelHandler extends LockFreeLinkedListNode implements Function1<Throwable, Unit> {
    public abstract void onCancel(Throwable cause);
}

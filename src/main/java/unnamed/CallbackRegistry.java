/*
 * Holds script callbacks in two ordered maps keyed by integer position and runs them against one
 * row. addCallback files a callable under "create" or "edit". runCallbacks wraps the row once and
 * calls every edit callback in ascending key order, restoring the row's snapshot when one returns
 * 2 or a non-number. It then calls every create callback and ignores their results.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

public final class CallbackRegistry
{
    public final TreeMap createCallbacks = new TreeMap();
    public final TreeMap editCallbacks = new TreeMap();

    /**
     * Calls the callable with a single argument. ScriptArgs.toInt converts a numeric result; any
     * other result yields -1, which runCallbacks treats like 2.
     */
    public static final int invokeCallback(ScriptContext evaluator, ScriptCallable callback, ScriptValue argument)
    {
        ScriptValue result = callback.execute(evaluator, Collections.singletonList(argument));
        if (result instanceof ScriptNumber)
            return ScriptArgs.toInt(result.numberValue());

        return -1;
    }

    public final void addCallback(String name, int position, ScriptCallable callback, String callbackType)
    {
        TreeMap target;

        if ("create".equals(callbackType))
            target = createCallbacks;
        else if ("edit".equals(callbackType))
            target = editCallbacks;
        else
            throw new IllegalStateException("Unknown callback type: " + callbackType);

        // A position that is already taken is not overwritten. The callback goes one past the
        // current largest key, so existing keys {1, 5} with position 1 give key 6.
        int key = target.containsKey(position) ? ((Integer) target.lastKey()).intValue() + 1 : position;
        target.put(key, callback);
    }

    public final void runCallbacks(ScriptContext evaluator, com.google.android.gms.internal.measurement.u5d1 row)
    {
        EventWrapper params = new EventWrapper(row);
        for (Iterator<Integer> it = editCallbacks.keySet().iterator(); it.hasNext();)
        {
            // The value from row.ב() is cloned before each edit callback, so row.ו can restore it
            // if that callback's result asks for a rollback.
            com.google.android.gms.internal.measurement.u5d0 copy = row.ב().clone();
            int index = invokeCallback(evaluator, (ScriptCallable) editCallbacks.get(it.next()), params);

            if (index == 2 || index == -1)
                row.ו(copy);
        }

        // Create callbacks run only after every edit callback, and they share the same wrapped
        // row.
        for (Iterator<Integer> it = createCallbacks.keySet().iterator(); it.hasNext();)
            invokeCallback(evaluator, (ScriptCallable) createCallbacks.get(it.next()), params);
    }
}

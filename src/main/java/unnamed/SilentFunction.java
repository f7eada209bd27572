/*
 * Script function named "silent" that ignores its constructor arguments, call scope and argument
 * list, and returns itself.
 */
package unnamed;

import java.util.List;

public final class SilentFunction extends ScriptFunction {
    public SilentFunction(ScriptRuntime loggingCallback, String name) {
        super("silent");
    }

    @Override
    public final ScriptValue execute(ScriptContext scope, List list) {
        return this;
    }
}

package unnamed;

import java.util.List;

public final class SilentFunction extends ScriptFunction {
    public SilentFunction(LoggingCallback loggingCallback, String name) {
        super("silent");
    }

    @Override
    public final ScriptValue apply(ScriptScope scope, List list) {
        return this;
    }
}

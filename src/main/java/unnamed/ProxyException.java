package unnamed;

/**
 * Thrown by a hook that gives no answer: the binder replies with the default value of
 * {@link #type}, the return type of the hooked method.
 */
public class ProxyException extends Exception {

    public final Class<?> type;

    public ProxyException(Class<?> type) {
        super("no result for " + type);
        // The default reply follows this type: false for boolean, 0 for the number types, null for
        // objects.
        this.type = type;
    }
}

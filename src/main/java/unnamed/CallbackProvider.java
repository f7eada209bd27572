package unnamed;

/**
 * Marks a holder of a shared {@link Callbacks.Callback}.
 */
public interface CallbackProvider
{
}

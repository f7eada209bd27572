package unnamed;

/**
 * Provides a value when asked.
 */
public interface ValueProvider<T>
{
    /**
     * Each call asks for the value again.
     */
    T get();
}

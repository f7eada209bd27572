package unnamed;

/**
 * Supplies a value on request (the Graph/Graphs pattern of the flag holders).
 */
public interface Graph<T>
{
    /**
     * Implies no caching; Graphs.memoize adds that.
     */
    T get();
}

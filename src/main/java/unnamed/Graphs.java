package unnamed;

/**
 * Factories for {@link Graph}: a fixed instance, and a memoizing wrapper that asks its delegate
 * once and then keeps the answer.
 */
public final class Graphs
{
    public static <T> Graph<T> ofInstance(final T instance)
    {
        return () -> instance;
    }

    public static <T> Graph<T> memoize(final Graph<T> delegate)
    {
        return new Graph<T>()
        {
            // initialized is written after value. A reader that sees it true without the lock
            // therefore also sees value.
            volatile boolean initialized;
            T value;

            @Override
            public T get()
            {
                if (!initialized)
                {
                    synchronized (this)
                    {
                        if (!initialized)
                        {
                            // If the delegate throws, initialized stays false and the next get
                            // asks again. A null answer is kept like any other.
                            value = delegate.get();
                            initialized = true;
                        }
                    }
                }
                return value;
            }
        };
    }
}

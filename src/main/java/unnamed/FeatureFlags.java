/*
 * Singleton Graph that supplies one DefaultFeatureFlags through a memoized graph and exposes its
 * isEnabled result statically.
 */
package unnamed;

public final class FeatureFlags implements Graph
{
    public static final FeatureFlags instance = new FeatureFlags();

    public final Graph delegate;

    public FeatureFlags()
    {
        Graph delegate = Graphs.ofInstance(new DefaultFeatureFlags());
        // Memoizing means DefaultFeatureFlags is created only once.
        this.delegate = Graphs.memoize(delegate);
    }

    public static boolean isEnabled()
    {
        // Reads the flag from the shared instance's BooleanFlagSource.
        return instance.get().isEnabled();
    }

    @Override
    public final BooleanFlagSource get()
    {
        // The cast requires the delegate to yield a BooleanFlagSource.
        return (BooleanFlagSource) this.delegate.get();
    }
}

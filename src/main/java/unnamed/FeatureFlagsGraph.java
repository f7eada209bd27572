/*
 * Process-wide provider of a BooleanFlagSource built from DefaultFeatureFlags and memoized through
 * Graphs.memoize. run reads isEnabled, ignores the result and reports true; isReady returns
 * isActive.
 */
package unnamed;

public final class FeatureFlagsGraph implements Graph
{
	public final Graph delegate;

	public FeatureFlagsGraph()
	{
		Graph lazy = Graphs.ofInstance(new DefaultFeatureFlags());

		delegate = Graphs.memoize(lazy);
	}

	public static final FeatureFlagsGraph instance = new FeatureFlagsGraph();

	public static boolean run()
	{
		instance.get().isEnabled();

		return true;
	}

	public static boolean isReady()
	{
		return instance.get().isActive();
	}

	@Override
	public final BooleanFlagSource get()
	{
		return (BooleanFlagSource) delegate.get();
	}
}

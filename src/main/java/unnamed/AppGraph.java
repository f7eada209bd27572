package unnamed;

/**
 * Shared {@link Graph} that hands out the flags of a memoized {@link DefaultFeatureFlags} graph.
 */
public final class AppGraph implements Graph {
  /**
   * Answers from the shared instance, so every caller reads the same memoized flags.
   */
  public static boolean isReady() {
    return INSTANCE.get().isEnabled();
  }

  public static final AppGraph INSTANCE = new AppGraph();

  public final Graph delegate;

  public AppGraph() {
    delegate = Graphs.memoize(Graphs.ofInstance(new DefaultFeatureFlags()));
  }

  @Override
  public final BooleanFlagSource get() {
    // The cast needs the delegate to yield a BooleanFlagSource, or it throws ClassCastException.
    return (BooleanFlagSource) delegate.get();
  }
}

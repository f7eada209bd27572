package unnamed;

/**
 * Shared {@link Graph} that hands out the snapshot of a wrapped {@link DefaultSnapshot} graph.
 */
public final class AppGraph implements Graph {
  public static boolean isReady() {
    return INSTANCE.getSnapshot().isEnabled();
  }

  public static final AppGraph INSTANCE = new AppGraph();

  public final Graph delegate;

  public AppGraph() {
    delegate = Graphs.wrap(Graphs.of(new DefaultSnapshot()));
  }

  @Override
  public final Snapshot getSnapshot() {
    return (Snapshot) delegate.getSnapshot();
  }
}

package unnamed;

/**
 * Told about each new selection of type S.
 */
public abstract class SelectionListener<S>
{
    public abstract void onSelectionChanged(S selection);
}

package unnamed;

/**
 * Something that can refresh itself.
 */
public interface RefreshTarget
{
    void refresh();
}

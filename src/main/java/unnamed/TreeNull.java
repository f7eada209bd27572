package unnamed;

/**
 * The null node; one shared instance.
 */
public final class TreeNull extends TreeElement
{
    public static final TreeNull INSTANCE = new TreeNull();

    @Override
    public boolean equals(Object other)
    {
        // Any TreeNull equals any other, so extra instances still match INSTANCE.
        return other instanceof TreeNull;
    }

    @Override
    public int hashCode()
    {
        return TreeNull.class.hashCode();
    }
}

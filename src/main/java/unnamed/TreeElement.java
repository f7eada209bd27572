package unnamed;

/**
 * A node of a tree of values (arrays, null, ...).
 */
public abstract class TreeElement
{
}

package unnamed;

/**
 * An animation of keyframes of type K giving values of type A.
 */
public abstract class ValueAnimation<K, A>
{
}

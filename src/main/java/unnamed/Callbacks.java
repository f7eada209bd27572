package unnamed;

/**
 * Callback types whose methods all have defaults, so an implementation overrides only what it
 * needs.
 */
public final class Callbacks
{
    /**
     * Declares no methods, so any class can implement it.
     */
    public interface Callback
    {
    }
}

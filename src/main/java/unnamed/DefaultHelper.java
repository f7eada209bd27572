package unnamed;

/**
 * The shared helper {@link Defaults#DEFAULT_HELPER}; it keeps no state.
 */
public class DefaultHelper
{
}

package unnamed;

/**
 * Flag values as built in: both flags off.
 */
public class DefaultFeatureFlags implements BooleanFlagSource
{
    /**
     * Always false. Nothing here changes either flag at runtime.
     */
    @Override
    public boolean isEnabled()
    {
        return false;
    }

    @Override
    public boolean isActive()
    {
        return false;
    }
}

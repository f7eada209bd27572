package unnamed;

/**
 * Flag values as built in: both flags off until set.
 */
public class DefaultFeatureFlags implements BooleanFlagSource
{
    public boolean enabled;
    public boolean active;

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public boolean isActive()
    {
        return active;
    }
}

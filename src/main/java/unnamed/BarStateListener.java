package unnamed;

/**
 * Told the bar state after an orientation change.
 */
public interface BarStateListener
{
    /**
     * The state's fields are public and writable by the listener.
     */
    void onBarChange(BarState barState);
}

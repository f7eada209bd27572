/*
 * Reports two boolean states of an implementer: available and enabled.
 */
package unnamed;

public interface Toggleable
{
    boolean isAvailable();
    boolean isEnabled();
}

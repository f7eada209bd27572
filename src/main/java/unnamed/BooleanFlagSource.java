/*
 * A pair of boolean flags that callers read without passing any arguments.
 */
package unnamed;

public interface BooleanFlagSource
{
	boolean isEnabled();

	boolean isActive();
}

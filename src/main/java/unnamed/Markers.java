/*
 * Holds a shared kotlinx Symbol named "NULL"; two more symbols are created at class load and then
 * discarded.
 */
package unnamed;

import kotlinx.coroutines.internal.Symbol;

public final class Markers {
    public static final Symbol nullMarker = new Symbol("NULL");

    static {
        new Symbol("UNINITIALIZED");
        new Symbol("DONE");
    }
}

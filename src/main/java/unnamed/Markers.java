package unnamed;

public final class Markers {
    /**
     * Only the NULL marker is reachable; the other two are created and discarded.
     */
    public static final Marker nullMarker = new Marker("NULL");

    static {
        new Marker("UNINITIALIZED");
        new Marker("DONE");
    }
}

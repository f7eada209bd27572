/*
 * Declares read-only device figures: enabled state, label, average load, and free and total bytes.
 */
package unnamed;

public interface DeviceStats {
    boolean isEnabled();

    String getLabel();

    double getAverageLoad();

    long getFreeBytes();

    long getTotalBytes();
}

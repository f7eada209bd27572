/*
 * Minimal contract for views that report and stop nested scrolling.
 */
package unnamed;

public interface NestedScrollingChild {

    boolean isNestedScrollingEnabled();

    void stopNestedScroll();
}

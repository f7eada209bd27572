package unnamed;

import android.view.MenuItem;

/**
 * Callbacks for hover and selection on items of a u5d4 menu.
 */
public interface MenuActionListener {

    void onMenuItemHovered(androidx.appcompat.view.menu.u5d4 menu, MenuItem item);

    void onMenuItemSelected(androidx.appcompat.view.menu.u5d4 menu, MenuItem item);
}

package unnamed;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Callbacks for hover and selection on items of a MenuBuilder menu.
 */
public interface MenuActionListener {

    void onMenuItemHovered(MenuBuilder menu, MenuItem item);

    void onMenuItemSelected(MenuBuilder menu, MenuItem item);
}

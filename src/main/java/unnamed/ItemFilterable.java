package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Filters the given items by a query.
 */
public interface ItemFilterable<Item extends ViewItem<? extends RecyclerView.u5ef>> {
    void filterItems(
            CharSequence query,
            List<? extends Item> items
    );

    void clear();
}

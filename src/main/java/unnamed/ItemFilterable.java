/*
 * Contract for filtering a list of FastAdapter items by a text query, plus a clear operation.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.IItem;

import java.util.List;

public interface ItemFilterable<Item extends IItem<? extends RecyclerView.ViewHolder>> {
    void filterItems(
            CharSequence query,
            List<? extends Item> items
    );

    void clear();
}

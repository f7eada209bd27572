package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Base for item binders whose view lookups fall back to the interface's default implementations.
 * Subclasses only have to supply click handling.
 */
public abstract class AbstractItemViewHolderBinder<Item extends ViewItem<? extends RecyclerView.ViewHolder>> implements ItemViewProvider<Item> {


    @Override
    public List<View> getItemViews(RecyclerView.ViewHolder viewHolder) {
        // Forwards to the interface's static default helper, passing this binder as the receiver.
        return ItemViewProvider.DefaultImpls.getItemViews(this, viewHolder);
    }



    //默认getItemView
    @Override
    public View getItemView(RecyclerView.ViewHolder viewHolder) {
        // Uses the same default helper pattern as getItemViews for a single view.
        return ItemViewProvider.DefaultImpls.getItemView(this, viewHolder);
    }


    //是一个抽象方法 需要实现类去实现这个方法
    public abstract boolean onItemClick(View view, int i, FastAdapter<Item> fastAdapter, Item item);

}

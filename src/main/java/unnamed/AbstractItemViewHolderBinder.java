/*
 * Base click hook for FastAdapter list items: view binding is handed to the EventHook default
 * implementations, and subclasses supply the click handling through onItemClick.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.listeners.EventHook;

import java.util.List;

public abstract class AbstractItemViewHolderBinder<Item extends IItem<? extends RecyclerView.ViewHolder>> implements EventHook<Item> {


    @Override
    public List<View> onBindMany(RecyclerView.ViewHolder viewHolder) {
        // Calls the default body that Kotlin exposes to Java through DefaultImpls.
        return EventHook.DefaultImpls.onBindMany(this, viewHolder);
    }



    //默认getItemView
    @Override
    public View onBind(RecyclerView.ViewHolder viewHolder) {
        return EventHook.DefaultImpls.onBind(this, viewHolder);
    }


    //是一个抽象方法 需要实现类去实现这个方法
    public abstract boolean onItemClick(View view, int position, FastAdapter<Item> fastAdapter, Item item);

}

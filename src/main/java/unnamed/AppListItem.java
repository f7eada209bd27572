/*
 * Draws one row of an app list with the app's name and icon, plus an optional badge showing its
 * user ID. The row keeps the whole list as well as its own app, and setAppBean must be called
 * before binding, or bindView leaves the views untouched. On each bind it groups the full list by
 * package name. It shows the badge only when some package occurs more than once and this row's
 * user ID is non-zero.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.clone.box.R;
import com.app.clone.box.databinding.ItemBoxAppBinding;
import com.mikepenz.fastadapter.binding.AbstractBindingItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class AppListItem extends AbstractBindingItem<ItemBoxAppBinding> {

    /**
     * The full list, not just this row's app; it is read only to find packages that occur more
     * than once.
     */
    public final List<BoxAppBean> listBean;
    public BoxAppBean appBean;

    public AppListItem(List<BoxAppBean> list) {
        super();
        Intrinsics.checkNotNullParameter(list, "listBean");
        this.listBean = list;
    }

    @Override
    public void bindView(ItemBoxAppBinding binding, List<?> payloads) {
        super.bindView(binding, payloads);

        // With no app set, binding changes nothing and the views keep whatever they showed before.
        if (appBean != null) {
            var appBean = this.appBean;
            binding.nameTv.setText(appBean.getName());
            binding.iconIv.setImageDrawable(appBean.getIcon());

            // The grouping is rebuilt from the whole list on every bind. For example, packages [a,
            // b, a] give {a: 2 entries, b: 1 entry}, which turns the badge condition on.
            var grouped = new LinkedHashMap<String, List<BoxAppBean>>();
            for (var item : listBean) {
                var key = item.getPkg();
                var list = grouped.get(key);
                if (list == null) {
                    list = new ArrayList<BoxAppBean>();
                    grouped.put(key, list);
                }
                list.add(item);
            }

            // The badge is shown only when some package appears more than once.
            var shouldShowBadge = !grouped.isEmpty() && grouped.entrySet().stream().anyMatch(it -> it.getValue().size() > 1);
            // User ID 0 always hides the badge. With user ID 10 and a repeated package, the badge
            // shows "10".
            if (appBean.getUserID() != 0 && shouldShowBadge) {
                binding.subscriptIv.setVisibility(View.VISIBLE);
                binding.subscriptTv.setVisibility(View.VISIBLE);
                binding.subscriptTv.setText(String.valueOf(appBean.getUserID()));
            } else {
                binding.subscriptIv.setVisibility(View.GONE);
                binding.subscriptTv.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public ItemBoxAppBinding createBinding(LayoutInflater inflater, ViewGroup parent) {
        return ItemBoxAppBinding.inflate(inflater, parent, false);
    }

    @Override
    public int getType() {
        // FastAdapter uses this value as the item's view type; a resource id is used so the value
        // is unique.
        return R.id.app_name;
    }

    public final BoxAppBean getAppBean() {
        return appBean;
    }

    /**
     * Rejects null and returns the same item so calls can be chained after the constructor.
     */
    public final AppListItem setAppBean(BoxAppBean appBean) {
        Intrinsics.checkNotNullParameter(appBean, "appBean");
        this.appBean = appBean;
        return this;
    }
}

/*
 * Binds one AppInfo into an inflated AppItemBinding row of a binding-based list adapter.
 * setAppBean stores the model and createBinding inflates the row without attaching it. bindView
 * then copies the name, package name and icon into the views, and shows the corner label only for
 * apps whose isSupport() is false.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.clone.box.R;
import com.app.clone.box.databinding.AppItemBinding;
import com.mikepenz.fastadapter.binding.AbstractBindingItem;
import com.velnotro.utils.extension.ViewExtKt;
import com.othershe.cornerlabelview.CornerLabelView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class AppItemBinder extends AbstractBindingItem<AppItemBinding> {


    /**
     * Stays null until setAppBean is called, and bindView leaves the row's views unchanged while
     * it is null.
     */
    public AppInfo appBean;

    public final AppInfo getAppBean() {
        return this.appBean;
    }


    /**
     * Returns this, so creating the item and setting its model can be chained.
     */
    public final AppItemBinder setAppBean(AppInfo appBean) {
        Intrinsics.checkNotNullParameter(appBean, "appBean");
        this.appBean = appBean;
        return this;
    }


    @Override
    public void bindView(AppItemBinding binding, List<? extends Object> list) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        Intrinsics.checkNotNullParameter(list, "payloads");
        super.bindView(binding, list);
        AppInfo appBean = this.appBean;
        if (appBean != null) {
            binding.nameView.setText(appBean.getName());
            binding.descView.setText(appBean.getPackageName());
            binding.iconView.setImageDrawable(appBean.getIcon());
            CornerLabelView cornerLabelView = binding.cornerView;
            Intrinsics.checkNotNullExpressionValue(cornerLabelView, "binding.cornerView");
            // The label is visible when the app is not supported and GONE otherwise, so a hidden
            // label takes no layout space.
            ViewExtKt.setVisibleIf(cornerLabelView, !appBean.isSupport(), View.GONE);
            // The text comes from the shared LabelProvider value, so it is the same for every row.
            binding.cornerView.setText1(String.valueOf(LabelProvider.INSTANCE.getValue()));
        }
    }


    @Override
    public int getType() {
        // The adapter tells item types apart by this id, and every AppItemBinder reports the same
        // one.
        return R.id.appName;
    }


    @Override
    public AppItemBinding createBinding(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToParent is false because the list adapter attaches the row to its parent itself.
        AppItemBinding appItemBindingInflate = AppItemBinding.inflate(layoutInflater, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(appItemBindingInflate, "inflate(inflater, parent, false)");
        return appItemBindingInflate;
    }
}

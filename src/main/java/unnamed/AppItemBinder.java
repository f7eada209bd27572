package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.app.clone.box.R;
import com.velnotro.utils.extension.ViewExtKt;
import com.othershe.cornerlabelview.CornerLabelView;

import java.util.List;

public final class AppItemBinder extends BindingItem<AppItemBinding> {


    public AppBean appBean;

    public final AppBean getAppBean() {
        return this.appBean;
    }


    public final AppItemBinder setAppBean(AppBean appBean) {
        pl.ו(appBean, "appBean");
        this.appBean = appBean;
        return this;
    }


    @Override
    public void bindItem(AppItemBinding binding, List<? extends Object> list) {
        pl.ו(binding, "binding");
        pl.ו(list, "payloads");
        super.bindItem(binding, list);
        AppBean appBean = this.appBean;
        if (appBean != null) {
            binding.nameView.setText(appBean.getName());
            binding.descView.setText(appBean.getDescription());
            binding.iconView.setImageDrawable(appBean.getIcon());
            CornerLabelView cornerLabelView = binding.cornerView;
            pl.ה(cornerLabelView, "binding.cornerView");
            ViewExtKt.setVisibleIf(cornerLabelView, !appBean.isHidden(), 0, 2, null);
            binding.cornerView.ג(String.valueOf(LabelProvider.INSTANCE.getValue()));
        }
    }


    @Override
    public int getNameId() {
        return R.id.appName;
    }


    @Override
    public AppItemBinding createBinding(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        pl.ו(layoutInflater, "inflater");
        AppItemBinding appItemBindingInflate = AppItemBinding.inflate(layoutInflater, viewGroup, false);
        pl.ה(appItemBindingInflate, "inflate(inflater, parent, false)");
        return appItemBindingInflate;
    }
}

package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.app.clone.box.R;

import java.util.List;

/**
 * List row that shows a CheckableBean as a checkbox with a title.
 */
public final class CheckableItem extends BaseBindingItem<CheckableBinding> {

    public CheckableBean bean;

    @Override
    public void bind(CheckableBinding viewBinding, List<?> payloads) {
        Intrinsics.checkNotNullParameter(viewBinding, "binding");
        Intrinsics.checkNotNullParameter(payloads, "payloads");
        super.bind(viewBinding, payloads);

        CheckableBean checkableBean = bean;
        if (checkableBean != null) {
            // The box is checked when the bean is not disabled, so checked means enabled.
            viewBinding.checkBox.setChecked(!checkableBean.isDisabled());
            viewBinding.titleView.setText(checkableBean.getTitle());
        }
    }

    @Override
    public int getItemId() {
        // Every instance reports the same id, so rows of this type cannot be told apart by id.
        return R.id.enable;
    }

    @Override
    public CheckableBinding createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        CheckableBinding inflate = CheckableBinding.inflate(inflater, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(inflater,parent,false)");
        return inflate;
    }

    /**
     * Returns this so the call can be chained after construction; the bean must be non-null.
     */
    public final CheckableItem setBean(CheckableBean checkableBean) {
        Intrinsics.checkNotNullParameter(checkableBean, "bean");
        this.bean = checkableBean;
        return this;
    }

    public final CheckableBean getBean() {
        return this.bean;
    }
}

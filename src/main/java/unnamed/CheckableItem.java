/*
 * Binds a BoxComponentBean into an inflated CheckableBinding row: the checkbox follows the bean's
 * status and the title shows its name.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.app.clone.box.R;
import com.app.clone.box.databinding.CheckableBinding;
import com.mikepenz.fastadapter.binding.AbstractBindingItem;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * List row that shows a BoxComponentBean as a checkbox with a title.
 */
public final class CheckableItem extends AbstractBindingItem<CheckableBinding> {

    public BoxComponentBean bean;

    @Override
    public void bindView(CheckableBinding viewBinding, List<?> payloads) {
        Intrinsics.checkNotNullParameter(viewBinding, "binding");
        Intrinsics.checkNotNullParameter(payloads, "payloads");
        super.bindView(viewBinding, payloads);

        // With no bean set, both views are left as they are, so a recycled row keeps the values
        // from its previous binding; setBean must come before binding.
        BoxComponentBean checkableBean = bean;
        if (checkableBean != null) {
            // The box is checked when the component is enabled.
            viewBinding.checkBox.setChecked(checkableBean.status);
            viewBinding.titleView.setText(checkableBean.getName());
        }
    }

    @Override
    public int getType() {
        // Every row of this kind shares one view type.
        return R.id.enable;
    }

    @Override
    public CheckableBinding createBinding(LayoutInflater inflater, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Passing false leaves attaching the view to its parent to the list.
        CheckableBinding inflate = CheckableBinding.inflate(inflater, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(inflater,parent,false)");
        return inflate;
    }

    /**
     * Returns this so that creating the item and setting its bean can be chained in one
     * expression.
     */
    public final CheckableItem setBean(BoxComponentBean checkableBean) {
        Intrinsics.checkNotNullParameter(checkableBean, "bean");
        this.bean = checkableBean;
        return this;
    }

    public final BoxComponentBean getBean() {
        return this.bean;
    }
}

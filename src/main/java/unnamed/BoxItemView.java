package unnamed;

import android.content.Context;

public class BoxItemView extends BaseItemView {
    public BoxItemView(Context context) {
        super(context);
    }

    @Override
    public int getItemDefaultMarginResId() {
        return Dimens.itemDefaultMargin;
    }

    @Override
    public int getItemLayoutResId() {
        return Layouts.boxItem;
    }

}

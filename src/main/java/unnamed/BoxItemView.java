/*
 * Builds an item view that takes its default margin and its layout from the Material library's
 * bottom-navigation item resources.
 */
package unnamed;

import android.content.Context;

import com.google.android.material.R;

public class BoxItemView extends BaseItemView {
    public BoxItemView(Context context) {
        super(context);
    }

    @Override
    public int getItemDefaultMarginResId() {
        return R.dimen.design_bottom_navigation_margin;
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.design_bottom_navigation_item;
    }

}

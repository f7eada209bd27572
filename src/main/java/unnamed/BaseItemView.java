package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Item view of a navigation bar: inflates the subclass's item layout into itself and reads its
 * default margin.
 */
public abstract class BaseItemView extends FrameLayout
{
    public final int defaultMargin;

    public BaseItemView(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(getItemLayoutResId(), this, true);
        defaultMargin = getResources().getDimensionPixelSize(getItemDefaultMarginResId());
    }

    public abstract int getItemDefaultMarginResId();

    public abstract int getItemLayoutResId();
}

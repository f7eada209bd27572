package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Item view of a navigation bar: inflates the subclass's item layout into itself.
 */
public abstract class BaseItemView extends FrameLayout
{
    public BaseItemView(Context context)
    {
        super(context);
        // This runs inside the constructor, so a subclass's getItemLayoutResId must not rely on
        // its own fields, which are still unset.
        LayoutInflater.from(context).inflate(getItemLayoutResId(), this, true);
    }

    public abstract int getItemDefaultMarginResId();

    public abstract int getItemLayoutResId();
}

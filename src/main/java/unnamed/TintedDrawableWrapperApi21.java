package unnamed;

import android.content.res.Resources;

/**
 * From API 21 the wrapped drawable tints itself with the state's tint list and mode.
 */
public class TintedDrawableWrapperApi21 extends TintedDrawableWrapper
{
    public TintedDrawableWrapperApi21(TintedDrawableState state, Resources resources)
    {
        super(state, resources);
    }

    @Override
    public void applyTint()
    {
        // Unlike the base, this passes the list and mode through even when either is null.
        wrapped.setTintList(state.tintList);
        wrapped.setTintMode(state.tintMode);
    }
}

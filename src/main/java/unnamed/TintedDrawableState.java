/*
 * Shared constant state behind the tinted drawable wrappers, holding the wrapped drawable's state
 * plus a tint list and mode. newDrawable builds a TintedDrawableWrapper below Lollipop and a
 * TintedDrawableWrapperApi21 from Lollipop on, each backed by this state. The copy constructor
 * copies references, so both states share the same delegate state and tint list objects.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

public final class TintedDrawableState extends Drawable.ConstantState
{
    public int changingFlags;
    public Drawable.ConstantState delegateState;
    public ColorStateList tintList = null;
    /**
     * Starts at the wrapper's default mode until a copy or caller sets another one.
     */
    public PorterDuff.Mode tintMode = TintedDrawableWrapper.DEFAULT_TINT_MODE;

    /**
     * Creates a new tinted drawable state.
     * @param copy state to copy from, or null
     */
    public TintedDrawableState(TintedDrawableState copy)
    {
        if (copy != null)
        {
            this.changingFlags = copy.changingFlags;
            this.delegateState = copy.delegateState;
            this.tintList = copy.tintList;
            this.tintMode = copy.tintMode;
        }
    }

    @Override
    public int getChangingConfigurations()
    {
        // Combines this state's own flags with the delegate's, so 0x1 | 0x4 gives 0x5. With no
        // delegate, only changingFlags counts.
        return changingFlags | (delegateState != null ? delegateState.getChangingConfigurations() : 0);
    }

    @Override
    public Drawable newDrawable()
    {
        // Passes null resources through to the wrapper.
        return newDrawable(null);
    }

    public boolean hasDelegateState()
    {
        return delegateState != null;
    }

    @Override
    public Drawable newDrawable(Resources resources)
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                ? new TintedDrawableWrapper(this, resources)
                : new TintedDrawableWrapperApi21(this, resources);
    }
}

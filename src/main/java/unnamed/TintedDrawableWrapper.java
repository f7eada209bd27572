package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a new drawable of the state's delegate state, tinted with the state's tint list and mode
 * through a color filter.
 */
public class TintedDrawableWrapper extends Drawable
{
    public static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;

    public final TintedDrawableState state;
    public final Drawable wrapped;

    public TintedDrawableWrapper(TintedDrawableState state, Resources resources)
    {
        this.state = state;
        // Without a delegate state, wrapped stays null. The wrapper then draws nothing, is
        // transparent and reports no intrinsic size (-1).
        this.wrapped = state.delegateState != null ? state.delegateState.newDrawable(resources) : null;
        if (wrapped != null)
        {
            applyTint();
        }
    }

    public void applyTint()
    {
        // Needs both a tint list and a mode; otherwise whatever filter wrapped already has stays.
        if (state.tintList != null && state.tintMode != null)
        {
            // Uses the color for this drawable's current state, falling back to the list's default
            // color when no state matches.
            int color = state.tintList.getColorForState(getState(), state.tintList.getDefaultColor());
            wrapped.setColorFilter(new PorterDuffColorFilter(color, state.tintMode));
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (wrapped != null) wrapped.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds)
    {
        if (wrapped != null) wrapped.setBounds(bounds);
    }

    @Override
    public boolean isStateful()
    {
        return (state.tintList != null && state.tintList.isStateful()) || (wrapped != null && wrapped.isStateful());
    }

    @Override
    protected boolean onStateChange(int[] stateSet)
    {
        if (wrapped == null) return false;
        // Drawable.setState stores the new state before onStateChange, so applyTint reads the new
        // state. The return value reflects only the wrapped drawable's change.
        boolean changed = wrapped.setState(stateSet);
        applyTint();
        return changed;
    }

    @Override
    public void setAlpha(int alpha)
    {
        if (wrapped != null) wrapped.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        // Replaces the tint's color filter until the next applyTint, which runs on the next state
        // change.
        if (wrapped != null) wrapped.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity()
    {
        return wrapped != null ? wrapped.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    public int getIntrinsicWidth()
    {
        return wrapped != null ? wrapped.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight()
    {
        return wrapped != null ? wrapped.getIntrinsicHeight() : -1;
    }

    @Override
    public ConstantState getConstantState()
    {
        // Returns the shared state, so newDrawable on it builds another wrapper over the same tint
        // and delegate.
        return state;
    }
}

/*
 * Shared constant state for TintedDrawable. It holds the tint list, the blend mode, its own
 * changing-configuration flags and a further wrapped state. Both newDrawable variants pass this
 * same state object, plus the Resources or null, to a new TintedDrawable.
 */
package root.o0;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Constant state that creates {@link TintedDrawable} instances.
 */
public final class TintedDrawableState extends Drawable.ConstantState {
    /**
     * Changing configurations of this state.
     */
    public int configChanges;
    /**
     * Further constant state whose changing configurations are included.
     */
    public Drawable.ConstantState wrappedState;
    /**
     * Tint list.
     */
    public ColorStateList tint = null;
    /**
     * Tint blending mode.
     */
    public PorterDuff.Mode tintMode = TintDefaults.DEFAULT_TINT_MODE;

    /**
     * A null original keeps the defaults: no tint, the default tint mode, zero config changes and
     * no wrapped state.
     */
    public TintedDrawableState(TintedDrawableState orig) {
        if (orig != null) {
            configChanges = orig.configChanges;
            wrappedState = orig.wrappedState;
            tint = orig.tint;
            tintMode = orig.tintMode;
        }

    }

    @Override
    public int getChangingConfigurations() {
        int changes = configChanges;
        Drawable.ConstantState state = wrappedState;
        // The flags are ORed, so own flags 0x1 and wrapped flags 0x4 report 0x5; a missing wrapped
        // state adds nothing.
        return changes | (state != null ? state.getChangingConfigurations() : 0);
    }

    @Override
    public Drawable newDrawable() {
        return new TintedDrawable(this, null);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        return new TintedDrawable(this, res);
    }
}

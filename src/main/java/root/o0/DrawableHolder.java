package root.o0;

import android.graphics.drawable.Drawable;

/**
 * Gives access to a held {@link Drawable}.
 */
public interface DrawableHolder {
    /**
     * Sets the held drawable.
     *
     * @param drawable the {@link Drawable} to hold.
     */
    void setDrawable(Drawable drawable);

    /**
     * Gets the held drawable.
     *
     * @return The held drawable.
     */
    Drawable getDrawable();
}

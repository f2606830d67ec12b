/*
 * Bitmap drawable that is placed by gravity within its bounds using left-to-right layout
 * direction, and whose outline is a rounded rectangle over that placed area.
 */
package root.o0;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.Gravity;

public class RoundRectDrawable extends ShapedDrawableBase {
    public RoundRectDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public void applyGravity(int verticalGravity, int bitmapWidth, int bitmapHeight, Rect boundsRect, Rect drawRect) {
        Gravity.apply(verticalGravity, bitmapWidth, bitmapHeight, boundsRect, drawRect, 0);
    }

    @Override
    public void getOutline(Outline outline) {
        // Bounds are refreshed first so the outline uses the current drawRect and cornerRadius.
        this.updateBounds();
        outline.setRoundRect(this.drawRect, this.cornerRadius);
    }
}

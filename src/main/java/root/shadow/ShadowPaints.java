/*
 * Holds the colors and paints for a three-layer shadow. applyBaseColor derives the key, ambient
 * and spot colors from one base color by replacing its alpha with 68, 20 and 0 (out of 255), and
 * gives the key color to colorPaint; the constructor starts from black.
 */
package root.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public class ShadowPaints {

    public static final int[] keyColors = new int[] {0, 0, 0};
    public static final float[] keyStops = new float[] {0.0f, 0.5f, 1f};
    public static final int[] ambientColors = new int[] {0, 0, 0, 0};
    public static final float[] ambientStops = new float[] {0.0f, 0.0f, 0.5f, 1f};

    /**
     * Base color with a different alpha applied for each shadow layer.
     */
    public int keyShadowColor;
    public int ambientShadowColor;
    public int spotShadowColor;

    public final Path path = new Path();

    /**
     * Transparent fill paint.
     */
    public Paint fillPaint = new Paint();
    /**
     * Paint that carries the key shadow color.
     */
    public final Paint colorPaint = new Paint();

    /**
     * Dithered fill paint.
     */
    public final Paint blurPaint;

    /**
     * Copy of {@link #blurPaint}.
     */
    public final Paint copyPaint;

    public ShadowPaints() {
        // Field initializers run before the constructor body, so colorPaint already exists when
        // applyBaseColor sets its color.
        applyBaseColor(Color.BLACK);
        fillPaint.setColor(Color.TRANSPARENT);
        blurPaint = new Paint(Paint.DITHER_FLAG);
        blurPaint.setStyle(Paint.Style.FILL);
        // Made after blurPaint is configured, so the copy also has the dither flag and fill style.
        copyPaint = new Paint(blurPaint);
    }

    public void applyBaseColor(int color) {
        // For black (0xFF000000), alpha 68 gives 0x44000000 and alpha 20 gives 0x14000000.
        keyShadowColor = ColorUtils.setAlphaComponent(color, 68);
        ambientShadowColor = ColorUtils.setAlphaComponent(color, 20);
        spotShadowColor = ColorUtils.setAlphaComponent(color, 0);
        colorPaint.setColor(keyShadowColor);
    }
}

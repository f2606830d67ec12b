/*
 * Draws a one-pixel line along the top edge with a vertical fade to transparent below it, forming
 * a shadow strip. The colours are fixed in the constructor and turned into a Paint and a
 * GradientDrawable once by initDrawing. onDraw only reuses these objects.
 */
package cz.obrirel.feedback.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

public class ToolbarShadow extends View {

    public int lineColor;

    public Paint paint;
    public GradientDrawable gradient;

    public int shadowStartColor;
    public int shadowEndColor;

    public ToolbarShadow(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineColor = 0x40000000;
        shadowStartColor = 0x26000000;
        shadowEndColor = 0x00000000;
        // initDrawing reads the colour fields, so changing them later has no visible effect until
        // initDrawing runs again.
        initDrawing();
    }

    public final void initDrawing() {
        paint = new Paint();
        paint.setColor(lineColor);
        paint.setStrokeWidth(1);
        gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{shadowStartColor, shadowEndColor}
        );
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawLine(0, 0, getWidth(), 0, paint);

        // The gradient starts at y 1 so it sits just below the line drawn at y 0.
        gradient.setBounds(0, 1, getWidth(), getHeight());
        gradient.draw(canvas);
    }
}

/*
 * Draws a yellow 6-pixel outline around one Frame, mapping layout units to pixels separately on
 * each axis from the view's current size. setFrame replaces the frame and invalidates, so the
 * outline moves on the next draw; with no frame nothing is drawn.
 */
package com.Alvilio.FrontFlashCamera.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.Alvilio.FrontFlashCamera.model.Frame;

/**
 * Outlines, over the preview, the collage cell that the next picture fills.
 */
public class FocusView extends View {

    /**
     * The built-in layouts are 450 or 600 units on a side, so 600 units span the whole view and
     * every cell stays inside it.
     */
    private static final float LAYOUT_UNITS = 600f;

    private final Paint paint = new Paint();
    private Frame frame;

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.YELLOW);
    }

    public void setFrame(Frame frame) {
        this.frame = frame;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero-size frame (the whole-picture layout) has no cell to outline.
        if (frame == null || frame.width == 0 || frame.height == 0)
            return;
        // Example: a 1080-pixel-wide view gives 1.8 px per unit, so a cell at left 150 with width
        // 150 spans x 270 to 540.
        float scaleX = getWidth() / LAYOUT_UNITS;
        float scaleY = getHeight() / LAYOUT_UNITS;
        // The stroke is centred on the rectangle's edge, so each edge moves in by half the width,
        // 3 px. For the cell above the lines sit at 273 and 537, and the stroke still fills 270 to
        // 540.
        float inset = paint.getStrokeWidth() / 2;
        canvas.drawRect(frame.left * scaleX + inset, frame.top * scaleY + inset,
                (frame.left + frame.width) * scaleX - inset, (frame.top + frame.height) * scaleY - inset, paint);
    }
}

package com.nornevik.life.editor.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A transparent overlay that paints with a brush bitmap. Each finger gesture is one stroke: the
 * brush is stamped along the path. Painting needs a brush and brushLocked false.
 */
public class OverlayBrushView extends View {

    public static boolean brushLocked = true;

    private Bitmap brush;
    private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
    private Stroke currentStroke;
    private float lastX, lastY;

    /**
     * The brush and the centres it was stamped at.
     */
    private static class Stroke {
        final Bitmap brush;
        final ArrayList<PointF> points = new ArrayList<PointF>();

        Stroke(Bitmap brush) {
            this.brush = brush;
        }
    }

    public OverlayBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the brush for the next strokes.
     */
    public void setBrush(Bitmap brush) {
        this.brush = brush;
    }

    public void clearAll() {
        strokes.clear();
        invalidate();
    }

    /**
     * Removes the last stroke.
     */
    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Stroke stroke : strokes) {
            float halfW = stroke.brush.getWidth() / 2f;
            float halfH = stroke.brush.getHeight() / 2f;
            for (PointF p : stroke.points) {
                canvas.drawBitmap(stroke.brush, p.x - halfW, p.y - halfH, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (brushLocked || brush == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            currentStroke = new Stroke(brush);
            currentStroke.points.add(new PointF(x, y));
            strokes.add(currentStroke);
            lastX = x;
            lastY = y;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && currentStroke != null) {
            // Stamps every quarter brush width along the segment from the last stamp.
            float step = Math.max(2, currentStroke.brush.getWidth() / 4f);
            float dx = x - lastX;
            float dy = y - lastY;
            int count = (int) (Math.hypot(dx, dy) / step);
            for (int i = 1; i <= count; i++) {
                currentStroke.points.add(new PointF(lastX + dx * i / count, lastY + dy * i / count));
            }
            if (count > 0) {
                lastX = x;
                lastY = y;
            }
        }
        invalidate();
        return true;
    }
}

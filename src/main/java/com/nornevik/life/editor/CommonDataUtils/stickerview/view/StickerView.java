/*
 * Draws a bitmap through one Matrix that holds its whole placement, and edits that matrix from
 * touches. place sets the first fit once both a bitmap and a view size exist. onTouchEvent picks a
 * mode on the first finger and changes it as fingers come and go, and each move posts a translate,
 * scale or rotate onto the same matrix, so the changes build up. corners maps the bitmap's
 * rectangle through the matrix for both drawing and handle hit tests, so the handles follow any
 * rotation.
 */
package com.nornevik.life.editor.CommonDataUtils.stickerview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker over the whole canvas. The bitmap starts centred (shrunk to fit if needed). One
 * finger on it drags it, two fingers scale and rotate it. In edit it shows a border, a delete
 * handle (top-left) and a scale/rotate handle (bottom-right). Touches that miss the bitmap and
 * its handles are not taken, so they reach the views below.
 */
public class StickerView extends View {

    /**
     * Reports the delete handle and the selection of a sticker that is not in edit.
     */
    public interface StickerOperationListener {
        void onStickerRemoved();

        void onStickerSelected(StickerView sticker);
    }

    /**
     * DRAG moves with one finger, PINCH scales and rotates with two, HANDLE scales and rotates by
     * the bottom-right handle, and NONE ignores moves.
     */
    private static final int NONE = 0, DRAG = 1, PINCH = 2, HANDLE = 3;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * True once the first fit is applied, so later size changes keep the user's placement;
     * setBitmap clears it.
     */
    private boolean placed;
    private boolean inEdit;
    private StickerOperationListener operationListener;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;

    private int mode = NONE;
    /**
     * The previous pointer position, pointer spread and angle; each move applies only the change
     * since these.
     */
    private float lastX, lastY, lastDistance, lastAngle;

    public StickerView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(2 * density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        // place returns early when the view has no size yet, and onSizeChanged then tries again.
        place();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        this.operationListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /**
     * Centres the bitmap once the view has a size.
     */
    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Shrinks to fit but never enlarges: a 2160x1000 bitmap in a 1080x1920 view gets min(1,
        // min(0.5, 1.92)) = 0.5, then is shifted by (0, (1920 - 500) / 2 = 710) to centre it.
        float scale = Math.min(1f, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    /**
     * The bitmap's corners on screen: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Indices 0-1 and 4-5 are opposite corners, which callers use for the two handles and the
        // centre.
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        for (int i = 0; i < 8; i += 2) {
            // The modulo joins the last corner back to the first, which closes the outline.
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
        }
        float d = handleRadius / 2;

        // delete: red circle with a cross
        handlePaint.setColor(Color.RED);
        // Drawn after the border, so the circle covers that corner of the outline; handlePaint
        // keeps Paint's default fill style for the circles.
        canvas.drawCircle(c[0], c[1], handleRadius, handlePaint);
        handlePaint.setColor(Color.WHITE);
        canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, handlePaint);
        canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, handlePaint);

        // scale/rotate: blue circle with a diagonal
        handlePaint.setColor(Color.BLUE);
        canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
        handlePaint.setColor(Color.WHITE);
        canvas.drawLine(c[4] - d, c[5] - d, c[4] + d, c[5] + d, handlePaint);
    }

    private boolean onHandle(float hx, float hy, float x, float y) {
        return Math.hypot(x - hx, y - hy) <= handleRadius;
    }

    private boolean onBitmap(float x, float y) {
        // Maps the touch back into bitmap coordinates, so the bounds test still holds when the
        // sticker is rotated or scaled.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();
                float[] c = corners();
                // Handles are tested before the bitmap because their circles reach outside it;
                // where both handles overlap, delete wins because it is tested first.
                if (inEdit && onHandle(c[0], c[1], x, y)) {
                    if (operationListener != null) {
                        operationListener.onStickerRemoved();
                    }
                    // NONE makes the rest of this gesture's moves do nothing.
                    mode = NONE;
                    return true;
                }
                if (inEdit && onHandle(c[4], c[5], x, y)) {
                    // scale and rotate about the bitmap's centre
                    float cx = (c[0] + c[4]) / 2;
                    // An affine matrix maps the bitmap's centre to the midpoint of its diagonal,
                    // so this is the sticker's centre on screen.
                    float cy = (c[1] + c[5]) / 2;
                    lastDistance = distance(cx, cy, x, y);
                    lastAngle = angle(cx, cy, x, y);
                    mode = HANDLE;
                    return true;
                }
                if (!onBitmap(x, y)) {
                    // Returning false on DOWN refuses the whole gesture, so it reaches the views
                    // below.
                    return false;
                }
                if (!inEdit && operationListener != null) {
                    operationListener.onStickerSelected(this);
                }
                lastX = x;
                lastY = y;
                mode = DRAG;
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns DRAG or HANDLE into PINCH, with the spread and angle
                // starting from the two fingers; it is ignored after a delete tap.
                if (mode != NONE && event.getPointerCount() >= 2) {
                    lastDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    lastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    mode = PINCH;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // getX reads pointer index 0; once a pinch ends, the remaining finger becomes
                    // index 0.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    float x0 = event.getX(0), y0 = event.getY(0), x1 = event.getX(1), y1 = event.getY(1);
                    scaleRotate((x0 + x1) / 2, (y0 + y1) / 2, distance(x0, y0, x1, y1), angle(x0, y0, x1, y1));
                } else if (mode == HANDLE) {
                    float[] c = corners();
                    float cx = (c[0] + c[4]) / 2;
                    float cy = (c[1] + c[5]) / 2;
                    // The centre is worked out again on each move, and since scaling and rotating
                    // about it leave it fixed, the sticker turns in place under the handle.
                    scaleRotate(cx, cy, distance(cx, cy, event.getX(), event.getY()), angle(cx, cy, event.getX(), event.getY()));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == PINCH) {
                    // the finger left on the sticker carries on dragging
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                    mode = DRAG;
                }
                return true;
            default:
                // UP, CANCEL and any other action end the gesture.
                mode = NONE;
                return true;
        }
    }

    /**
     * Scales by distance / lastDistance and rotates by angle - lastAngle about (px, py).
     */
    private void scaleRotate(float px, float py, float distance, float angle) {
        // Skipping a zero spread avoids dividing by zero, but the rotation still applies. Example:
        // a spread going from 100 to 120 scales by 1.2, and an angle going from 10 to 40 rotates
        // by 30 degrees.
        if (lastDistance > 0 && distance > 0) {
            float scale = distance / lastDistance;
            matrix.postScale(scale, scale, px, py);
        }
        matrix.postRotate(angle - lastAngle, px, py);
        lastDistance = distance;
        lastAngle = angle;
    }

    private static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        // atan2 gives -180 to 180 degrees, so crossing that line yields a difference near 360,
        // which rotates the same as the small step.
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }
}

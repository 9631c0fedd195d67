package com.nornevik.life.editor.CommonDataUtils.stickerview.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch zoom for an ImageView. At zoom 1 the view shows the image with the fit scale type; once
 * zoomed it switches to ScaleType.MATRIX. One finger drags while zoomed, two fingers scale around
 * their focus and a double tap toggles between 1x and 2x. The zoom stays within 1x to 4x and the
 * image is kept on screen.
 */
public class ImageTouchHelper implements View.OnTouchListener {

    private static final float MAX_SCALE = 4f;

    private final ImageView imageView;
    private ImageView.ScaleType scaleType;
    // the fit at zoom 1, and the zoom and pan on top of it (in view coordinates)
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public ImageTouchHelper(ImageView imageView) {
        this.imageView = imageView;
        this.scaleType = imageView.getScaleType();
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyZoom();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1f) {
                    zoomMatrix.reset();
                } else {
                    zoomMatrix.setScale(2f, 2f, e.getX(), e.getY());
                }
                applyZoom();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                zoomMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyZoom();
                return true;
            }
        });
        imageView.setOnTouchListener(this);
    }

    /**
     * The fit used at zoom 1. It also resets the zoom.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        resetZoom();
    }

    /**
     * Recomputes the fit matrix for the current drawable and view size: CENTER_INSIDE, or else
     * fit-centre (the two fits the screens use).
     */
    public void refresh() {
        Drawable d = imageView.getDrawable();
        float vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || vw <= 0 || vh <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            float s = Math.min(1f, Math.min(vw / dw, vh / dh));
            baseMatrix.setScale(s, s);
            baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
        } else {
            baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        if (getScale() > 1f) {
            applyZoom();
        }
    }

    /**
     * Back to zoom 1, the fit.
     */
    public void resetZoom() {
        zoomMatrix.reset();
        applyZoom();
    }

    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Shows zoom 1 with the fit scale type, or else the zoomed matrix kept on screen.
     */
    private void applyZoom() {
        Drawable d = imageView.getDrawable();
        if (getScale() <= 1f || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            zoomMatrix.reset();
            imageView.setScaleType(scaleType);
            return;
        }
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(zoomMatrix);
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(rect);
        float vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        float dx = offset(rect.left, rect.right, vw);
        float dy = offset(rect.top, rect.bottom, vh);
        zoomMatrix.postTranslate(dx, dy);
        m.postTranslate(dx, dy);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(m);
    }

    /**
     * The shift that centres a side smaller than the view, or closes a gap at its edges.
     */
    private static float offset(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // the drawable or the size may have changed since the last gesture
            refresh();
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}

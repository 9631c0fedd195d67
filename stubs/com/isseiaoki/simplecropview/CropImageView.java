// Stand-in for SimpleCropView 1.1.4's CropImageView (com.isseiaoki:simplecropview), which is not
// served: only the members the app calls, with a working crop frame.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.InputStream;

/**
 * ImageView with a crop frame over the image. The frame is kept in bitmap pixels: it starts as the
 * largest rectangle of the mode's ratio centred on the image, moves when dragged inside and resizes
 * from its corner handles.
 */
public class CropImageView extends ImageView {

    /**
     * This stub has only six crop modes; SimpleCropView's CropMode also has FIT_IMAGE, CUSTOM,
     * CIRCLE and CIRCLE_SQUARE.
     */
    public enum CropMode { FREE, SQUARE, RATIO_4_3, RATIO_3_4, RATIO_16_9, RATIO_9_16 }

    public enum ShowMode { SHOW_ALWAYS, SHOW_ON_TOUCH }

    private static final int NONE = -1;
    private static final int MOVE = 4;

    private CropMode cropMode = CropMode.SQUARE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private int frameColor = 0xFFFFFFFF;
    private int handleColor = 0xFFFFFFFF;
    private int guideColor = 0xBBFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Bitmap bitmap;
    private final RectF frame = new RectF();

    // Touch state: the dragged part (a corner 0..3, MOVE or NONE), and the frame and point at ACTION_DOWN
    private int dragged = NONE;
    private final RectF downFrame = new RectF();
    private float downX;
    private float downY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        guideColor = color;
        invalidate();
    }

    /**
     * Decodes the image on a background thread, downsampled to about the view's size, then on the
     * main thread shows it and calls onSuccess(), or calls onError() when it cannot be decoded.
     */
    public void startLoad(final Uri uri, final LoadCallback callback) {
        int size = Math.max(getWidth(), getHeight());
        if (size == 0) {
            size = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        }
        final int maxSize = size;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try {
                    decoded = decode(uri, maxSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = decoded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onError();
                            return;
                        }
                        bitmap = result;
                        setImageBitmap(result);
                        resetFrame();
                        callback.onSuccess();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the part of the loaded image under the frame, or null when no image is loaded.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.round(frame.left);
        int top = Math.round(frame.top);
        int width = Math.max(1, Math.round(frame.right) - left);
        int height = Math.max(1, Math.round(frame.bottom) - top);
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /**
     * The orientation stored in the image's EXIF data is not applied here, so a rotated photo
     * shows and crops as stored, unlike SimpleCropView, which turns the decoded image to that
     * orientation.
     */
    private Bitmap decode(Uri uri, int maxSize) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decode(uri, options);
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
        if ("file".equals(uri.getScheme())) {
            return BitmapFactory.decodeFile(uri.getPath(), options);
        }
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** The frame's width / height, or 0 for FREE. */
    private float ratio() {
        switch (cropMode) {
            case SQUARE:
                return 1f;
            case RATIO_4_3:
                return 4f / 3f;
            case RATIO_3_4:
                return 3f / 4f;
            case RATIO_16_9:
                return 16f / 9f;
            case RATIO_9_16:
                return 9f / 16f;
            default:
                return 0f;
        }
    }

    private void resetFrame() {
        if (bitmap == null) {
            return;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float frameWidth = width;
        float frameHeight = height;
        float ratio = ratio();
        if (ratio > 0) {
            if (width / height > ratio) {
                frameWidth = height * ratio;
            } else {
                frameHeight = width / ratio;
            }
        }
        frame.set((width - frameWidth) / 2, (height - frameHeight) / 2, (width + frameWidth) / 2, (height + frameHeight) / 2);
        invalidate();
    }

    /** Bitmap pixels to view pixels, as the ImageView draws the bitmap. */
    private Matrix bitmapToView() {
        Drawable drawable = getDrawable();
        Matrix matrix = new Matrix();
        matrix.setScale((float) drawable.getIntrinsicWidth() / bitmap.getWidth(), (float) drawable.getIntrinsicHeight() / bitmap.getHeight());
        matrix.postConcat(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // Nothing is drawn over the image outside the frame here, unlike SimpleCropView, which
        // dims that area with its translucent overlay colour.
        RectF rect = new RectF();
        bitmapToView().mapRect(rect, frame);
        boolean touching = dragged != NONE;
        paint.setStyle(Paint.Style.STROKE);
        if (guideShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setColor(guideColor);
            paint.setStrokeWidth(density);
            for (int i = 1; i <= 2; i++) {
                float x = rect.left + rect.width() * i / 3;
                float y = rect.top + rect.height() * i / 3;
                canvas.drawLine(x, rect.top, x, rect.bottom, paint);
                canvas.drawLine(rect.left, y, rect.right, y, paint);
            }
        }
        paint.setColor(frameColor);
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(rect, paint);
        if (handleShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(handleColor);
            canvas.drawCircle(rect.left, rect.top, 7 * density, paint);
            canvas.drawCircle(rect.right, rect.top, 7 * density, paint);
            canvas.drawCircle(rect.left, rect.bottom, 7 * density, paint);
            canvas.drawCircle(rect.right, rect.bottom, 7 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        Matrix toView = bitmapToView();
        Matrix toBitmap = new Matrix();
        toView.invert(toBitmap);
        float[] point = {event.getX(), event.getY()};
        toBitmap.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF rect = new RectF();
                toView.mapRect(rect, frame);
                float[] cornersX = {rect.left, rect.right, rect.left, rect.right};
                float[] cornersY = {rect.top, rect.top, rect.bottom, rect.bottom};
                float reach = 24 * density;
                dragged = NONE;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(event.getX() - cornersX[i]) <= reach && Math.abs(event.getY() - cornersY[i]) <= reach) {
                        dragged = i;
                        break;
                    }
                }
                if (dragged == NONE && rect.contains(event.getX(), event.getY())) {
                    dragged = MOVE;
                }
                downFrame.set(frame);
                downX = point[0];
                downY = point[1];
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged == MOVE) {
                    float dx = Math.max(-downFrame.left, Math.min(bitmap.getWidth() - downFrame.right, point[0] - downX));
                    float dy = Math.max(-downFrame.top, Math.min(bitmap.getHeight() - downFrame.bottom, point[1] - downY));
                    frame.set(downFrame);
                    frame.offset(dx, dy);
                } else if (dragged != NONE) {
                    resize(point[0] - downX, point[1] - downY, 24 * density / toView.mapRadius(1));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = NONE;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the dragged corner by (dx, dy) from where it was at ACTION_DOWN, keeping the opposite
     * corner fixed, the frame inside the image and at least minSize wide and high, and the mode's
     * ratio except in FREE.
     */
    private void resize(float dx, float dy, float minSize) {
        boolean left = dragged == 0 || dragged == 2;
        boolean top = dragged == 0 || dragged == 1;
        float anchorX = left ? downFrame.right : downFrame.left;
        float anchorY = top ? downFrame.bottom : downFrame.top;
        float maxWidth = left ? anchorX : bitmap.getWidth() - anchorX;
        float maxHeight = top ? anchorY : bitmap.getHeight() - anchorY;
        float width = Math.max(Math.min(minSize, maxWidth), Math.min(maxWidth, downFrame.width() + (left ? -dx : dx)));
        float height = Math.max(Math.min(minSize, maxHeight), Math.min(maxHeight, downFrame.height() + (top ? -dy : dy)));
        float ratio = ratio();
        if (ratio > 0) {
            if (width > height * ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        frame.set(left ? anchorX - width : anchorX, top ? anchorY - height : anchorY,
                left ? anchorX : anchorX + width, top ? anchorY : anchorY + height);
    }
}

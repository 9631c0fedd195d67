/*
 * Draws a rounded gradient bar with a round thumb, and its only state is one int position from 0
 * to 100. Touches go through setColorBarPosition, which clamps the position, redraws and calls the
 * listener. getColor works out the thumb colour from the position using the same three stops as
 * the bar's LinearGradient, so the thumb fill matches the bar beneath it.
 */
package com.nornevik.life.editor.CommonDataUtils.stickerview.colorSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal colour bar from cool blue (0) through white (50) to warm orange (100) with a
 * thumb. Moving the thumb reports the colour under it.
 */
public class ColorSeekBar extends View {

    private static final int COOL = Color.rgb(150, 190, 255);
    private static final int WARM = Color.rgb(255, 170, 80);

    /**
     * Called with the bar position (0..100), the alpha bar position (always 0, there is no alpha
     * bar) and the colour at the position.
     */
    public interface OnColorChangeListener {
        void onColorChange(int colorBarPosition, int alphaBarPosition, int color);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float barHeight;
    /**
     * Starts at 50, the white midpoint, until the first touch or set call.
     */
    private int position = 50;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp, so at density 2 the thumb radius is 20 px and the bar is 12 px high.
        thumbRadius = 10 * density;
        barHeight = 6 * density;
        thumbPaint.setStrokeWidth(2 * density);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the thumb to position (0..100) and reports the colour.
     */
    public void setColorBarPosition(int position) {
        this.position = Math.max(0, Math.min(100, position));
        invalidate();
        if (listener != null) {
            // The listener also hears moves made in code, not only touches.
            listener.onColorChange(this.position, 0, getColor());
        }
    }

    private int getColor() {
        if (position <= 50) {
            // Each half maps 50 steps onto one gradient segment. Position 25 gives mix(COOL,
            // WHITE, 0.5) = rgb(203, 223, 255), with the halfway red of 202.5 rounding up.
            return mix(COOL, Color.WHITE, position / 50f);
        }
        return mix(Color.WHITE, WARM, (position - 50) / 50f);
    }

    private static int mix(int from, int to, float f) {
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Leaves room for the thumb diameter plus its outline, 22 dp (44 px at density 2), plus
        // the vertical padding.
        int height = (int) (2 * thumbRadius + thumbPaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient runs between the thumb centres at each end, not between the view edges.
        // With null positions its three colours sit at 0, 0.5 and 1, matching getColor.
        barPaint.setShader(new LinearGradient(getPaddingLeft() + thumbRadius, 0, w - getPaddingRight() - thumbRadius, 0,
                new int[]{COOL, Color.WHITE, WARM}, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        float centerY = getHeight() / 2f;
        canvas.drawRoundRect(left, centerY - barHeight / 2, right, centerY + barHeight / 2,
                barHeight / 2, barHeight / 2, barPaint);

        float thumbX = left + (right - left) * position / 100f;
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(getColor());
        canvas.drawCircle(thumbX, centerY, thumbRadius, thumbPaint);
        // Style and colour are set before each circle because one paint draws both the fill and
        // the gray outline.
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setColor(Color.GRAY);
        canvas.drawCircle(thumbX, centerY, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - left;
        // Guards the division before layout or when padding leaves no track; touches beyond either
        // end clamp to 0 or 100 in setColorBarPosition.
        if (width > 0) {
            setColorBarPosition(Math.round((event.getX() - left) / width * 100));
        }
        // Returning true for every action keeps move events coming after the down.
        return true;
    }
}

package com.nornevik.life.editor.CommonDataUtils.stickerview.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the view it is attached to by the finger movement (translationX/Y) and forwards every
 * event to the callback.
 */
public class MoveTouchListener implements View.OnTouchListener {

    private final StickerTouchCallback callback;
    private float lastX, lastY;

    public MoveTouchListener(StickerTouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        callback.onStickerTouch(view, event);

        // Raw coordinates, because the view moves under the finger.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
            view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }
}

package com.nornevik.life.editor.CommonDataUtils.stickerview.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Receives every touch event that a MoveTouchListener handles.
 */
public interface StickerTouchCallback {

    void onStickerTouch(View v, MotionEvent e);
}

package com.nornevik.life.editor.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the brush bitmaps from the assets: brush N is brushthumb/b(N+1).png, in the order of the
 * brush list.
 */
public class BrushResProvider {

    private static BrushResProvider instance;

    private final Context context;

    private BrushResProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BrushResProvider getInstance(Context context) {
        if (instance == null) {
            instance = new BrushResProvider(context);
        }
        return instance;
    }

    /**
     * The decoded brush, or null when the asset cannot be read.
     */
    public Bitmap getBrush(int index) {
        try {
            InputStream in = context.getAssets().open("brushthumb/b" + (index + 1) + ".png");
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}

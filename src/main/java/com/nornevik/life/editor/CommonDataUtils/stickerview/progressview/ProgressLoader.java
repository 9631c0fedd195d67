/*
 * Wraps one Dialog whose whole content is an indeterminate ProgressBar; show and hide toggle it,
 * and setColor tints the spinner.
 */
package com.nornevik.life.editor.CommonDataUtils.stickerview.progressview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Loading overlay: a non-cancelable, transparent dialog holding a spinning progress bar.
 */
public class ProgressLoader {

    private final Dialog dialog;
    private final ProgressBar progressBar;

    public ProgressLoader(Context context) {
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(progressBar);
        // The back key and outside taps cannot close it, so it stays until hide is called.
        dialog.setCancelable(false);
        // The transparent window background leaves only the spinner visible over the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setColor(int color) {
        // SRC_IN keeps the spinner's shape and replaces its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void show() {
        // The isShowing checks make repeated show or hide calls do nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hide() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

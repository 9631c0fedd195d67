// Stand-in for QuadFlask colorpicker 0.0.13's builder.ColorPickerClickListener (com.github.QuadFlask:colorpicker), which is not served.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * The colour picker dialog's positive button listener.
 */
public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}

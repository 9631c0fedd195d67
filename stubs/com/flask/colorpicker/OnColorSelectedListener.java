// Stand-in for QuadFlask colorpicker 0.0.13's OnColorSelectedListener (com.github.QuadFlask:colorpicker), which is not served.
package com.flask.colorpicker;

/**
 * Told when a colour is picked.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}

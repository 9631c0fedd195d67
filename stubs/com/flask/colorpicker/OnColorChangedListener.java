// Stand-in for QuadFlask colorpicker 0.0.13's OnColorChangedListener (com.github.QuadFlask:colorpicker), which is not served.
package com.flask.colorpicker;

/**
 * Told when the picker's current colour changes.
 */
public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}

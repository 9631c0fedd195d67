// Stand-in for QuadFlask colorpicker 0.0.13's ColorPickerView (com.github.QuadFlask:colorpicker),
// which is not served: only its wheel type, which the dialog builder takes.
package com.flask.colorpicker;

/**
 * Holds the wheel type enum. The stand-in dialog shows colour swatches instead of a wheel.
 */
public class ColorPickerView {

    public enum WHEEL_TYPE { FLOWER }
}

// Stand-in for QuadFlask colorpicker 0.0.13's builder.ColorPickerDialogBuilder
// (com.github.QuadFlask:colorpicker), which is not served: only the members the app calls. The
// dialog shows a row of colour swatches and, with showColorEdit(true), a hex field.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Builds a v7 AlertDialog for picking a colour. Picking a swatch or typing a valid hex colour sets
 * the current colour and tells both listeners; the positive button hands the current colour on.
 */
public class ColorPickerDialogBuilder {
    private static final int[] SWATCHES = {0xFFFFFFFF, 0xFF000000, 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B,
            0xFF4CAF50, 0xFF2196F3, 0xFF9C27B0};

    private final Context context;
    private final AlertDialog.Builder builder;
    private int currentColor = 0xFFFFFFFF;
    private boolean colorEdit;
    private Integer colorEditTextColor;
    private OnColorChangedListener colorChangedListener;
    private OnColorSelectedListener colorSelectedListener;
    private EditText hexEdit;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        currentColor = initialColor;
        return this;
    }

    /** Has no effect: the stand-in shows swatches. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    /** Has no effect: the stand-in shows swatches. */
    public ColorPickerDialogBuilder density(int density) {
        return this;
    }

    public ColorPickerDialogBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        colorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener onClickListener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClickListener.onClick(dialog, currentColor, new Integer[]{currentColor, null, null, null, null});
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        builder.setNegativeButton(text, onClickListener);
        return this;
    }

    public ColorPickerDialogBuilder showColorEdit(boolean showEdit) {
        colorEdit = showEdit;
        return this;
    }

    /** Has no effect: the stand-in has no preview. */
    public ColorPickerDialogBuilder showColorPreview(boolean showPreview) {
        return this;
    }

    /** Has no effect: the stand-in has no alpha slider. */
    public ColorPickerDialogBuilder showAlphaSlider(boolean showAlpha) {
        return this;
    }

    /** Has no effect: the stand-in has no lightness slider. */
    public ColorPickerDialogBuilder showLightnessSlider(boolean showLightness) {
        return this;
    }

    public ColorPickerDialogBuilder setColorEditTextColor(int argb) {
        colorEditTextColor = argb;
        return this;
    }

    public AlertDialog build() {
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);

        LinearLayout swatches = new LinearLayout(context);
        // A grey strip behind the swatches, so the white one shows on the white dialog.
        swatches.setBackgroundColor(0xFF9E9E9E);
        swatches.setPadding(padding / 8, padding / 8, padding / 8, padding / 8);
        for (final int color : SWATCHES) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentColor(color);
                    if (hexEdit != null) {
                        hexEdit.setText(hex(color));
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 2 * padding, 1f);
            params.setMargins(padding / 8, 0, padding / 8, 0);
            swatches.addView(swatch, params);
        }
        layout.addView(swatches);

        if (colorEdit) {
            hexEdit = new EditText(context);
            hexEdit.setSingleLine(true);
            hexEdit.setText(hex(currentColor));
            if (colorEditTextColor != null) {
                hexEdit.setTextColor(colorEditTextColor);
            }
            hexEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    if (text.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})") && Color.parseColor(text) != currentColor) {
                        setCurrentColor(Color.parseColor(text));
                    }
                }
            });
            layout.addView(hexEdit);
        }

        builder.setView(layout);
        return builder.create();
    }

    /**
     * Here both listeners hear every change, whether it comes from a swatch or from the hex field;
     * in QuadFlask colorpicker the changed listener follows the wheel while it is dragged, and the
     * selected listener fires only when the touch is lifted.
     */
    private void setCurrentColor(int color) {
        currentColor = color;
        if (colorChangedListener != null) {
            colorChangedListener.onColorChanged(color);
        }
        if (colorSelectedListener != null) {
            colorSelectedListener.onColorSelected(color);
        }
    }

    private static String hex(int color) {
        return String.format("#%08X", color);
    }
}

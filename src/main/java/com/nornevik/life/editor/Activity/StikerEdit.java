/*
 * Lets the user recolour and fade one sticker image and then save the result. onCreate loads the
 * image whose path arrives in the launching intent. It keeps that bitmap as the untouched source,
 * shows it through the default tint, and the first load to finish also writes a PNG copy to a
 * temporary file. Swatch taps and the colour picker re-tint the source into tintedBitmap, the
 * alpha bar redraws tintedBitmap at a uniform opacity, and the hue bar sets a colour filter on the
 * view itself. The OK button starts SaveTask, which writes the view to a file off the main thread,
 * broadcasts the path and closes the screen.
 */
package com.nornevik.life.editor.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.colorfilter.ColorFilters;
import com.nornevik.life.editor.R;

/**
 * One listener object serves every swatch, the picker icon and both buttons through onClick, and
 * the opacity bar through onProgressChanged. The hue bar has its own listener in hueSeekListener.
 */
public class StikerEdit extends BaseAdActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Read from the "sticker_path" intent extra; null if the launcher did not supply it.
     */
    String stickerPath;
    ImageView stickerView;
    /**
     * Untinted source bitmap from whichever loader finished last; every tint is computed from it,
     * so tints never stack on one another.
     */
    android.graphics.Bitmap originalBitmap;
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * "0" until one load callback has written originalBitmap to the temp file, then "1", so only
     * the first callback saves.
     */
    String savedFlag;
    /**
     * The current tint at full opacity. The alpha bar always works from this, never from what is
     * on screen.
     */
    android.graphics.Bitmap tintedBitmap;
    /**
     * Result of the most recent opacity change, built from tintedBitmap.
     */
    android.graphics.Bitmap adjustedBitmap;
    android.widget.SeekBar alphaSeekBar;
    android.widget.SeekBar hueSeekBar;
    /**
     * Set to "0" when a new tint is applied and to "1" whenever the opacity bar's value changes.
     */
    String alphaChanged;
    /**
     * Passed with imageFormat to AppUtils.saveBitmapToFile when SaveTask writes the final image.
     */
    private int imageQuality = 100;
    private String imageFormat = "png";
    android.widget.Button okButton;
    android.widget.Button backButton;
    /**
     * Tappable swatches, bound in onCreate and routed to onClick by view id.
     */
    ImageView defaultSwatch;
    ImageView swatchC1;
    ImageView swatchC2;
    ImageView swatchC3;
    ImageView swatchC4;
    ImageView swatchC5;
    ImageView swatchC6;
    ImageView swatchC7;
    ImageView swatchC8;
    ImageView swatchC9;
    ImageView swatchC10;
    ImageView colorPickButton;
    /**
     * Selection marks, one per swatch plus one for the picker. Handlers hide them all and then
     * show the one for the choice just made.
     */
    ImageView defaultCheck;
    ImageView checkC1;
    ImageView checkC2;
    ImageView checkC3;
    ImageView checkC4;
    ImageView checkC5;
    ImageView checkC6;
    ImageView checkC7;
    ImageView checkC8;
    ImageView checkC9;
    ImageView checkC10;
    ImageView colorPickCheck;
    /**
     * Hex strings parsed with Color.parseColor both for the swatch drawables and for tinting; they
     * are set in onCreate.
     */
    java.lang.String defaultColor;
    java.lang.String swatchColor1;
    java.lang.String swatchColor2;
    java.lang.String swatchColor3;
    java.lang.String swatchColor4;
    java.lang.String swatchColor5;
    java.lang.String swatchColor6;
    java.lang.String swatchColor7;
    java.lang.String swatchColor8;
    java.lang.String swatchColor9;
    java.lang.String swatchColor10;
    /**
     * Last colour confirmed in the picker dialog, used as the dialog's starting colour next time;
     * white until then.
     */
    private int selectedColor = Color.WHITE;
    /**
     * Set by saveBitmap to the fixed temp path, or to null when the folder could not be made; the
     * OK handler reads it.
     */
    java.io.File tempFile;
    java.io.File storageDir;

    /**
     * Returns a new ARGB_8888 bitmap the size of the input filled with the given colour where the
     * input has coverage. The input bitmap is never modified, so originalBitmap can be re-tinted
     * any number of times. Before the sticker has loaded there is no bitmap, and this gives null.
     */
    public static android.graphics.Bitmap tintBitmap(android.graphics.Bitmap bitmap, int color) {
        if (bitmap == null) {
            return null;
        }
        android.graphics.Paint paint = new android.graphics.Paint();
        android.graphics.Bitmap canvasBitmap = android.graphics.Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(canvasBitmap);
        paint.setColorFilter(new android.graphics.PorterDuffColorFilter(color, android.graphics.PorterDuff.Mode.OVERLAY));
        canvas.drawBitmap(bitmap, 0, 0f, paint);

        // The returned bitmap comes from this second pass. SRC_ATOP keeps each pixel's own alpha
        // and blends the filter colour over it by the colour's alpha: an opaque red turns every
        // visible pixel red, leaving transparent ones clear. The default colour has alpha 0, so
        // each pixel comes out unchanged.
        android.graphics.Bitmap resultBitmap = android.graphics.Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas resultCanvas = new android.graphics.Canvas(resultBitmap);
        paint.setColorFilter(new android.graphics.PorterDuffColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP));
        resultCanvas.drawBitmap(bitmap, 0, 0f, paint);

        return resultBitmap;
    }

    /**
     * Writes the bitmap as PNG to the fixed temp path, overwriting any earlier copy. Failures are
     * only logged, so the caller never learns whether the write worked.
     */
    private void saveBitmap(android.graphics.Bitmap toSave) {
        tempFile = getTempFile();
        // getTempFile gives null when the folder can't be created, and nothing is written.
        if (tempFile == null) {
            android.util.Log.d(logTag, "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            java.io.FileOutputStream outputStream = new java.io.FileOutputStream(tempFile);
            // PNG is lossless, so the quality argument does not change the output.
            toSave.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        } catch (java.io.FileNotFoundException e) {
            android.util.Log.d(logTag, "File not found: " + e.getMessage());
        } catch (java.io.IOException e) {
            android.util.Log.d(logTag, "Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Called from the picker's anonymous listener, whose parameter shadows the field name.
     */
    private void setSelectedColor(int color) {
        selectedColor = color;
    }

    /**
     * Always resolves to the same "img.png" inside a ".TEMP" folder at the external storage root,
     * so every save replaces the previous one.
     */
    private java.io.File getTempFile() {
        java.io.File mediaStorageDir = new java.io.File(android.os.Environment.getExternalStorageDirectory() + "/.TEMP");
        // Null only when the folder is missing and mkdirs also fails; an existing folder is
        // reused.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }
        return new java.io.File(mediaStorageDir.getPath() + java.io.File.separator + "img.png");
    }

    /**
     * Returns a copy of the bitmap drawn with the given uniform alpha (0..255) onto a cleared
     * transparent canvas. The input is left untouched. A null bitmap gives null.
     */
    public android.graphics.Bitmap setBitmapAlpha(android.graphics.Bitmap bitmap, int alphaValue) {
        if (bitmap == null) {
            return null;
        }
        android.graphics.Bitmap resultBitmap = android.graphics.Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(resultBitmap);
        canvas.drawARGB(0, 0, 0, 0);
        android.graphics.Paint paint = new android.graphics.Paint();
        // Paint alpha scales every pixel's alpha. At 128 a fully opaque pixel becomes about 128,
        // and a pixel already at 128 becomes about 64.
        paint.setAlpha(alphaValue);
        canvas.drawBitmap(bitmap, 0, 0f, paint);
        return resultBitmap;
    }

    /**
     * Selection handlers call this first and then show a single mark, which keeps one choice
     * marked at a time.
     */
    public void hideAllChecks() {
        defaultCheck.setVisibility(View.GONE);
        checkC1.setVisibility(View.GONE);
        checkC2.setVisibility(View.GONE);
        checkC3.setVisibility(View.GONE);
        checkC4.setVisibility(View.GONE);
        checkC5.setVisibility(View.GONE);
        checkC6.setVisibility(View.GONE);
        checkC7.setVisibility(View.GONE);
        checkC8.setVisibility(View.GONE);
        checkC9.setVisibility(View.GONE);
        checkC10.setVisibility(View.GONE);
        colorPickCheck.setVisibility(View.GONE);
    }

    @Override
    public void onClick(android.view.View view) {
        try {
            // Stores 0 under "Common_Counter" and persists it. A failure here is logged and does
            // not stop the click from being handled.
            AppUtils.setIntPreference(getActivityContext(), "Common_Counter", 0);
            AppUtils.savePreferences(getActivityContext());
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        showInterstitial();
        rotateAd();
        switch (view.getId()) {
            default:
                break;
            // Saves whatever the sticker view currently shows, including tint, opacity and hue
            // filter. SaveTask(true, false) broadcasts the result rather than finishing straight
            // away.
            case R.id.btn_ok:
                try {
                    // tempFile is still null before the first load callback runs, or if the temp
                    // folder failed. The call then throws, the catch logs it and no save starts.
                    LogUtils.log(logTag, "" + tempFile.getAbsolutePath());
                    new SaveTask(true, false).execute(new ImageView[]{stickerView});
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                break;
            // Each swatch case runs the same steps: tint from originalBitmap, show it, move the
            // check mark, then reset opacity. Tinting from the source means switching from swatch
            // 1 to swatch 2 does not blend the two colours.
            case R.id.c1:
                alphaChanged = "0";
                tintedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor1));
                stickerView.setImageBitmap(tintedBitmap);
                hideAllChecks();
                checkC1.setVisibility(View.VISIBLE);
                // Resets opacity to full for the new tint. The listener only fires if the value
                // actually changes, and when it does it sets alphaChanged back to "1" after the "0"
                // assigned above.
                alphaSeekBar.setProgress(255);
                break;
            case R.id.c2:
                alphaChanged = "0";
                tintedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor2));
                stickerView.setImageBitmap(tintedBitmap);
                hideAllChecks();
                checkC2.setVisibility(View.VISIBLE);
                alphaSeekBar.setProgress(255);
                break;
            case R.id.c3:
                alphaChanged = "0";
                tintedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor3));
                stickerView.setImageBitmap(tintedBitmap);
                hideAllChecks();
                checkC3.setVisibility(View.VISIBLE);
                alphaSeekBar.setProgress(255);
                break;
            case R.id.c4:
                alphaChanged = "0";
                tintedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor4));
                stickerView.setImageBitmap(tintedBitmap);
                hideAllChecks();
                checkC4.setVisibility(View.VISIBLE);
                alphaSeekBar.setProgress(255);
                break;
            case R.id.c5:
                alphaChanged = "0";
                tintedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor5));
                stickerView.setImageBitmap(tintedBitmap);
                hideAllChecks();
                checkC5.setVisibility(View.VISIBLE);
                alphaSeekBar.setProgress(255);
                break;
            case R.id.c6:
                alphaChanged = "0";
                tintedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor6));
                stickerView.setImageBitmap(tintedBitmap);
                hideAllChecks();
                checkC6.setVisibility(View.VISIBLE);
                alphaSeekBar.setProgress(255);
                break;
            case R.id.c7:
                alphaChanged = "0";
                tintedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor7));
                stickerView.setImageBitmap(tintedBitmap);
                hideAllChecks();
                checkC7.setVisibility(View.VISIBLE);
                alphaSeekBar.setProgress(255);
                break;
            case R.id.c8:
                alphaChanged = "0";
                tintedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor8));
                stickerView.setImageBitmap(tintedBitmap);
                hideAllChecks();
                checkC8.setVisibility(View.VISIBLE);
                alphaSeekBar.setProgress(255);
                break;
            case R.id.c9:
                alphaChanged = "0";
                tintedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor9));
                stickerView.setImageBitmap(tintedBitmap);
                hideAllChecks();
                checkC9.setVisibility(View.VISIBLE);
                alphaSeekBar.setProgress(255);
                break;
            case R.id.c10:
                alphaChanged = "0";
                tintedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor10));
                stickerView.setImageBitmap(tintedBitmap);
                hideAllChecks();
                checkC10.setVisibility(View.VISIBLE);
                alphaSeekBar.setProgress(255);
                break;
            // defaultColor has zero alpha, so this shows the sticker as loaded, with no tint.
            case R.id.img_default:
                alphaChanged = "0";
                tintedBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultColor));
                stickerView.setImageBitmap(tintedBitmap);
                hideAllChecks();
                defaultCheck.setVisibility(View.VISIBLE);
                alphaSeekBar.setProgress(255);
                break;
            // Opens a colour wheel dialog seeded with the last confirmed colour. Only the positive
            // button changes the sticker; the live change callback only logs, and selecting or
            // cancelling does nothing.
            case R.id.img_color_pk:
                com.flask.colorpicker.builder.ColorPickerDialogBuilder
                        .with(StikerEdit.this)
                        .setTitle("Choose color")
                        .initialColor(selectedColor)
                        .wheelType(com.flask.colorpicker.ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(10)
                        .setOnColorChangedListener(new com.flask.colorpicker.OnColorChangedListener() {
                            @Override
                            public void onColorChanged(int selectedColor) {
                                android.util.Log.d("ColorPicker", "onColorChanged: 0x" + Integer.toHexString(selectedColor));
                            }
                        })
                        .setOnColorSelectedListener(new com.flask.colorpicker.OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new com.flask.colorpicker.builder.ColorPickerClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int selectedColor, java.lang.Integer[] allColors) {
                                // Remembered first, so the next dialog opens on this colour even
                                // if tinting below is skipped.
                                setSelectedColor(selectedColor);
                                // The tint, display and check-mark update run only inside this
                                // branch, so a null colour list leaves the sticker as it was.
                                if (allColors != null) {
                                    java.lang.StringBuilder stringBuilder = null;
                                    for (java.lang.Integer color : allColors) {
                                        if (color != null) {
                                            if (stringBuilder == null)
                                                stringBuilder = new java.lang.StringBuilder("Color List:");
                                            stringBuilder.append("\r\n#" + java.lang.Integer.toHexString(color).toUpperCase());
                                        }
                                    }
                                    // Same steps as the swatch cases, but with the picked colour;
                                    // opacity is then reset to 255.
                                    tintedBitmap = tintBitmap(originalBitmap, selectedColor);
                                    stickerView.setImageBitmap(tintedBitmap);
                                    hideAllChecks();
                                    colorPickCheck.setVisibility(View.VISIBLE);
                                    alphaChanged = "0";
                                    alphaSeekBar.setProgress(255);
                                }
                            }
                        })
                        .setNegativeButton("cancel", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                            }
                        })
                        .showColorEdit(false)
                        .showColorPreview(true)
                        .showAlphaSlider(false)
                        .showLightnessSlider(true)
                        .setColorEditTextColor(ContextCompat.getColor(StikerEdit.this, android.R.color.holo_blue_bright))
                        .build()
                        .show();
                break;
            // Leaves without saving; the temp copy written on load stays on disk.
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stiker_edit);

        /*init ad*/
        if (AppUtils.shouldShowAds(getActivityContext())) {
            initAdView(R.id.adLayout);
            showInterstitialIfNeeded();
        }
        /*initialize*/
        savedFlag = "0";
        alphaChanged = "0";
        storageDir = android.os.Environment.getExternalStorageDirectory();
        // Eight hex digits with alpha 0, so tinting with it keeps the sticker's own colours.
        defaultColor = "#00000000";
        swatchColor1 = "#ffe0bd";
        swatchColor2 = "#ffcd94";
        swatchColor3 = "#eac086";
        swatchColor4 = "#ffad60";
        swatchColor5 = "#ffe39f";
        swatchColor6 = "#8d5524";
        swatchColor7 = "#c68642";
        swatchColor8 = "#e0ac69";
        swatchColor9 = "#f1c27d";
        swatchColor10 = "#ffdbac";
        // These ids must exist in R.layout.stiker_edit; a missing one leaves a null field that
        // throws as soon as it is used below.
        okButton = (android.widget.Button) findViewById(R.id.btn_ok);
        backButton = (android.widget.Button) findViewById(R.id.btn_back);
        stickerView = (ImageView) findViewById(R.id.img_stiker);
        defaultSwatch = (ImageView) findViewById(R.id.img_default);
        alphaSeekBar = (android.widget.SeekBar) findViewById(R.id.seekbar_color);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        swatchC1 = (ImageView) findViewById(R.id.c1);
        swatchC2 = (ImageView) findViewById(R.id.c2);
        swatchC3 = (ImageView) findViewById(R.id.c3);
        swatchC4 = (ImageView) findViewById(R.id.c4);
        swatchC5 = (ImageView) findViewById(R.id.c5);
        swatchC6 = (ImageView) findViewById(R.id.c6);
        swatchC7 = (ImageView) findViewById(R.id.c7);
        swatchC8 = (ImageView) findViewById(R.id.c8);
        swatchC9 = (ImageView) findViewById(R.id.c9);
        swatchC10 = (ImageView) findViewById(R.id.c10);
        colorPickButton = (ImageView) findViewById(R.id.img_color_pk);
        /*check states*/
        defaultCheck = (ImageView) findViewById(R.id.img_default_r);
        checkC1 = (ImageView) findViewById(R.id.c1_r);
        checkC2 = (ImageView) findViewById(R.id.c2_r);
        checkC3 = (ImageView) findViewById(R.id.c3_r);
        checkC4 = (ImageView) findViewById(R.id.c4_r);
        checkC5 = (ImageView) findViewById(R.id.c5_r);
        checkC6 = (ImageView) findViewById(R.id.c6_r);
        checkC7 = (ImageView) findViewById(R.id.c7_r);
        checkC8 = (ImageView) findViewById(R.id.c8_r);
        checkC9 = (ImageView) findViewById(R.id.c9_r);
        checkC10 = (ImageView) findViewById(R.id.c10_r);
        colorPickCheck = (ImageView) findViewById(R.id.img_color_pk_r);
        /*hide states*/
        hideAllChecks();

        defaultCheck.setVisibility(View.VISIBLE);

        /*set theme color*/
        try {
            // The picker icon takes the stored theme colour, falling back to "#424242". An
            // unparseable stored value makes parseColor throw; the catch logs it and the icon
            // stays unfiltered.
            int primaryColor = android.graphics.Color.parseColor(AppUtils.getStringPref(getActivityContext(), "APP_COLOR_THEME", "#424242"));
            colorPickButton.setColorFilter(primaryColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Each swatch gets a rounded rectangle (radius 5) filled with the same colour its click
        // applies, so what the user sees matches the tint.
        android.graphics.drawable.GradientDrawable defCircle = new android.graphics.drawable.GradientDrawable();
        defCircle.setColor(android.graphics.Color.parseColor("#424242"));
        defCircle.setCornerRadius(5.0f);
        android.graphics.drawable.GradientDrawable circle1 = new android.graphics.drawable.GradientDrawable();
        circle1.setColor(android.graphics.Color.parseColor(swatchColor1));
        circle1.setCornerRadius(5.0f);
        swatchC1.setImageDrawable(circle1);
        android.graphics.drawable.GradientDrawable circle2 = new android.graphics.drawable.GradientDrawable();
        circle2.setColor(android.graphics.Color.parseColor(swatchColor2));
        circle2.setCornerRadius(5.0f);
        swatchC2.setImageDrawable(circle2);
        android.graphics.drawable.GradientDrawable circle3 = new android.graphics.drawable.GradientDrawable();
        circle3.setColor(android.graphics.Color.parseColor(swatchColor3));
        circle3.setCornerRadius(5.0f);
        swatchC3.setImageDrawable(circle3);
        android.graphics.drawable.GradientDrawable circle4 = new android.graphics.drawable.GradientDrawable();
        circle4.setColor(android.graphics.Color.parseColor(swatchColor4));
        circle4.setCornerRadius(5.0f);
        swatchC4.setImageDrawable(circle4);
        android.graphics.drawable.GradientDrawable circle5 = new android.graphics.drawable.GradientDrawable();
        circle5.setColor(android.graphics.Color.parseColor(swatchColor5));
        circle5.setCornerRadius(5.0f);
        swatchC5.setImageDrawable(circle5);
        android.graphics.drawable.GradientDrawable circle6 = new android.graphics.drawable.GradientDrawable();
        circle6.setColor(android.graphics.Color.parseColor(swatchColor6));
        circle6.setCornerRadius(5.0f);
        swatchC6.setImageDrawable(circle6);
        android.graphics.drawable.GradientDrawable circle7 = new android.graphics.drawable.GradientDrawable();
        circle7.setColor(android.graphics.Color.parseColor(swatchColor7));
        circle7.setCornerRadius(5.0f);
        swatchC7.setImageDrawable(circle7);
        android.graphics.drawable.GradientDrawable circle8 = new android.graphics.drawable.GradientDrawable();
        circle8.setColor(android.graphics.Color.parseColor(swatchColor8));
        circle8.setCornerRadius(5.0f);
        swatchC8.setImageDrawable(circle8);
        android.graphics.drawable.GradientDrawable circle9 = new android.graphics.drawable.GradientDrawable();
        circle9.setColor(android.graphics.Color.parseColor(swatchColor9));
        circle9.setCornerRadius(5.0f);
        swatchC9.setImageDrawable(circle9);
        android.graphics.drawable.GradientDrawable circle10 = new android.graphics.drawable.GradientDrawable();
        circle10.setColor(android.graphics.Color.parseColor(swatchColor10));
        circle10.setCornerRadius(5.0f);
        swatchC10.setImageDrawable(circle10);
        // All of these route to onClick, which tells them apart by view id.
        defaultSwatch.setOnClickListener(this);
        swatchC1.setOnClickListener(this);
        swatchC2.setOnClickListener(this);
        swatchC3.setOnClickListener(this);
        swatchC4.setOnClickListener(this);
        swatchC5.setOnClickListener(this);
        swatchC6.setOnClickListener(this);
        swatchC7.setOnClickListener(this);
        swatchC8.setOnClickListener(this);
        swatchC9.setOnClickListener(this);
        swatchC10.setOnClickListener(this);
        colorPickButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        stickerPath = getIntent().getStringExtra("sticker_path");

        LogUtils.log(logTag, "stiker_path--------" + stickerPath);
        // Two loaders request the same image; each completion callback sets the source bitmap and
        // shows the default tint.
        com.bumptech.glide.Glide.with(getApplicationContext())
                .load(stickerPath).asBitmap()
                .into(new com.bumptech.glide.request.target.SimpleTarget<android.graphics.Bitmap>() {
                    @Override
                    public void onResourceReady(final android.graphics.Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super android.graphics.Bitmap> glideAnimation) {
                        // Replaces any bitmap the other loader already delivered. The view goes
                        // back to the default tint even if a swatch was chosen in the meantime.
                        originalBitmap = resource;
                        tintedBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultColor));
                        stickerView.setImageBitmap(tintedBitmap);
                        // Check and set on savedFlag: the first callback to arrive writes the temp
                        // copy, and the second one skips it.
                        if (savedFlag.equals("0")) {
                            savedFlag = "1";
                            saveBitmap(originalBitmap);
                        }
                    }
                });
        // A failed or cancelled load does nothing here, so the view stays empty if both loaders
        // fail.
        imageLoader.loadImage(
                "file://" + stickerPath,
                new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, android.view.View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, android.view.View view, android.graphics.Bitmap loadedImage) {
                        originalBitmap = loadedImage;
                        tintedBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultColor));
                        stickerView.setImageBitmap(tintedBitmap);
                        if (savedFlag.equals("0")) {
                            savedFlag = "1";
                            saveBitmap(originalBitmap);
                        }
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, android.view.View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, android.view.View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    }
                }
        );
        // Bound after the loads start; its listener only touches the view's colour filter, not the
        // bitmaps.
        hueSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_color);
        hueSeekBar.setOnSeekBarChangeListener(hueSeekListener);

    }

    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        alphaChanged = "1";
        // Before the sticker loads tintedBitmap is null, and so is this result.
        adjustedBitmap = setBitmapAlpha(tintedBitmap, progress);
        stickerView.setImageBitmap(setBitmapAlpha(tintedBitmap, progress));
    }

    @Override
    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
    }

    /**
     * The progress value is shifted down by 100 before being turned into a hue filter.
     */
    SeekBar.OnSeekBarChangeListener hueSeekListener = new android.widget.SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
            LogUtils.debug(logTag, "Hue Adjust Seekbar");
            // 100 maps to 0, which progress - 100 would also give. For example, 30 gives -70 and
            // 180 gives 80.
            int hueProgress;
            if (progress == 100) {
                hueProgress = 0;
            } else {
                hueProgress = progress - 100;
            }
            // The filter belongs to the ImageView, not to a bitmap, so it stays in effect when a
            // swatch or the opacity bar replaces the displayed image.
            stickerView.setColorFilter(ColorFilters.adjustHue(hueProgress));
        }

        @Override
        public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
        }
    };

    /**
     * Raw AsyncTask: onPreExecute shows the loading view, doInBackground writes the first view's
     * image to a file, and onPostExecute hands the path to onSaveFinished on the main thread.
     */
    private class SaveTask extends android.os.AsyncTask {
        /**
         * When true, and finishAfterSave is false, a successful save sends both broadcasts and
         * then closes the screen.
         */
        final boolean broadcastResult;
        /**
         * Takes priority over broadcastResult: if true the activity just finishes after a
         * successful save.
         */
        final boolean finishAfterSave;

        public SaveTask(final boolean broadcastResult, final boolean finishAfterSave) {
            this.broadcastResult = broadcastResult;
            this.finishAfterSave = finishAfterSave;
        }

        /**
         * Returns the saved file's path, or null if the view gave no bitmap or any step threw.
         * Exceptions are reported under "SaveFilesTask" and never leave this method.
         */
        protected java.lang.String saveImage(final android.widget.ImageView... views) {
            String resultImage = null;
            try {
                // Only the first view passed to execute is saved; the OK handler passes just
                // stickerView.
                final android.graphics.Bitmap resultBitmap = com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils.getBitmapFromView(views[0]);
                if (resultBitmap != null) {
                    // Written under the name "temp" with quality 100 and format "png", taken from
                    // the fields.
                    resultImage = AppUtils.saveBitmapToFile(getActivityContext(), resultBitmap, "temp",
                            imageQuality, imageFormat);
                }
            } catch (Exception e) {
                LogUtils.reportException(getActivityContext(), "SaveFilesTask", e);
            }
            return resultImage;
        }

        /**
         * Runs on the main thread with the path from saveImage.
         */
        protected void onSaveFinished(final java.lang.String filePath) {
            super.onPostExecute(filePath);
            try {
                // The loading view is hidden before the empty-path check, so a failed save leaves
                // the user on the screen without a spinner.
                toggleLoadingView(false);
                if (filePath == null || filePath.length() == 0)
                    return;
                // With both flags false, a successful save only hides the loading view.
                if (finishAfterSave) {
                    getActivityContext().finish();
                } else if (broadcastResult) {
                    // The first broadcast carries FINISHLIST=FINISH under action "ACTION_LIST".
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("ACTION_LIST");
                    Bundle mBundle = new Bundle();
                    mBundle.putString("FINISHLIST", "FINISH");
                    broadcastIntent.putExtras(mBundle);
                    sendBroadcast(broadcastIntent);

                    // The second broadcast, "ACTION_DASH", carries the saved path under the same
                    // "sticker_path" key this activity reads on start.
                    Intent broadcastIntent1 = new Intent();
                    broadcastIntent1.setAction("ACTION_DASH");
                    Bundle mBundle1 = new Bundle();
                    mBundle1.putString("sticker_path", filePath);
                    broadcastIntent1.putExtras(mBundle1);
                    sendBroadcast(broadcastIntent1);
                    finish();
                }
            } catch (Exception e) {
                // Any exception while finishing shows the failed_to_save toast and logs it.
                android.widget.Toast.makeText(getActivityContext(), R.string.failed_to_save, android.widget.Toast.LENGTH_SHORT).show();
                LogUtils.logException(e);
            }
        }

        @Override
        protected java.lang.Object doInBackground(final java.lang.Object[] params) {
            return saveImage((android.widget.ImageView[]) params);
        }

        @Override
        protected void onPostExecute(final java.lang.Object o) {
            onSaveFinished((java.lang.String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleLoadingView(true);
        }
    }

}

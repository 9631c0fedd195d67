/*
 * Lets the user style a piece of text and export it as a PNG image. onCreate binds the views,
 * fills separate font, text-colour and shadow-colour lists from string-array resources, sets
 * default colours and typeface, and registers the listeners. Gallery picks, seek bars, the
 * gradient checkbox and the dialogs then change the TextView's paint, typeface, shadow, size and
 * alpha through shared fields: startColor, endColor, solidColor, startColorSelected, textSize and
 * the shadow values. On done or ok, toolbarClickListener renders textViewLayout to a PNG in the
 * app's files directory and returns its path to the caller as the "text_path" result extra.
 */
package com.nornevik.life.editor.Activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nornevik.life.editor.R;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.nornevik.life.editor.adapter.ColorAdapter;
import com.nornevik.life.editor.adapter.FontStyleAdapter;
import com.nornevik.life.editor.model.NamedFlag;
import com.nornevik.life.editor.model.NamedSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TextActivity extends BaseAdActivity
{

    /**
     * Log tag for the save-path debug line in saveTextImage.
     */
    private String tagName = getClass().getSimpleName();

    ImageView cancelButton, doneButton;
    Button okButton;
    TextView textView;
    RelativeLayout textViewLayout;
    SeekBar sizeSeekBar, opacitySeekBar, shadowOffsetSeekBar, shadowRadiusSeekBar;
    CheckBox gradientCheckBox;
    ImageView inputButton, fontButton, textColorButton, textStyleButton;
    LinearLayout fontLayout, colorLayout, textStyleLayout;
    ImageView normalBoldButton, singleColorButton, singleColorSelected, multiColorButton, multiColorSelected;
    /**
     * Set by toolbarClickListener just before saveTextImage runs, which writes to it and reports
     * its path.
     */
    File outputFile;

    FontStyleAdapter fontAdapter;
    Gallery fontGallery;
    ColorAdapter colorAdapter;
    Gallery colorGallery;
    private Typeface currentTypeface;
    /**
     * textSize starts at 30 and also places the gradient band in applyGradient. shadowOffset and
     * shadowRadius are kept so that every setShadowLayer call can pass all three shadow values,
     * not just the one that changed.
     */
    private int textSize = 30, shadowOffset = 0, shadowRadius = 0;
    private String startColor, endColor, shadowColor;
    /**
     * When true, the next text-colour pick replaces startColor; when false, it replaces endColor.
     * The single and multi colour buttons switch it.
     */
    private boolean startColorSelected = true;
    /**
     * True matches the unchecked gradient checkbox and is the starting state, so onCreate draws
     * one flat colour at first.
     */
    private boolean solidColor = true;

    ArrayList<NamedSetting> fontItems = new ArrayList<>();
    ArrayList<NamedFlag> colorItems = new ArrayList<>();
    ArrayList<NamedFlag> shadowColorItems = new ArrayList<>();

    ColorAdapter shadowColorAdapter;
    Gallery shadowColorGallery;


    /**
     * The one dialog this activity tracks. Each show method first clears the previous one through
     * dismissOpenDialog, then stores its new dialog here.
     */
    private AlertDialog dialog;

    /**
     * Colours the text by putting a vertical LinearGradient shader on the TextView's paint. The
     * colour changes from y = textSize to y = 2 * textSize, and CLAMP fills pixels above and below
     * with the end colours. With textSize 30, the band runs from y 30 to y 60. Passing the same
     * colour twice gives flat text, which is how the solid mode is drawn.
     */
    public void applyGradient(String start, String end)
    {

        textView.getPaint().setShader(new LinearGradient(0, textSize, 0, textSize * 2,
                new int[]{Color.parseColor(start), Color.parseColor(end)},
                new float[]{0, 1f}, Shader.TileMode.CLAMP));
        textView.getPaint().setStrokeWidth(5);
        // A new shader on the paint does not trigger a redraw by itself, so the view is
        // invalidated.
        textView.invalidate();
    }

    View.OnClickListener gradientToggleListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            CheckBox checkBox = (CheckBox) v;
            if (checkBox.isChecked())
            {
                // A checked box sets solidColor to false, the state in which the colour and
                // startup paths draw the two-colour gradient. Keep this pairing in sync with the
                // checks in colorItemClickListener and onCreate.
                solidColor = false;
                applyGradient(startColor, endColor);
            }
            else
            {
                // Unchecking keeps the shader but passes startColor for both stops, so the text
                // turns flat startColor and endColor is kept for the next check.
                solidColor = true;
                applyGradient(startColor, startColor);
            }
        }
    };


    AdapterView.OnItemClickListener fontItemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Clears every enabled flag before setting the tapped one, so only one font is marked
            // in the adapter's list.
            for (int i = 0; i < fontItems.size(); i++)
                fontItems.get(i).enabled = false;
            fontItems.get(position).enabled = true;
            fontAdapter.setFonts(fontItems);
            // Loads the font file whose asset path is the tapped item's name. This resets the
            // TextView to that face, so bold or italic set earlier through the style dialog is
            // replaced.
            currentTypeface = Typeface.createFromAsset(getActivityContext().getAssets(),
                    fontAdapter.getFont(position).name);
            textView.setTypeface(currentTypeface);

        }
    };

    AdapterView.OnItemClickListener colorItemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Log.i("check", "in textcolor text" + position);
            // Same single-selection reset as the font gallery, on the text-colour list only.
            for (int i = 0; i < colorItems.size(); i++)
                colorItems.get(i).enabled = false;
            colorItems.get(position).enabled = true;
            colorAdapter.setColors(colorItems);
            // Only one of the two colour fields changes per pick, chosen by the single or multi
            // colour button.
            if (startColorSelected)
            {
                startColor = colorAdapter.getColor(position).name;
            }
            else
            {
                endColor = colorAdapter.getColor(position).name;
            }
            // When solidColor is true, both gradient stops get startColor. Only false draws
            // startColor fading to endColor.
            if (solidColor)
            {
                applyGradient(startColor, startColor);
            }
            else
            {
                applyGradient(startColor, endColor);
            }
            // Tints the two colour buttons so they preview the current start and end colours. A
            // failed colour parse is logged, and the text keeps the colour already applied.
            try
            {
                singleColorButton.setColorFilter(Color.parseColor(startColor));
                multiColorButton.setColorFilter(Color.parseColor(endColor));

            }
            catch (Exception e)
            {
                LogUtils.logException(e);
            }
        }
    };

    AdapterView.OnItemClickListener shadowColorItemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {

            // The shadow gallery has its own list, so its highlight leaves the text colour
            // gallery's as it is.
            for (int i = 0; i < shadowColorItems.size(); i++)
                shadowColorItems.get(i).enabled = false;
            shadowColorItems.get(position).enabled = true;
            shadowColorAdapter.setColors(shadowColorItems);
            // The tapped colour name becomes shadowColor and is also read later by the offset and
            // radius seek bars.
            shadowColor = shadowColorAdapter.getColor(position).name;
            // Removing the shader turns any gradient into plain startColor text while a shadow
            // colour is chosen. The next text-colour pick or checkbox toggle puts a shader back.
            textView.getPaint().setShader(null);
            // The same offset is used for x and y, so the shadow always moves along the diagonal.
            textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
            textView.setTextColor(Color.parseColor(startColor));
            textView.invalidate();

        }
    };

    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
    {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // All four seek bars share this listener and are told apart by view id.
            switch (seekBar.getId())
            {
                case R.id.seekBar:
                    // The progress value becomes the text size in the TextView's default unit.
                    // textSize is also kept so later gradients use it for their band.
                    textSize = progress;
                    textView.setTextSize(textSize);
                    break;
                case R.id.textOpacitySeekBar:
                    try
                    {
                        // Maps progress to alpha as a fraction of 100: progress 40 gives 0.4, 100
                        // gives fully opaque.
                        textView.setAlpha(progress / 100f);
                    }
                    catch (Exception e)
                    {
                        LogUtils.logException(e);
                    }
                    break;
                case R.id.shadwoXYSeekBar:
                    // Integer division puts the slider's centre at zero: progress 0 gives -10, 50
                    // gives 0, 100 gives 10, and 7 gives 1 - 10 = -9. Negative offsets move the
                    // shadow up and to the left.
                    shadowOffset = progress / 5 - 10;
                    // shadowColor is assigned in onCreate before this listener is registered, so
                    // the colour parse here has a value.
                    textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    textView.invalidate();
                    break;
                case R.id.shadowRadiosSeekBar:
                    // Integer division makes the radius change in steps of five progress units:
                    // progress 37 gives 7, and 0 to 4 give 0.
                    shadowRadius = progress / 5;
                    textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    textView.invalidate();
                    break;
                default:
                    break;
            }

        }
    };

    // Dismisses and clears the currently shown dialog, if any.
    private void dismissOpenDialog()
    {
        // Dismisses a showing dialog, cancels it as well, and nulls the field, so the next show
        // method starts from an empty slot. Errors are only logged.
        try
        {
            if (dialog != null)
            {
                if (dialog.isShowing())
                {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }
    }

    private void showTextInputDialog()
    {
        try
        {
            // Closes whatever dialog was open before building this one.
            dismissOpenDialog();
            // The builder's context comes from AppUtils.getDialogContext and the EditText's from
            // the activity context. Hint and text are black so they show on the dialog background.
            final AlertDialog.Builder alert = new AlertDialog.Builder(AppUtils.getDialogContext(getActivityContext()));
            alert.setTitle(R.string.enter_text);
            // Not cancelable, so back or an outside tap does not close it; only OK or Cancel do.
            alert.setCancelable(false);
            final EditText editText = new EditText(getActivityContext());
            editText.setHint(R.string.enter_your_text);
            editText.setHintTextColor(Color.BLACK);
            editText.setTextColor(Color.BLACK);
            // Pre-fills the field with the current text, so OK with no edits keeps it as it was.
            editText.setText(textView.getText().toString());
            // Plain single-line text input.
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            alert.setView(editText);
            alert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        String str = editText.getText().toString();
                        try
                        {
                            // Only this step changes the label, and only on OK. Its own try means
                            // a failure here is logged and the dialog still closes.
                            textView.setText(str);
                        }
                        catch (Exception e)
                        {
                            LogUtils.logException(e);
                        }
                        // This dialog is the callback's parameter and hides the field of the same
                        // name, so the field keeps its reference until the next dismissOpenDialog.
                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                    }
                    catch (Exception e)
                    {
                        LogUtils.logException(e);
                    }
                }
            });
            alert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        // Cancel closes the dialog and leaves the text as it was.
                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                    }
                    catch (Exception e)
                    {
                        LogUtils.logException(e);
                    }
                }
            });
            dialog = alert.create();
            dialog.show();
            return;
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
            return;
        }
    }

    /**
     * Remembers the last chosen style, so the dialog opens with that choice preselected.
     */
    private int fontStyleIndex = 0;

    private void showFontStyleDialog()
    {
        try
        {
            dismissOpenDialog();
            AlertDialog.Builder alert = new AlertDialog.Builder(AppUtils.getDialogContext(getActivityContext()));
            alert.setTitle(R.string.titlefontstyle);
            // A single-choice list applies the style as soon as an entry is tapped, with no
            // confirm button.
            alert.setSingleChoiceItems(R.array.FontStyle, fontStyleIndex, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Indices follow R.array.FontStyle: 0 normal, 1 bold, 2 italic, 3 bold italic.
                    // Any other index falls back to normal, the current font's own face. The other
                    // styles are laid on top of the current typeface.
                    if (which == 3)
                    {
                        fontStyleIndex = 3;
                        textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
                        textView.invalidate();
                    }
                    else if (which == 2)
                    {
                        fontStyleIndex = 2;
                        textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                        textView.invalidate();
                    }
                    else if (which == 1)
                    {
                        fontStyleIndex = 1;
                        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                        textView.invalidate();
                    }
                    else
                    {
                        fontStyleIndex = 0;
                        // Normal goes back to currentTypeface instead of the view's typeface,
                        // which drops the bold or italic applied on top of it.
                        textView.setTypeface(currentTypeface, Typeface.NORMAL);
                        textView.invalidate();
                    }
                    // Closes the dialog right after a choice, through the tracked field.
                    dismissOpenDialog();
                }
            });
            dialog = alert.create();
            dialog.show();
            return;
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
            return;
        }
    }

    private String saveTextImage()
    {

        // The drawing cache has to be enabled before getDrawingCache can return a bitmap of the
        // layout.
        textViewLayout.setDrawingCacheEnabled(true);
        // Lays the layout out at its measured size with its origin at 0,0, so the cached bitmap
        // covers the whole measured area.
        textViewLayout.layout(0, 0, textViewLayout.getMeasuredWidth(), textViewLayout.getMeasuredHeight());
        Bitmap bitmap = textViewLayout.getDrawingCache(true);
        try
        {
            // Writes the bitmap as PNG, which is lossless, so the quality value of 100 makes no
            // difference. An IOException is only logged, and the method still goes on to scan and
            // return the path.
            FileOutputStream out = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        catch (IOException e)
        {
            LogUtils.logException(e);
        }
        // Asks for a media scan of the written file through AppUtils.
        AppUtils.scanMediaFile(getActivityContext(), outputFile);


        LogUtils.logDebug(tagName, "text_path:" + outputFile.getAbsolutePath());

        // Returns the absolute path whatever the write did. The done branch puts it into the
        // result intent.
        return outputFile.getAbsolutePath();


    }

    View.OnClickListener toolbarClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            try
            {
                // Every toolbar click resets the "Common_Counter" preference to 0 and saves
                // preferences, then shows an interstitial and rotates the ad. This happens before
                // the permission check, so it also runs when the click only asks for permission.
                AppUtils.setIntPreference(getActivityContext(), "Common_Counter", 0);
                AppUtils.savePreferences(getActivityContext());
            }
            catch (Exception e)
            {
                LogUtils.logException(e);
            }
            showInterstitial();
            rotateAd();

            // Until storage permission is granted, every button but cancel only asks for the
            // permission and does nothing else.
            boolean permissionRequested = false;

            // Nothing else happens until storage permission is granted
            if (!hasStoragePermission() && v != cancelButton)
            {
                permissionRequested = true;
                requestStoragePermission(Constants.STORAGE_PERMISSION_REQUEST_CODE);
            }

            if (!permissionRequested)
            {
                // Done and ok both save the image and return RESULT_OK with the file path under
                // "text_path".
                if (v == okButton || v == doneButton)
                {
                    // A fixed file name in the app's private files directory, so each export
                    // overwrites the previous one.
                    outputFile = new File(getFilesDir(), "Nature_1.png");
                    Intent intent = new Intent();
                    intent.putExtra("text_path", saveTextImage());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else if (v == cancelButton)
                {
                    // Cancel returns RESULT_CANCELED with no data. It is the only branch that
                    // skips the permission gate.
                    setResult(RESULT_CANCELED);
                    finish();
                }
                else if (v == inputButton)
                {
                    showTextInputDialog();
                }
                else if (v == fontButton)
                {
                    // Each panel button hides all three option panels first, so only one panel
                    // shows at a time.
                    hideOptionLayouts();
                    fontLayout.setVisibility(View.VISIBLE);
                    // Swaps the font button's icon when its panel opens.
                    fontButton.setImageResource(R.drawable.btn_text_style);
                }
                else if (v == textColorButton)
                {
                    hideOptionLayouts();
                    colorLayout.setVisibility(View.VISIBLE);
                    // Opening the colour panel shows the start-colour marker. startColorSelected
                    // keeps its value.
                    singleColorSelected.setVisibility(View.VISIBLE);
                }
                else if (v == textStyleButton)
                {
                    hideOptionLayouts();
                    textStyleLayout.setVisibility(View.VISIBLE);
                    textStyleButton.setImageResource(R.drawable.btn_text_glow);
                }
                else if (v == normalBoldButton)
                {
                    showFontStyleDialog();
                }
                else if (v == singleColorButton)
                {
                    singleColorSelected.setVisibility(View.VISIBLE);
                    multiColorSelected.setVisibility(View.GONE);
                    // Makes later colour picks edit the start colour and highlights the first
                    // colour button.
                    startColorSelected = true;
                    singleColorButton.setImageResource(R.drawable.btn_color1_hover);
                    multiColorButton.setImageResource(R.drawable.btn_color2);
                }
                else if (v == multiColorButton)
                {
                    multiColorSelected.setVisibility(View.VISIBLE);
                    singleColorSelected.setVisibility(View.GONE);
                    // Makes later colour picks edit the end colour, which shows only while the
                    // gradient checkbox is checked.
                    startColorSelected = false;
                    singleColorButton.setImageResource(R.drawable.btn_color1);
                    multiColorButton.setImageResource(R.drawable.btn_color2_hover);
                }
            }

        }
    };

    /**
     * Hides all three option panels so the caller can then show one.
     */
    private void hideOptionLayouts()
    {
        colorLayout.setVisibility(View.GONE);
        fontLayout.setVisibility(View.GONE);
        textStyleLayout.setVisibility(View.GONE);
    }

    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);


        // Ads are set up only when AppUtils.shouldShowAds allows it.
        if(AppUtils.shouldShowAds(getActivityContext()))
        {
            initAdView(R.id.adLayout);
            showInterstitialIfNeeded();
        }
        
        cancelButton = findViewById(R.id.btn_cancel);
        doneButton = findViewById(R.id.btn_done);
        okButton = findViewById(R.id.btn_ok);
        textViewLayout = findViewById(R.id.textviewLayout);
        textView = findViewById(R.id.textView);
        // Tapping the text itself also opens the text input dialog.
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showTextInputDialog();
            }
        });
        inputButton = findViewById(R.id.inputKet);
        fontButton = findViewById(R.id.btn_font);
        textColorButton = findViewById(R.id.btn_textColor);
        textStyleButton = findViewById(R.id.btn_textStyle);
        fontLayout = findViewById(R.id.fontLayout);
        colorLayout = findViewById(R.id.colorLayout);
        textStyleLayout = findViewById(R.id.textStyleLayout);
        normalBoldButton = findViewById(R.id.btn_normal_bold_font);
        singleColorButton = findViewById(R.id.btn_singleColor);
        singleColorSelected = findViewById(R.id.btn_singleColor_seleted);
        multiColorButton = findViewById(R.id.btn_multiColor);
        multiColorSelected = findViewById(R.id.btn_multiColor_seleted);

        // Every toolbar and colour-target button goes through toolbarClickListener, which tells
        // them apart by view identity.
        cancelButton.setOnClickListener(toolbarClickListener);
        doneButton.setOnClickListener(toolbarClickListener);
        okButton.setOnClickListener(toolbarClickListener);
        inputButton.setOnClickListener(toolbarClickListener);
        fontButton.setOnClickListener(toolbarClickListener);
        textColorButton.setOnClickListener(toolbarClickListener);
        textStyleButton.setOnClickListener(toolbarClickListener);
        normalBoldButton.setOnClickListener(toolbarClickListener);
        singleColorButton.setOnClickListener(toolbarClickListener);
        multiColorButton.setOnClickListener(toolbarClickListener);

        // Both lists are cleared before refilling from resources, so a repeated onCreate does not
        // add duplicate entries.
        fontItems.clear();
        String[] fonts = getResources()
                .getStringArray(R.array.FontFamily);
        for (int i = 0; i < fonts.length; i++)
        {
            fontItems.add(new NamedSetting(fonts[i], false));
        }

        colorItems.clear();
        shadowColorItems.clear();
        // One colour array fills two separate lists, so the text and shadow galleries each keep
        // their own enabled flags.
        String[] colorArray = getResources()
                .getStringArray(R.array.colorArray);
        for (int i = 0; i < colorArray.length; i++)
        {
            colorItems.add(new NamedFlag(colorArray[i], false));
            shadowColorItems.add(new NamedFlag(colorArray[i], false));
        }

        fontAdapter = new FontStyleAdapter(getActivityContext());
        fontGallery = findViewById(R.id.fontGallery);
        fontGallery.setAdapter(fontAdapter);
        // The first font and the first text colour start out highlighted when the lists are not
        // empty. No shadow colour starts highlighted.
        if (fontItems.size() > 0)
            fontItems.get(0).enabled = true;
        fontAdapter.setFonts(fontItems);
        fontGallery.setOnItemClickListener(fontItemClickListener);

        colorAdapter = new ColorAdapter(getActivityContext());
        colorGallery = findViewById(R.id.colorGallery);
        colorGallery.setAdapter(colorAdapter);
        if (colorItems.size() > 0)
            colorItems.get(0).enabled = true;
        colorAdapter.setColors(colorItems);
        colorGallery.setOnItemClickListener(colorItemClickListener);

        // Both gradient stops start at the colour at adapter position 10, so the gradient starts
        // as one flat colour until one stop is changed.
        startColor = colorAdapter.getColor(10).name;
        endColor = colorAdapter.getColor(10).name;
        try
        {
            singleColorButton.setColorFilter(Color.parseColor(startColor));
            multiColorButton.setColorFilter(Color.parseColor(endColor));
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }

        shadowColorAdapter = new ColorAdapter(getActivityContext());
        shadowColorGallery = findViewById(R.id.shadowcolorGallery);
        shadowColorGallery.setAdapter(shadowColorAdapter);
        shadowColorAdapter.setColors(shadowColorItems);
        shadowColorGallery.setOnItemClickListener(shadowColorItemClickListener);

        // The default shadow colour is read from position 20 before the seek bars are wired,
        // because their listener parses shadowColor.
        shadowColor = shadowColorAdapter.getColor(20).name;

        sizeSeekBar = findViewById(R.id.seekBar);
        sizeSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        opacitySeekBar = findViewById(R.id.textOpacitySeekBar);
        opacitySeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        shadowOffsetSeekBar = findViewById(R.id.shadwoXYSeekBar);
        shadowOffsetSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        shadowRadiusSeekBar = findViewById(R.id.shadowRadiosSeekBar);
        shadowRadiusSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        gradientCheckBox = findViewById(R.id.colorCheckBox);
        gradientCheckBox.setOnClickListener(gradientToggleListener);

        // Applies the first font and the starting colour. solidColor is still true here, so
        // startColor is used for both stops. A missing font asset or a bad colour only prints a
        // stack trace.
        try
        {
            currentTypeface = Typeface.createFromAsset(getActivityContext().getAssets(), fontAdapter.getFont(0).name);
            textView.setTypeface(currentTypeface);
            if (solidColor)
            {
                applyGradient(startColor, startColor);
            }
            else
            {
                applyGradient(startColor, endColor);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if(AppUtils.shouldShowAds(getActivityContext()))
        {
            initAdView(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Hides the ad view before the activity is torn down. Any error is logged so that
            // super.onDestroy still runs.
            hideAdView(true);
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }

}

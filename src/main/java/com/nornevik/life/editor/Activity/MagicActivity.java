/*
 * Runs a photo editing screen. The picture at the path in the "image_uri" extra is loaded into a
 * background ImageView, and stickers, a brush overlay and live color-filter adjustments are
 * layered over it. One click listener routes every toolbar button. The crop, picker and text
 * screens report back through onActivityResult, and stickers arrive by broadcast. originalBitmap
 * is what the filters and the remove button start from, and edited decides whether leaving asks to
 * save. SaveTask renders mainFrame to a file and then shares it or closes, and onCreate must build
 * the loader, filters and receivers before initViews starts the first load.
 */
package com.nornevik.life.editor.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nornevik.life.editor.R;
import com.nornevik.life.editor.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import com.nornevik.life.editor.CommonDataUtils.stickerview.Brusheffect.BrushResProvider;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.UriUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.nornevik.life.editor.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import com.nornevik.life.editor.CommonDataUtils.stickerview.view.StickerView;
import com.nornevik.life.editor.CommonDataUtils.stickerview.listener.MoveTouchListener;
import com.nornevik.life.editor.CommonDataUtils.stickerview.listener.StickerTouchCallback;
import com.nornevik.life.editor.CommonDataUtils.stickerview.colorfilter.ColorFilters;
import com.nornevik.life.editor.CommonDataUtils.stickerview.dialog.AlertDialogManager;
import com.nornevik.life.editor.CommonDataUtils.stickerview.model.ConfigResponse;
import com.nornevik.life.editor.adapter.BrushAdapter;
import com.nornevik.life.editor.adapter.EffectAdapter;
import com.nornevik.life.editor.model.NamedOption;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * The ad, permission and loading-view helpers called on this class (showInterstitial, rotateAd,
 * hideAdView, startActivityWithAd, toggleLoadingView, getActivityContext) are inherited rather
 * than declared here.
 */
public class MagicActivity extends BaseAdActivity {

    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private String tag = getClass().getSimpleName();

    private String imagePath;
    /**
     * Shows the toasts for a missing picture and the update and no-service dialogs raised by
     * UpdateReceiver.
     */
    private AlertDialogManager messageHelper = new AlertDialogManager();

    RelativeLayout mainFrame;
    ImageView backgroundImage;
    RelativeLayout canvasLayout;
    LinearLayout bottomMenu;
    private LinearLayout adjLayout;
    ImageView cropButton, addPhotoButton, emojiButton, textButton, removeButton, effectButton, saveButton, lockButton, adjustButton, magicBrushButton;

    HorizontalScrollView scrollView;
    ImageView brightnessIcon, contrastIcon, saturationIcon, exposureIcon, hueIcon, tempIcon, cancelButton, saveEffectButton, backButton;

    SeekBar adjustSeekBar;
    ColorSeekBar tempSeekBar;
    LinearLayout brightnessLayout, contrastLayout, saturationLayout, exposureLayout, hueLayout, tempLayout, adjustSeekBarLayout, colorBottomView;
    View brightnessIndicator, contrastIndicator, saturationIndicator, exposureIndicator, hueIndicator, tempIndicator;
    /**
     * Set only in the image picker branch of onActivityResult. openCropForPhoto reads it, so
     * cropping works only after a photo has been picked on this screen.
     */
    File photoFile;
    // true while the background image cannot be moved by touch
    boolean locked = true;
    UpdateReceiver updateReceiver;
    /**
     * originalBitmap is the image last passed to setMainBitmap and is the source for every filter.
     * currentBitmap holds the last filter result, or the original when the first filter item is
     * chosen.
     */
    private Bitmap originalBitmap, currentBitmap;
    private RecyclerView effectsList;
    private RecyclerView brushEffectsList;
    private LinearLayout effectsHor, brushEffectsHor;

    /**
     * The sticker currently in edit mode. It stays referenced after deselectSticker, which only
     * turns its edit mode off.
     */
    private StickerView selectedSticker;

    /**
     * Drawing layer for the magic brush. Its brush comes from brushResProvider, chosen by
     * thumbnail position.
     */
    private OverlayBrushView brushOverlay;
    private BrushResProvider brushResProvider;

    private LinearLayout brushLayout;
    private LinearLayout brushDeleteLayout;
    private LinearLayout brushUndoLayout;
    private LinearLayout brushDoneLayout;

    /**
     * Kept so that showSaveDialog can close an earlier prompt before opening a new one.
     */
    private AlertDialog saveDialog;
    ImageLoader imageLoader;

    /**
     * One lookup filter and one GPUImage are created in onCreate and reused by every FilterTask
     * run, which swaps in a new lookup bitmap each time.
     */
    private jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter lookupFilter;

    private GPUImage gpuImage;
    /**
     * Set as soon as loading starts, so repeated taps on the effect button build the filter list
     * only once.
     */
    private boolean filtersLoaded = false;

    /**
     * Takes the process-wide ImageLoader singleton. Any exception is logged and imageLoader is
     * left unset.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Binds every view from activity_magic, attaches the shared click and seek bar listeners, and
     * prepares both horizontal lists, whose adapters are attached later when brushes or filters
     * load. It needs setContentView and initImageLoader to have run, because it ends by loading
     * the image.
     */
    private void initViews() {

        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        backgroundImage = (ImageView) findViewById(R.id.img_main_background);

        canvasLayout = (RelativeLayout) findViewById(R.id.canvasView);
        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);

        cropButton = (ImageView) findViewById(R.id.img_crop);
        cropButton.setOnClickListener(this.clickListener);

        addPhotoButton = (ImageView) findViewById(R.id.img_add_photo);
        addPhotoButton.setOnClickListener(this.clickListener);

        emojiButton = (ImageView) findViewById(R.id.img_emoji);
        emojiButton.setOnClickListener(this.clickListener);

        textButton = (ImageView) findViewById(R.id.img_textplus);
        textButton.setOnClickListener(this.clickListener);

        effectButton = (ImageView) findViewById(R.id.img_effect);
        effectButton.setOnClickListener(this.clickListener);

        removeButton = (ImageView) findViewById(R.id.img_emojiremove);
        removeButton.setOnClickListener(this.clickListener);

        saveButton = (ImageView) findViewById(R.id.img_save);
        saveButton.setOnClickListener(this.clickListener);

        lockButton = (ImageView) findViewById(R.id.img_lock);
        lockButton.setOnClickListener(this.clickListener);

        adjustButton = (ImageView) findViewById(R.id.img_adj);
        adjustButton.setOnClickListener(this.clickListener);

        magicBrushButton = (ImageView) findViewById(R.id.img_magic_brush);
        magicBrushButton.setOnClickListener(this.clickListener);

        scrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
        brightnessIcon = (ImageView) findViewById(R.id.img_brightness);
        contrastIcon = (ImageView) findViewById(R.id.img_contrast);
        saturationIcon = (ImageView) findViewById(R.id.img_saturation);
        exposureIcon = (ImageView) findViewById(R.id.img_exposure);
        hueIcon = (ImageView) findViewById(R.id.img_hue);
        tempIcon = (ImageView) findViewById(R.id.img_temp);

        cancelButton = (ImageView) findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(this.clickListener);

        saveEffectButton = (ImageView) findViewById(R.id.img_saveEffect);
        saveEffectButton.setOnClickListener(this.clickListener);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this.clickListener);
        adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust);
        tempSeekBar = (ColorSeekBar) findViewById(R.id.seekbar_adjustTemp);
        adjustSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        tempSeekBar.setOnColorChangeListener(colorChangeListener);

        brightnessLayout = (LinearLayout) findViewById(R.id.ll_img_brightness);
        contrastLayout = (LinearLayout) findViewById(R.id.ll_img_contrast);
        saturationLayout = (LinearLayout) findViewById(R.id.ll_img_saturation);
        exposureLayout = (LinearLayout) findViewById(R.id.ll_img_exposure);
        hueLayout = (LinearLayout) findViewById(R.id.ll_img_hue);
        tempLayout = (LinearLayout) findViewById(R.id.ll_img_temp);

        brightnessLayout.setOnClickListener(this.clickListener);
        contrastLayout.setOnClickListener(this.clickListener);
        saturationLayout.setOnClickListener(this.clickListener);
        exposureLayout.setOnClickListener(this.clickListener);
        hueLayout.setOnClickListener(this.clickListener);
        tempLayout.setOnClickListener(this.clickListener);

        brightnessIndicator = findViewById(R.id.indicator_brightness);
        contrastIndicator = findViewById(R.id.indicator_contrast);
        saturationIndicator = findViewById(R.id.indicator_saturation);
        exposureIndicator = findViewById(R.id.indicator_exposure);
        hueIndicator = findViewById(R.id.indicator_hue);
        tempIndicator = findViewById(R.id.indicator_temp);

        adjustSeekBarLayout = (LinearLayout) findViewById(R.id.ll_adjustSeekbar);
        colorBottomView = (LinearLayout) findViewById(R.id.bottom_view_color);

        adjLayout = (LinearLayout) findViewById(R.id.ll_adj);

        brushLayout = (LinearLayout) findViewById(R.id.ll_bursh);
        // Brush bitmaps are looked up from this provider by the adapter position of the tapped
        // thumbnail.
        brushResProvider = BrushResProvider.getInstance(getActivityContext());

        brushOverlay = (OverlayBrushView) findViewById(R.id.brushoverlay);

        brushDeleteLayout = (LinearLayout) findViewById(R.id.layMagicBrushDelete);
        brushDeleteLayout.setOnClickListener(this.clickListener);

        brushUndoLayout = (LinearLayout) findViewById(R.id.layMagicBrushUndo);
        brushUndoLayout.setOnClickListener(this.clickListener);

        brushDoneLayout = (LinearLayout) findViewById(R.id.layMagicBrushDone);
        brushDoneLayout.setOnClickListener(this.clickListener);

        brushEffectsHor = (LinearLayout) findViewById(R.id.brush_effects_hor);
        brushEffectsList = (RecyclerView) findViewById(R.id.brush_effects_layout);
        // Both recycler lists scroll sideways. No adapter is set here, so they stay empty until
        // loadBrushThumbs or loadFilters finishes.
        LinearLayoutManager brushLayoutManager = new LinearLayoutManager(this);
        brushLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushEffectsList.setLayoutManager(brushLayoutManager);
        brushEffectsList.setItemAnimator(new DefaultItemAnimator());

        effectsHor = (LinearLayout) findViewById(R.id.effects_hor);
        adjLayout = (LinearLayout) findViewById(R.id.ll_adj);
        effectsList = (RecyclerView) findViewById(R.id.effects_layout);
        LinearLayoutManager effectsLayoutManager = new LinearLayoutManager(this);
        effectsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectsList.setLayoutManager(effectsLayoutManager);
        effectsList.setItemAnimator(new DefaultItemAnimator());

        // The first load is scaled so that the image width fills the background view.
        loadImage(imagePath, true);
    }

    /**
     * Closes the brush panel and the effects strip, then shows or hides the adjustment panel
     * depending on its current visibility.
     */
    private void toggleAdjustMenu() {
        brushLayout.setVisibility(View.GONE);
        hideView(effectsHor);
        if (adjLayout.getVisibility() == View.VISIBLE) {
            hideView(adjLayout);
        } else {
            showView(adjLayout);
        }
    }

    /**
     * Applies the live adjustment as a color filter on backgroundImage, without touching its
     * bitmap. Which adjustment applies is read from the visible indicator, so exactly one
     * indicator should be visible when the bar moves.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Brightness, contrast, saturation, exposure and hue are checked in that order, and
            // the first visible indicator wins. Temperature is handled by colorChangeListener
            // instead.
            if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                LogUtils.debug(tag, "Brightness Adjust Seekbar");
                // resetSeekBar sets max 200 with the centre at 100, so progress maps to a signed
                // amount: 100 gives 0, 150 gives 50, 30 gives -70, and the range is -100 to 100.
                if (progress == 100) {
                    progress = 0;
                } else {
                    progress = progress - 100;
                }
                backgroundImage.setColorFilter(ColorFilters.adjustBrightness(progress));
            } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                LogUtils.debug(tag, "Contrast Adjust Seekbar");
                if (progress == 100) {
                    progress = 0;
                } else {
                    progress = progress - 100;
                }
                backgroundImage.setColorFilter(ColorFilters.adjustContrast(progress));
            } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                LogUtils.debug(tag, "Saturation Adjust Seekbar");
                if (progress == 100) {
                    progress = 0;
                } else {
                    progress = progress - 100;
                }
                backgroundImage.setColorFilter(ColorFilters.adjustSaturation(progress));
            } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                LogUtils.debug(tag, "Exposure Adjust Seekbar");
                if (progress == 100) {
                    progress = 0;
                } else {
                    progress = progress - 100;
                }
                backgroundImage.setColorFilter(ColorFilters.adjustExposure(progress));
            } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                LogUtils.debug(tag, "Hue Adjust Seekbar");
                if (progress == 100) {
                    progress = 0;
                } else {
                    progress = progress - 100;
                }
                backgroundImage.setColorFilter(ColorFilters.adjustHue(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Temperature uses the ColorSeekBar. The picked color is split into red, green and blue, and
     * these are passed to the temperature filter only while the temperature indicator is visible.
     */
    ColorSeekBar.OnColorChangeListener colorChangeListener = new ColorSeekBar.OnColorChangeListener() {

        @Override
        public void onColorChange(int barHeight, int barThickness, int color) {

            if (tempIndicator.getVisibility() == View.VISIBLE) {

                LogUtils.debug(tag, "Tempature Adjust Seekbar");
                backgroundImage.setColorFilter(ColorFilters.adjustTemperature(Color.red(color), Color.green(color), Color.blue(color)));

            }
        }
    };

    /**
     * One entry per effect thumbnail. The enabled flag marks the selected entry, and the list
     * index is also the FilterTask index.
     */
    private ArrayList<NamedOption> filterItems = new ArrayList<>();
    /**
     * Asset URIs for the brush thumbnails. The list position is passed directly to
     * brushResProvider.getBrush.
     */
    private ArrayList<String> brushPaths = new ArrayList<>();
    /**
     * Set when thumbnail loading starts, so the brush list is built only once per activity.
     */
    private boolean brushesLoaded = false;
    /**
     * Single handler for every toolbar, panel and adjustment button, told apart by comparing the
     * clicked view with each stored field.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            boolean permissionPending = false;
            // Runs on every click through this listener, before the permission check and whichever
            // button was pressed.
            MagicActivity.this.showInterstitial();
            MagicActivity.this.rotateAd();
            // Without storage permission the request is made and the rest of the click is skipped,
            // so the user must tap the button again after granting it.
            if (!MagicActivity.this.hasStoragePermission()) {
                MagicActivity.this.requestStoragePermission(Constants.STORAGE_PERMISSION_REQUEST_CODE);
                permissionPending = true;
            }

            if (!permissionPending) {

                // Ends edit mode on the selected sticker before any action, so its handles never
                // show up in a crop, save or brush session.
                MagicActivity.this.deselectSticker();
                if (v == cropButton) {
                    MagicActivity.this.adjLayout.setVisibility(View.GONE);
                    MagicActivity.this.brushLayout.setVisibility(View.GONE);
                    try {
                        if (MagicActivity.this.effectsHor.getVisibility() == View.VISIBLE) {
                            MagicActivity.this.hideView(MagicActivity.this.effectsHor);
                        }

                        // Crops photoFile, the last picked photo, not the image path passed in at
                        // start.
                        MagicActivity.this.openCropForPhoto();

                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == addPhotoButton) {

                    try {
                        if (MagicActivity.this.effectsHor.getVisibility() == View.VISIBLE) {
                            MagicActivity.this.hideView(MagicActivity.this.effectsHor);
                        }

                        MagicActivity.this.pickImage();

                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == emojiButton) {
                    MagicActivity.this.adjLayout.setVisibility(View.GONE);
                    MagicActivity.this.brushLayout.setVisibility(View.GONE);
                    try {
                        if (MagicActivity.this.effectsHor.getVisibility() == View.VISIBLE) {
                            MagicActivity.this.hideView(MagicActivity.this.effectsHor);
                        }

                        MagicActivity.this.hideAdView(false);

                        // Request code 333 starts the sticker screen. onActivityResult has no
                        // branch for 333, and stickers are added through stickerReceiver.
                        Intent startIntent = new Intent(MagicActivity.this.getActivityContext(), StickerActivity.class);
                        if (AppUtils.shouldShowAds(MagicActivity.this.getActivityContext())) {
                            MagicActivity.this.startActivityWithAd(MagicActivity.this.getActivityContext(), startIntent, 333);
                        } else {
                            startActivityForResult(startIntent, 333);
                        }

                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == textButton) {
                    MagicActivity.this.adjLayout.setVisibility(View.GONE);
                    MagicActivity.this.brushLayout.setVisibility(View.GONE);
                    try {
                        if (MagicActivity.this.effectsHor.getVisibility() == View.VISIBLE) {
                            MagicActivity.this.hideView(MagicActivity.this.effectsHor);
                        }

                        MagicActivity.this.hideAdView(false);

                        // Request code 444 matches the text-editor branch of onActivityResult,
                        // which adds the returned text image as a sticker.
                        Intent startIntent = new Intent(MagicActivity.this.getActivityContext(), TextActivity.class);
                        if (AppUtils.shouldShowAds(MagicActivity.this.getActivityContext())) {
                            MagicActivity.this.startActivityWithAd(MagicActivity.this.getActivityContext(), startIntent, 444);
                        } else {
                            startActivityForResult(startIntent, 444);
                        }

                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == effectButton) {
                    MagicActivity.this.adjLayout.setVisibility(View.GONE);
                    MagicActivity.this.brushLayout.setVisibility(View.GONE);
                    try {
                        // The flag is set right after the background task starts, so a second tap
                        // before it finishes does not start another one.
                        if (!MagicActivity.this.filtersLoaded) {
                            MagicActivity.this.loadFilters();
                            MagicActivity.this.filtersLoaded = true;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    try {
                        // The effect button toggles the filter strip with the fade helpers.
                        if (MagicActivity.this.effectsHor.getVisibility() == View.VISIBLE) {
                            MagicActivity.this.hideView(MagicActivity.this.effectsHor);
                        } else {
                            MagicActivity.this.showView(MagicActivity.this.effectsHor);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == removeButton) {
                    try {
                        if (MagicActivity.this.effectsHor.getVisibility() == View.VISIBLE) {
                            MagicActivity.this.hideView(MagicActivity.this.effectsHor);
                        }

                        // Removes every sticker view and its list entry, then restores
                        // originalBitmap, which drops the filter result and any adjustment baked
                        // in by saveEffectButton. It falls back to reloading the unscaled file
                        // when no bitmap is held. Through setMainBitmap it also marks the picture
                        // edited.
                        MagicActivity.this.canvasLayout.removeAllViews();
                        MagicActivity.this.stickers.clear();
                        if (MagicActivity.this.originalBitmap != null) {
                            MagicActivity.this.setMainBitmap(MagicActivity.this.originalBitmap);
                        } else {
                            MagicActivity.this.loadImage(MagicActivity.this.imagePath, false);
                        }


                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == saveButton) {
                    MagicActivity.this.brushLayout.setVisibility(View.GONE);
                    try {
                        if (MagicActivity.this.effectsHor.getVisibility() == View.VISIBLE) {
                            MagicActivity.this.hideView(MagicActivity.this.effectsHor);
                        }

                        // Saves the whole mainFrame, stickers included, and then opens the share
                        // screen. shareImage closes this activity after a successful save.
                        new SaveTask(true, false).execute(MagicActivity.this.mainFrame);

                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == lockButton) {

                    // While unlocked, the background gets a MoveTouchListener that reports to
                    // stickerTouchListener. Touching the picture then ends sticker editing and
                    // marks the picture edited. Locking removes the listener again.
                    if (locked) {
                        locked = false;
                        lockButton.setImageResource(R.drawable.btn_unlock);
                        backgroundImage.setOnTouchListener(new MoveTouchListener(stickerTouchListener));
                    } else {
                        locked = true;
                        lockButton.setImageResource(R.drawable.btn_lock);
                        backgroundImage.setOnTouchListener(null);
                    }

                } else if (v == adjustButton) {

                    toggleAdjustMenu();

                } else if (v == magicBrushButton) {

                    // Opens the brush panel in place of the bottom menu. brushDoneLayout is the
                    // way back to the menu.
                    deselectSticker();
                    hideView(effectsHor);
                    MagicActivity.this.adjLayout.setVisibility(View.GONE);
                    MagicActivity.this.brushLayout.setVisibility(View.VISIBLE);
                    MagicActivity.this.bottomMenu.setVisibility(View.GONE);
                    try {
                        // Thumbnails are built only on the first visit. Later visits reuse the
                        // adapter already attached.
                        if (!brushesLoaded) {
                            loadBrushThumbs();
                            brushesLoaded = true;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == brushDeleteLayout) {

                    // Brush actions run on the overlay and leave the background bitmap and the
                    // stickers as they are.
                    MagicActivity.this.brushOverlay.clearAll();

                } else if (v == brushUndoLayout) {

                    MagicActivity.this.brushOverlay.undo();

                } else if (v == brushDoneLayout) {

                    // brushLocked is a static flag on OverlayBrushView, shared by every instance.
                    // Choosing a brush thumbnail clears it again.
                    OverlayBrushView.brushLocked = true;
                    MagicActivity.this.brushLayout.setVisibility(View.GONE);
                    MagicActivity.this.bottomMenu.setVisibility(View.VISIBLE);

                } else if (v == brightnessLayout) {

                    // Exactly one indicator is made visible before resetSeekBar. Both resetSeekBar
                    // and the seek bar listener use that visible indicator to decide which
                    // adjustment is active.
                    hideAllIndicators();
                    brightnessIndicator.setVisibility(View.VISIBLE);
                    // Scrolls the horizontal icon strip so the chosen control comes into view.
                    scrollView.requestChildFocus(brightnessLayout, brightnessLayout);

                    // Returns the bar to its centre for the newly chosen adjustment. If the
                    // progress changes, onProgressChanged may fire and apply a zero change for it.
                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }

                } else if (v == contrastLayout) {

                    hideAllIndicators();
                    contrastIndicator.setVisibility(View.VISIBLE);
                    scrollView.requestChildFocus(contrastIndicator, contrastIndicator);

                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }

                } else if (v == saturationLayout) {

                    hideAllIndicators();
                    saturationIndicator.setVisibility(View.VISIBLE);
                    scrollView.requestChildFocus(saturationIndicator, saturationIndicator);

                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }

                } else if (v == exposureLayout) {

                    hideAllIndicators();
                    exposureIndicator.setVisibility(View.VISIBLE);
                    scrollView.requestChildFocus(exposureIndicator, exposureIndicator);

                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }

                } else if (v == hueLayout) {

                    hideAllIndicators();
                    hueIndicator.setVisibility(View.VISIBLE);
                    scrollView.requestChildFocus(hueIndicator, hueIndicator);
                    resetSeekBar();

                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }

                } else if (v == tempLayout) {

                    hideAllIndicators();
                    tempIndicator.setVisibility(View.VISIBLE);
                    scrollView.requestChildFocus(tempIndicator, tempIndicator);
                    resetSeekBar();

                    // Temperature swaps the plain seek bar for the color bar. Every other
                    // adjustment hides the color bar.
                    tempSeekBar.setVisibility(View.VISIBLE);
                    adjustSeekBar.setVisibility(View.GONE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }

                } else if (v == cancelButton) {

                    // Clears the live filter and closes the slider row. The bar then goes back to
                    // centre for whichever indicator is still visible. For the plain bar, that
                    // reset can call onProgressChanged, which applies that adjustment at 0.
                    backgroundImage.setColorFilter(Color.TRANSPARENT);
                    makeGone(adjustSeekBarLayout);
                    if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        // Position 50 is the centre value that resetSeekBar also uses for the
                        // temperature bar.
                        tempSeekBar.setColorBarPosition(50);
                    }

                } else if (v == saveEffectButton) {
                    // Bakes the live color filter into the image: the view is rendered to a new
                    // bitmap, the filter is removed and the rendered bitmap is shown. Later
                    // adjustments therefore stack on top of it. originalBitmap is not updated, so
                    // choosing a filter or pressing remove starts again from the unadjusted image.
                    if (colorBottomView.getVisibility() == View.VISIBLE) {
                        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap adjustedBitmap = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(adjustedBitmap);
                            makeGone(adjustSeekBarLayout);
                        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap adjustedBitmap = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(adjustedBitmap);
                            makeGone(adjustSeekBarLayout);

                        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap adjustedBitmap = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(adjustedBitmap);
                            makeGone(adjustSeekBarLayout);
                        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap adjustedBitmap = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(adjustedBitmap);
                            makeGone(adjustSeekBarLayout);
                        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap adjustedBitmap = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(adjustedBitmap);
                            makeGone(adjustSeekBarLayout);
                        } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap adjustedBitmap = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(adjustedBitmap);
                            makeGone(adjustSeekBarLayout);
                        }
                    }
                } else if (v == backButton) {

                    // Follows the same rule as onBackPressed: unsaved changes open the save
                    // prompt, and otherwise the screen closes at once.
                    if (edited) {
                        deselectSticker();
                        showSaveDialog();
                    } else {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Builds the brush thumbnail list on a worker thread and attaches the adapter in onPostExecute
     * on the UI thread. The loading view covers the screen in between.
     */
    private void loadBrushThumbs() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleLoadingView(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Cleared first so the list always holds these ten entries in this order,
                    // matching the brush indices that getBrush receives.
                    brushPaths.clear();
                    brushPaths.add("assets://brushthumb/b1.png");
                    brushPaths.add("assets://brushthumb/b2.png");
                    brushPaths.add("assets://brushthumb/b3.png");
                    brushPaths.add("assets://brushthumb/b4.png");
                    brushPaths.add("assets://brushthumb/b5.png");
                    brushPaths.add("assets://brushthumb/b6.png");
                    brushPaths.add("assets://brushthumb/b7.png");
                    brushPaths.add("assets://brushthumb/b8.png");
                    brushPaths.add("assets://brushthumb/b9.png");
                    brushPaths.add("assets://brushthumb/b10.png");

                } catch (Exception e) {
                    try {
                        LogUtils.logException(e);
                    } catch (Exception e2) {
                        LogUtils.logException(e2);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                BrushAdapter adapter = new BrushAdapter(MagicActivity.this, brushPaths, imageLoader);
                brushEffectsList.setAdapter(adapter);
                adapter.setOnItemClickListener(new BrushAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {

                        // The chosen brush is applied half a second after the tap. brushLocked is
                        // cleared at the same moment, so painting resumes with the new brush.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                MagicActivity.this.brushOverlay.setBrush(MagicActivity.this.brushResProvider.getBrush(position));
                                OverlayBrushView.brushLocked = false;

                            }
                        }, 500);


                    }
                });
                toggleLoadingView(false);
            }

        }.execute();
    }

    /**
     * Listens on the in-app LocalBroadcastManager for an action built from the package name.
     * onDestroy removes the receiver.
     */
    private void registerUpdateReceiver() {
        try {
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getActivityContext().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getActivityContext()).registerReceiver(updateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips the call when registration never created the receiver.
     */
    private void unregisterUpdateReceiver() {
        try {
            if (updateReceiver != null) {
                LocalBroadcastManager.getInstance(getActivityContext()).unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Dismisses the dialog if it is showing, cancels it and drops the reference, so a later
     * showSaveDialog always builds a fresh one.
     */
    private void dismissSaveDialog() {
        try {
            if (saveDialog != null) {
                if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
                saveDialog.cancel();
                saveDialog = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Creates 21 entries named filter_0 to filter_20, all unselected. Entry 0 stands for the
     * unfiltered picture, and entry n uses drawable lookup(n-1), so filter_20 uses lookup19.
     */
    private void buildFilterList() {
        this.filterItems.clear();
        for (int i = 0; i < 21; i++) {
            this.filterItems.add(new NamedOption("filter_" + i, false));
        }
    }

    /**
     * Fills filterItems off the UI thread, then on the UI thread marks the first entry selected
     * and attaches an EffectAdapter whose clicks start a FilterTask.
     */
    private void loadFilters() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleLoadingView(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    buildFilterList();

                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The first entry, the unfiltered picture, starts selected.
                if (filterItems.size() > 0) {
                    filterItems.get(0).enabled = true;
                }
                EffectAdapter adapter = new EffectAdapter(MagicActivity.this, filterItems);
                effectsList.setAdapter(adapter);
                adapter.setOnItemClickListener(new EffectAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // Clears every flag before setting the tapped one, so one entry at most is
                        // selected and the adapter redraws the highlight.
                        for (int i = 0; i < filterItems.size(); i++) {
                            filterItems.get(i).enabled = false;
                        }

                        filterItems.get(position).enabled = true;
                        adapter.notifyDataSetChanged();
                        edited = true;

                        (new FilterTask(position)).execute();
                    }
                });
                toggleLoadingView(false);
            }
        }.execute();
    }

    private void makeVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Ends edit mode on the previous sticker and puts the given one into edit mode. A failure in
     * either step is logged, not thrown.
     */
    private void setSelectedSticker(StickerView sticker) {

        try {

            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }

            this.selectedSticker = sticker;
            this.selectedSticker.setInEdit(true);

        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    /**
     * Loads a local file through ImageLoader and hands the bitmap to setMainBitmap. scaleToFit is
     * true for the first load and for cropped results, and false for picked photos and the remove
     * fallback.
     */
    private void loadImage(String file_path, final boolean scaleToFit) {
        LogUtils.log(tag, "file_path:" + file_path);
        // drop cached copies so an edited file at the same path is reloaded
        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("file://" + file_path, imageLoader.getMemoryCache());
        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache("file://" + file_path, imageLoader.getDiskCache());
        // The loading view is switched on when loading starts and switched off on completion,
        // failure and cancel alike. A failure leaves the current picture in place.
        imageLoader.loadImage("file://" + file_path, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                LogUtils.log(MagicActivity.this.tag, "onLoadingStarted");
                toggleLoadingView(true);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                LogUtils.log(MagicActivity.this.tag, "Image Loaded");
                toggleLoadingView(false);
                // Scaling uses computeFitScale, so the result is exactly as wide as the background
                // view and keeps its aspect ratio.
                if (scaleToFit) {
                    float scale = computeFitScale(loadedImage);
                    Bitmap scaledBmp = scaleBitmap(loadedImage, scale);
                    MagicActivity.this.setMainBitmap(scaledBmp);
                } else {
                    MagicActivity.this.setMainBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                LogUtils.log(MagicActivity.this.tag, "onLoadingFailed");
                toggleLoadingView(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                LogUtils.log(MagicActivity.this.tag, "onLoadingCancelled");
                toggleLoadingView(false);
            }
        });

    }

    /**
     * Returns the ratio of the space available to the background view to the image width. For
     * example, a 1080 px display with 20 px margins on each side leaves 1040 px, and a 2080 px
     * wide image gives a scale of 0.5. Images narrower than the view get a scale above 1 and are
     * enlarged.
     */
    private float computeFitScale(Bitmap loadedImage) {
        final int deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
        final RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
        final int viewWidth = deviceWidth - (bgParams.leftMargin + bgParams.rightMargin);
        final int imgWidth = loadedImage.getWidth();
        return viewWidth / (float) imgWidth;
    }

    private void makeGone(View view) {
        view.setVisibility(View.GONE);
    }


    /**
     * Starts CropActivity with the path under "image_uri" and request code 393, matching the crop
     * branch of onActivityResult, which reads "cropp_path".
     */
    private void openCrop(String filePath) {

        this.hideAdView(false);

        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("image_uri", filePath);
        if (AppUtils.shouldShowAds(getActivityContext())) {
            startActivityWithAd(getActivityContext(), intent, 393);
        } else {
            startActivityForResult(intent, 393);
        }
    }


    /**
     * Ignores null. Otherwise the bitmap becomes both the filter source and the current result,
     * and any earlier filter is discarded. Because initViews loads through here, edited is already
     * true once the first image appears.
     */
    private void setMainBitmap(Bitmap newBitmap) {
        if (newBitmap != null) {
            this.edited = true;
            this.originalBitmap = newBitmap;
            this.currentBitmap = this.originalBitmap;
            backgroundImage.setImageBitmap(this.originalBitmap);
        }
    }

    /**
     * Multiplies both sides by the same factor and truncates to int, so 1001 × 0.5 becomes 500.
     * createScaledBitmap throws if either side comes out as 0.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        final int originalHeight = bitmap.getHeight();
        final int originalWidth = bitmap.getWidth();
        final int newWidth = (int) (originalWidth * scale);
        final int newHeight = (int) (originalHeight * scale);
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Applies one effect from the list. Index 0 restores originalBitmap, and any other index runs
     * a GPU lookup filter over originalBitmap. The result is shown in onPostExecute.
     */
    private class FilterTask extends AsyncTask<Void, Void, Bitmap> {
        int filterIndex = 1;

        public FilterTask(int filterIndex) {
            this.filterIndex = filterIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleLoadingView(true);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            try {
                // Index 0 needs no GPU work: the untouched original becomes the current bitmap.
                if (filterIndex == 0) {
                    currentBitmap = originalBitmap;
                } else {

                    // The lookup table is resolved by name at runtime from drawable resources
                    // lookup0 onward, one less than the list index.
                    lookupFilter.setBitmap(BitmapFactory.decodeResource(MagicActivity.this.getResources(), MagicActivity.this.getResources().getIdentifier("lookup" + (this.filterIndex - 1), "drawable", MagicActivity.this.getPackageName())));

                    // The filter always starts from originalBitmap, never from the previous
                    // result, so filters replace each other instead of stacking.
                    gpuImage.setImage(originalBitmap);
                    gpuImage.setFilter(lookupFilter);
                    currentBitmap = gpuImage.getBitmapWithFilterApplied();

                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            // If filtering throws, the previous currentBitmap is returned and shown again.
            return currentBitmap;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            toggleLoadingView(false);
            // A null result leaves the displayed image as it is.
            if (bitmap != null) {
                backgroundImage.setImageBitmap(bitmap);
            }
        }

    }

    /**
     * Every sticker view added to canvasLayout, kept so that the remove button and sticker removal
     * can clear them.
     */
    private ArrayList<View> stickers = new ArrayList<View>();

    // true once the picture has unsaved changes
    boolean edited = false;

    /**
     * Attached through MoveTouchListener when the background is unlocked. A touch on the
     * background ends sticker editing and marks the picture edited. Up and move events do nothing.
     */
    StickerTouchCallback stickerTouchListener = new StickerTouchCallback() {
        @Override
        public void onStickerTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                edited = true;
                deselectSticker();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            }
        }
    };

    /**
     * Wraps a bitmap in a StickerView that fills and centres in canvasLayout, records it and
     * selects it. A null bitmap, as from a failed decode, is ignored.
     */
    public void addStickerBitmap(Bitmap bitmap) {

        if (bitmap != null) {
            try {
                this.edited = true;

                final StickerView sticker = new StickerView(this);
                sticker.setBitmap(bitmap);
                // Removal takes the sticker out of both the list and the canvas. Selecting another
                // sticker moves edit mode to it and marks the picture edited.
                sticker.setOperationListener(new StickerView.StickerOperationListener() {
                    @Override
                    public void onStickerRemoved() {
                        MagicActivity.this.stickers.remove(sticker);
                        MagicActivity.this.canvasLayout.removeView(sticker);
                    }

                    @Override
                    public void onStickerSelected(StickerView newSticker) {
                        selectedSticker.setInEdit(false);
                        selectedSticker = newSticker;
                        edited = true;
                        selectedSticker.setInEdit(true);
                    }
                });
                final RelativeLayout.LayoutParams stickerParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                stickerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasLayout.addView(sticker, stickerParams);
                stickers.add(sticker);
                setSelectedSticker(sticker);

            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Passes the saved file location to SharePhoto under "image_uri" and closes this editor.
     */
    public void shareImage(String savedImageURI) {
        Intent startIntent = new Intent(getApplicationContext(), SharePhoto.class);
        startIntent.putExtra("image_uri", savedImageURI);
        startActivity(startIntent);
        finish();
    }

    /**
     * Fades to transparent over 100 ms and then makes the view INVISIBLE, so it keeps its layout
     * space. Before Jelly Bean it is hidden at once without a fade.
     */
    public void hideView(final View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(0).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides all six indicators. Callers then show exactly one, because the seek bar logic relies
     * on a single visible indicator.
     */
    public void hideAllIndicators() {
        brightnessIndicator.setVisibility(View.INVISIBLE);
        contrastIndicator.setVisibility(View.INVISIBLE);
        exposureIndicator.setVisibility(View.INVISIBLE);
        hueIndicator.setVisibility(View.INVISIBLE);
        saturationIndicator.setVisibility(View.INVISIBLE);
        tempIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Must run after the chosen indicator is shown. The five plain adjustments get max 200 and a
     * centre of 100, which maps to 0 in onProgressChanged. Temperature moves its color bar to 50.
     */
    public void resetSeekBar() {

        if (brightnessIndicator.getVisibility() == View.VISIBLE) {

            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);

        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {

            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);

        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {

            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);

        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {

            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);

        } else if (hueIndicator.getVisibility() == View.VISIBLE) {

            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);

        } else if (tempIndicator.getVisibility() == View.VISIBLE) {

            tempSeekBar.setColorBarPosition(50);

        }
    }

    /**
     * Turns off edit mode on the selected sticker without clearing the reference.
     */
    public void deselectSticker() {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
    }

    /**
     * Handles the results of the screens started with request codes 444 (text), 292 (picker) and
     * 393 (crop). Any other code only clears the loading view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears the loading view that pickImage and other launches may have left on, whatever the
        // result.
        toggleLoadingView(false);
        LogUtils.log(tag, "requestCode: " + requestCode);
        LogUtils.log(tag, "resultCode : " + resultCode);

        // The ad view is rebuilt because it was hidden when the text screen was opened.
        if (requestCode == 444) {// text editor
            if (AppUtils.shouldShowAds(getActivityContext())) {
                this.initAdView(R.id.adLayout);
            }

            if (resultCode == Activity.RESULT_OK) {

                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("text_path")) {

                        String text_path = data.getStringExtra("text_path");

                        if (text_path != null && text_path.length() != 0) {
                            try {

                                Bitmap textBitmap = BitmapFactory.decodeFile(text_path);
                                if (textBitmap != null) {
                                    LogUtils.log(tag, "decodeFile getHeight is " + textBitmap.getHeight());
                                    LogUtils.log(tag, "decodeFile getHeight is " + textBitmap.getWidth());
                                    addStickerBitmap(textBitmap);
                                }

                            } catch (Exception ex) {
                                LogUtils.logException(ex);
                            }
                        }
                    }
                }

            }

        } else if (requestCode == 292) {// image picker

            if (AppUtils.shouldShowAds(getActivityContext())) {
                this.initAdView(R.id.adLayout);
            }

            if (resultCode == Activity.RESULT_OK) {

                showInterstitial();
                if (data != null && data.getData() != null) {
                    Uri fileUri = data.getData();
                    LogUtils.log(tag, "tmp_fileUri : " + fileUri.getPath());
                    // Turns the content URI into a file path. If no path comes back, photoFile
                    // keeps its earlier value and the existence check below uses that.
                    String selectedImagePath = UriUtils.getPath(getActivityContext(), fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        LogUtils.log(tag, "selectedImagePath : " + selectedImagePath);
                        photoFile = new File(selectedImagePath);
                        LogUtils.log(tag, "fileUri : " + photoFile.getAbsolutePath());
                    }
                }

                // The picked photo becomes imagePath and is loaded at its own size, without
                // fitting. A missing file shows a toast instead.
                if (photoFile != null && photoFile.exists()) {
                    imagePath = photoFile.getAbsolutePath();
                    LogUtils.log(tag, "file_path::" + imagePath);
                    loadImage(imagePath, false);
                } else {
                    messageHelper.showToast(getActivityContext(), getString(R.string.Picture_not_exist_in_memory_card));
                }

            }

        } else if (requestCode == 393) { // crop

            if (AppUtils.shouldShowAds(getActivityContext())) {
                this.initAdView(R.id.adLayout);
            }

            if (resultCode == Activity.RESULT_OK) {

                if (data != null && data.getExtras() != null) {

                    if (data.getExtras().containsKey("cropp_path")) {

                        String cropp_path = data.getStringExtra("cropp_path");
                        if (cropp_path != null && cropp_path.length() != 0) {
                            // The cropped file is loaded and scaled to fit, just like the first
                            // image.
                            loadImage(cropp_path, true);
                        }
                    }
                }
            }
        }

    }

    /**
     * An open effects strip is closed first. A second back press then either prompts to save
     * unsaved changes or leaves normally.
     */
    @Override
    public void onBackPressed() {
        if (effectsHor.getVisibility() == View.VISIBLE) {
            hideView(effectsHor);
        } else {
            if (edited) {
                deselectSticker();
                showSaveDialog();
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * saveQuality and imageFormat go straight to AppUtils.saveBitmapToFile.
     */
    private int saveQuality = 100;
    private String imageFormat = "png";
    /**
     * Built once when the activity object is created, using the current time in seconds, so every
     * save from this instance passes the same name.
     */
    private String saveFileName = "Gacha Photo Editor_" + System.currentTimeMillis() / 1000L;

    /**
     * Renders a RelativeLayout to a bitmap and writes it to a file off the UI thread. The path
     * comes back as the result, or null on failure.
     */
    private class SaveTask extends AsyncTask<RelativeLayout, Void, String> {

        final boolean shareAfterSave;
        final boolean finishAfterSave;

        public SaveTask(boolean shareAfterSave, boolean finishAfterSave) {
            this.shareAfterSave = shareAfterSave;
            this.finishAfterSave = finishAfterSave;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleLoadingView(true);
        }

        @Override
        protected String doInBackground(RelativeLayout... params) {
            String path = null;
            try {

                // Only the first layout passed to execute is rendered. Every caller passes
                // mainFrame, so the background and all stickers are captured together.
                Bitmap frameBitmap = AppUtils.getBitmapFromView(params[0]);

                if (frameBitmap != null) {
                    path = AppUtils.saveBitmapToFile(MagicActivity.this.getActivityContext(), frameBitmap, MagicActivity.this.saveFileName, saveQuality, imageFormat);
                }

            } catch (Exception e) {
                LogUtils.reportException(MagicActivity.this.getActivityContext(), "SaveFilesTask", e);
            }

            return path;
        }

        @Override
        protected void onPostExecute(String savedImageURI) {
            super.onPostExecute(savedImageURI);
            try {
                toggleLoadingView(false);
                // edited is cleared only when a path came back. On a failed save the save prompt
                // stays active and the failure is shown.
                if (savedImageURI != null && savedImageURI.length() != 0) {
                    edited = false;
                    // When both flags are set, as from the save prompt, the activity just closes
                    // and no share screen opens.
                    if (finishAfterSave) {
                        getActivityContext().finish();
                    } else if (shareAfterSave) {
                        shareImage(savedImageURI);
                    }
                } else {
                    Toast.makeText(MagicActivity.this.getActivityContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(MagicActivity.this.getActivityContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                LogUtils.logException(e);
            }

        }

    }

    /**
     * Reads the image path from the intent, then sets up the loader, the receivers and the GPU
     * filter objects before initViews starts the first load, which needs all of them in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic);
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
        } else {
            // finish only schedules the close, so the setup below still runs with imagePath unset.
            this.finish();
        }

        // Must come before initViews, whose loadImage call uses imageLoader.
        initImageLoader();
        registerUpdateReceiver();
        // This is a global receiver registration, separate from the local update receiver.
        // onDestroy undoes both.
        registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));
        this.lookupFilter = new jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter();

        this.gpuImage = new GPUImage(this.getActivityContext());

        initViews();

    }

    // Stickers saved by StikerEdit arrive as an "ACTION_DASH" broadcast with their file path.
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // decodeFile returns null when the path is missing or cannot be decoded, and
            // addStickerBitmap then ignores it.
            addStickerBitmap(BitmapFactory.decodeFile(intent.getStringExtra("sticker_path")));
        }
    };

    /**
     * Reads config JSON sent in the update broadcast, stores the service and ad preferences it
     * carries, and may show an update or no-service dialog.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.log(tag, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            // The action is checked again against the package-specific name before the extra
            // holding the JSON is read.
            if (intent.getAction().equals(getActivityContext().getPackageName() + ".UPDATE_ACTION")) {
                LogUtils.log(tag, "UpdateAppData UPDATE_ACTION Call:");
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey(getActivityContext().getPackageName() + ".SPLASH_DATA")) {
                    String splash_data = bundle.getString(getActivityContext().getPackageName() + ".SPLASH_DATA");
                    if (splash_data != null && splash_data.length() > 0) {
                        LogUtils.log(tag, "UpdateAppData response:" + splash_data);
                        Type configType = new com.google.gson.reflect.TypeToken<ConfigResponse>() {
                        }.getType();
                        ConfigResponse configResponse = new com.google.gson.Gson().fromJson(splash_data, configType);
                        // Status codes 1 and 2 mark the service available. Code 3 marks it
                        // unavailable. Any other code changes nothing.
                        if (configResponse != null && (configResponse.statusCode == 1 || configResponse.statusCode == 2)) {

                            AppUtils.setBooleanPref(MagicActivity.this.getActivityContext(), Constants.KEY_NO_SERVICE, false);

                            // disabledAd equal to 1 stores true under KEY_AD_STATUS and preloads
                            // an interstitial. Any other value stores false.
                            if (configResponse.disabledAd == 1) {

                                AppUtils.setBooleanPref(MagicActivity.this.getActivityContext(), Constants.KEY_AD_STATUS, true);
                                MagicActivity.this.preloadInterstitialIfNeeded();

                            } else {

                                AppUtils.setBooleanPref(MagicActivity.this.getActivityContext(), Constants.KEY_AD_STATUS, false);

                            }
                            // The update dialog appears only for update types 1 or 2 and only when
                            // the offered version code is higher than the installed one.
                            if (configResponse.metaValues != null && (configResponse.metaValues.updateType == 1 || configResponse.metaValues.updateType == 2) && configResponse.metaValues.versionCode > AppUtils.getVersionCode(MagicActivity.this.getActivityContext())) {
                                messageHelper.showUpdateDialog(MagicActivity.this.getActivityContext(), configResponse.metaValues.updateType, configResponse.metaValues.updateMessage);
                            }

                        } else if (configResponse != null && configResponse.statusCode == 3) {

                            // Stores the no-service flag before showing its dialog, so the flag is
                            // saved even if the dialog fails to show.
                            AppUtils.setBooleanPref(MagicActivity.this.getActivityContext(), Constants.KEY_NO_SERVICE, true);

                            messageHelper.showMessageDialog(MagicActivity.this.getActivityContext(), MagicActivity.this.getString(R.string.no_service_available), false, true);

                        }

                    }
                }

            }

        }
    }

    /**
     * Hides the ad and removes both receivers inside one try block, so if an earlier step throws,
     * the later ones are skipped. super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            this.hideAdView(true);
            unregisterUpdateReceiver();
            unregisterReceiver(stickerReceiver);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }

    /**
     * Fades to full opacity over 100 ms and sets VISIBLE only when the animation ends. A view
     * hidden by hideView therefore reappears at the end of the fade. Before Jelly Bean it is shown
     * at once.
     */
    public void showView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(1).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.VISIBLE);
                }
            });
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offers two choices. Save starts a SaveTask that closes the screen once the file is written,
     * and Discard closes it without saving. Cancelling the dialog keeps the user in the editor.
     */
    public void showSaveDialog() {
        try {

            // Closes any earlier prompt first, so only one save dialog is open at a time.
            dismissSaveDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getActivityContext()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // Both flags are set, so a successful save closes the editor, and a failed
                        // save shows the failure toast and keeps the editor open.
                        new SaveTask(true, true).execute(MagicActivity.this.mainFrame);

                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        getActivityContext().finish();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            saveDialog = builder.create();
            saveDialog.show();

            // The theme color comes from a stored string. An unparseable value throws and is
            // caught below, which leaves the buttons uncolored.
            int themeColor = Color.parseColor(AppUtils.getStringPref(getActivityContext(), "APP_COLOR_THEME", "#424242"));

            // Dialog buttons exist only after show(), so the colors are set after the dialog is
            // displayed.
            Button negativeButton = saveDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTextColor(MagicActivity.this.getResources().getColor(R.color.txt_light_gray));

            Button positiveButton = saveDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextColor(themeColor);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Opens the system image picker for any image type with request code 292. The result is
     * handled in the picker branch of onActivityResult.
     */
    public void pickImage() {
        try {

            hideAdView(false);

            // The loading view stays up until onActivityResult clears it when the picker returns.
            toggleLoadingView(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            if (AppUtils.shouldShowAds(getActivityContext())) {
                startActivityWithAd(getActivityContext(), intent, 292);
            } else {
                startActivityForResult(intent, 292);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Crops only a photo picked on this screen that still exists on disk. Otherwise it shows the
     * same missing-picture toast used by the picker branch.
     */
    public void openCropForPhoto() {
        if (photoFile != null && photoFile.exists()) {
            String photoPath = photoFile.getAbsolutePath();
            LogUtils.log(tag, "file_path::" + photoPath);
            openCrop(photoPath);
        } else {
            messageHelper.showToast(getActivityContext(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }


}

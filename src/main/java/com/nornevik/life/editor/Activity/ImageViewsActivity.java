/*
 * Shows saved images one at a time, full screen with zoom, and lets the user step through them,
 * delete one, share it or set it as wallpaper. onCreate reads a start index, a count and an
 * optional item from the intent, posts a reload of the saved-file list to the main handler, then
 * builds the views; the posted reload runs later and fills items and totalCount. Navigation
 * changes currentIndex and calls loadCurrentItem, which picks currentItem and passes it to the
 * image loader, whose callbacks switch the loading view and the action buttons. Delete, share and
 * wallpaper act on currentItem, and a delete reloads the list and picks a neighbour through
 * autoNavigate.
 */
package com.nornevik.life.editor.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nornevik.life.editor.R;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppLinks;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.dialog.AlertDialogManager;
import com.nornevik.life.editor.CommonDataUtils.stickerview.utils.ImageUriUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.model.FileInfo;
import com.nornevik.life.editor.CommonDataUtils.stickerview.zoom.ImageTouchHelper;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

/**
 * Inherits from BaseAdActivity the ad, loading-view, permission and context helpers that the
 * methods below call.
 */
public class ImageViewsActivity extends BaseAdActivity {

    /**
     * Log tag taken from the runtime class, so a subclass logs under its own name.
     */
    private String tag = getClass().getSimpleName();
    private AlertDialogManager messageHelper = new AlertDialogManager();
    private ImageTouchHelper touchHelper;
    private ImageView nextImage;
    private FrameLayout nextFrame;
    private ImageView previousImage;
    private FrameLayout previousFrame;
    private ImageView shareImage;
    private FrameLayout shareFrame;
    private ImageView deleteIcon;
    private FrameLayout deleteFrame;
    private ImageView wallpaperImage;
    private FrameLayout wallpaperFrame;
    private ImageView fullPhoto;
    private boolean imageLoaded = false;
    ImageLoader imageLoader;
    /**
     * Saved files from the last reloadItems run, indexed by currentIndex; cleared and refilled on
     * each reload.
     */
    private ArrayList<FileInfo> items = new ArrayList<FileInfo>();
    /**
     * Position of the shown item in items; the intent's start extra sets it, otherwise it is 0.
     */
    private int currentIndex = 0;
    /**
     * Set first from the intent's total extra, then replaced by items.size() each time reloadItems
     * runs.
     */
    private int totalCount = 0;
    /**
     * Item that delete, share and wallpaper act on; it can come from the intent's JSON before
     * items is loaded.
     */
    private FileInfo currentItem;
    /**
     * Created along with the activity, so posted work runs on the main thread's looper after the
     * current call returns.
     */
    Handler handler2 = new Handler();

    /**
     * Dims only the arrow at each end of the list; with one item both are dimmed, since index 0
     * equals totalCount - 1. It never brightens anything; the navigation methods do that before a
     * load.
     */
    private void updateArrowColors() {
        if (this.currentIndex == this.totalCount - 1) {
            this.dimNextArrow();
        }

        if (this.currentIndex == 0) {
            this.dimPreviousArrow();
        }
    }

    private void dimNextArrow() {
        Color.parseColor("#4D4D4D");
    }

    private void brightenNextArrow() {
        Color.parseColor("#FFFFFF");
    }

    private void dimPreviousArrow() {
        Color.parseColor("#4D4D4D");
    }

    private void brightenPreviousArrow() {
        Color.parseColor("#FFFFFF");
    }

    /**
     * Moves forward only when another item follows: with totalCount 5, index 3 becomes 4 and
     * loads, while at 4 it stays. With totalCount 0 the bound is -1, so it never moves.
     */
    private void showNextImage() {
        boolean changed = false;

        if (this.currentIndex < (this.totalCount - 1)) {
            this.currentIndex++;
            changed = true;

        }

        // Both branches call showInterstitial and rotateAd, so those run even when a
        // tap at the end of the list does not move.
        if (changed) {
            // Both arrows are brightened first; onLoadingComplete later dims whichever end has
            // been reached.
            this.brightenNextArrow();
            this.brightenPreviousArrow();
            this.loadCurrentItem();
            this.showInterstitial();
            this.rotateAd();
        } else {
            this.dimNextArrow();
            this.showInterstitial();
            this.rotateAd();
        }
    }

    /**
     * Mirror of showNextImage: steps back only above index 0, e.g. 2 becomes 1, and at 0 only dims
     * the previous arrow.
     */
    private void showPreviousImage() {
        boolean changed = false;
        if (this.currentIndex > 0) {
            this.currentIndex--;
            changed = true;
        }

        if (changed) {
            this.brightenNextArrow();
            this.brightenPreviousArrow();
            this.loadCurrentItem();
            this.showInterstitial();
            this.rotateAd();
        } else {
            this.dimPreviousArrow();
            this.showInterstitial();
            this.rotateAd();
        }
    }

    /**
     * The size check means an index past the end, as when items is still empty, leaves currentItem
     * and the view unchanged. Any exception, such as from a negative index, is only logged.
     */
    private void loadCurrentItem() {
        try {
            if (this.items.size() > this.currentIndex) {
                this.currentItem = this.items.get(this.currentIndex);
                this.loadImageIntoView();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Displays currentItem through the image loader, so the caller must have set currentItem,
     * because buildFileUri reads it.
     */
    private void loadImageIntoView() {
        // Clears the old picture first so it does not stay visible while the new one loads.
        this.fullPhoto.setImageResource(android.R.color.transparent);
        this.fullPhoto.setImageBitmap(null);

        imageLoader.displayImage(ImageUriUtils.buildFileUri(this.getActivityContext(),
                this.currentItem), this.fullPhoto,
                new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {


                    // After a bitmap arrives, the zoom helper is refreshed for the new drawable
                    // and reset to its base scale, the actions are enabled again and the arrows at
                    // the list ends are dimmed.
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        try {
                            toggleLoadingView(false);
                            touchHelper.refresh();
                            touchHelper.resetZoom();
                            imageLoaded = true;
                            enableShareButtons();
                            updateArrowColors();
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }

                    // On failure the loading view is hidden and a toast is shown, but the action
                    // buttons stay disabled from onLoadingStarted.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        try {
                            toggleLoadingView(false);
                            messageHelper.showToast(getActivityContext(),
                                    getString(R.string.Fail_to_load_image));
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        try {
                            toggleLoadingView(false);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }

                    // Runs at the start of each load and disables the actions, so they cannot be
                    // tapped until onLoadingComplete enables them.
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        toggleLoadingView(true);
                        disableShareButtons();
                    }
                });
    }

    /**
     * Shared by the delete, wallpaper and share frames, which are told apart by object identity.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean waitUntilPermit = false;
            // Without storage permission the tap only requests it and does nothing more, so the
            // user has to tap again after granting it.
            if (!hasStoragePermission()) {
                requestStoragePermission(Constants.STORAGE_PERMISSION_REQUEST_CODE);
                waitUntilPermit = true;
            }

            if (!waitUntilPermit) {
                // No action runs while currentItem is null.
                if (currentItem != null) {
                    // The delete frame deletes the file. Deletion does not check that currentItem is
                    // also in items; reloadItems(1) re-reads the list and picks a neighbour by index.
                    if (v == deleteFrame) {
                        if (currentItem.path != null
                                && currentItem.path.length() > 0) {
                            File file = new File(currentItem.path);
                            AppUtils.deleteFile(getActivityContext(), file);
                            // Reloads with navigate 1 so autoNavigate picks the image to show once
                            // the new list size is known.
                            reloadItems(1);
                        } else {
                            messageHelper.showToast(
                                    getActivityContext(),
                                    getString(R.string.Picture_not_exist_in_memory_card));
                        }
                    } else if (v == wallpaperFrame) {
                        setCurrentAsWallpaper();
                    } else if (v == shareFrame) {
                        shareCurrent();
                    }

                }
            }
        }
    };

    /**
     * Shared by the next and previous frames; any other view is ignored.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == nextFrame) {
                showNextImage();
            } else if (v == previousFrame) {
                showPreviousImage();
            }
        }
    };

    /**
     * The three action frames are always switched together.
     */
    private void enableShareButtons() {
        this.deleteFrame.setEnabled(true);
        this.wallpaperFrame.setEnabled(true);
        this.shareFrame.setEnabled(true);
    }

    private void disableShareButtons() {
        this.deleteFrame.setEnabled(false);
        this.wallpaperFrame.setEnabled(false);
        this.shareFrame.setEnabled(false);
    }

    /**
     * Only one share dialog is kept; showShareDialog closes the old one before it builds a new
     * one.
     */
    private AlertDialog shareDialog;

    /**
     * Dismisses the dialog if it is showing, then cancels it and drops the reference, so a second
     * call, or a call with no dialog, does nothing. Errors are only logged.
     */
    private void dismissShareDialog() {
        try {
            if (this.shareDialog != null) {
                if (this.shareDialog.isShowing()) {
                    this.shareDialog.dismiss();
                }

                this.shareDialog.cancel();
                this.shareDialog = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Relies on the caller's null check of currentItem; an empty path shows a toast instead of
     * starting a scan.
     */
    private void setCurrentAsWallpaper() {
        if (currentItem.path != null && currentItem.path.length() > 0) {
            scanAndSetAsWallpaper(currentItem.path);
        } else {
            messageHelper.showToast(getActivityContext(),
                    getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * start and total are read as strings and parsed with Integer.parseInt, which throws
     * NumberFormatException for null or non-numeric text; that is not caught here.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("start")) {
                this.currentIndex = Integer.parseInt(extras.getString(
                        "start"));
            }

            if (extras.containsKey("total")) {
                this.totalCount = Integer.parseInt(extras.getString(
                        "total"));
            }

            // FrameCategory holds a FileInfo as JSON. When present it becomes currentItem, and
            // initViews shows it directly instead of looking it up by index.
            if (extras.containsKey("FrameCategory")) {
                String json_str = extras
                        .getString("FrameCategory");
                LogUtils.debug(tag, "FrameCategory Image Deatails::" + json_str);
                currentItem = new FileInfo();
                Gson gson = new Gson();
                currentItem = gson.fromJson(json_str, FileInfo.class);
            }
        }
    }

    /**
     * Takes the image loader singleton; a failure is only logged and leaves imageLoader unset.
     */
    private void initImageLoader() {
        try {
            this.imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Must run after setContentView. It binds each frame to one of the two listeners and wraps
     * fullPhoto in the zoom helper before any image loads, because onLoadingComplete calls
     * touchHelper.
     */
    private void initViews() {
        this.nextImage = (ImageView) this.findViewById(R.id.img_next);
        this.nextFrame = (FrameLayout) this.findViewById(R.id.frm_next);
        this.nextFrame.setOnClickListener(this.navClickListener);
        this.previousImage = (ImageView) this.findViewById(R.id.img_previous);
        this.previousFrame = (FrameLayout) this
                .findViewById(R.id.frm_previous);
        this.previousFrame.setOnClickListener(this.navClickListener);

        this.shareImage = (ImageView) this.findViewById(R.id.imgShare);
        this.shareFrame = (FrameLayout) this.findViewById(R.id.frmShare);
        this.shareFrame.setOnClickListener(this.shareClickListener);
        // The layout's download slot is given the delete icon and acts as the delete button.
        this.deleteIcon = (ImageView) this.findViewById(R.id.imgDownload);
        this.deleteIcon.setImageResource(R.drawable.ic_delete);
        this.deleteFrame = (FrameLayout) this.findViewById(R.id.frmDownload);
        this.deleteFrame.setOnClickListener(this.shareClickListener);
        this.wallpaperImage = (ImageView) this
                .findViewById(R.id.imgSetAsWallpaper);
        this.wallpaperFrame = (FrameLayout) this
                .findViewById(R.id.frmSetAsWallpaper);
        this.wallpaperFrame.setOnClickListener(this.shareClickListener);
        this.fullPhoto = (ImageView) this.findViewById(R.id.imgFullPhoto);

        // CENTER_INSIDE keeps the whole image visible at the base zoom.
        this.touchHelper = new ImageTouchHelper(this.fullPhoto);
        this.touchHelper.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        this.preloadGoogleInterstitialAd();

        // A currentItem from the intent is displayed directly. Otherwise the index path is used,
        // which shows nothing until reloadItems has loaded items and shows it.
        if (currentItem != null) {
            loadImageIntoView();
        } else {
            this.loadCurrentItem();
        }
    }

    /**
     * Chooses what to show after a delete, once totalCount holds the new size. If the deleted file
     * was the last one, currentIndex now equals totalCount: with none left it goes back, otherwise
     * it steps back, so 3 items at index 2 become 2 and index 1 is shown. At index 0 the next file
     * has moved into slot 0, so that index is reloaded. Any other index steps back one, e.g. 4
     * items at index 2 become 3 and index 1 is shown.
     */
    private void autoNavigate() {

        if (this.currentIndex == this.totalCount) {
            if (this.totalCount == 0) {
                getActivityContext().onBackPressed();
            } else {
                this.showPreviousImage();
            }
        } else if (this.totalCount == 1 && this.currentIndex == 0) {
            this.loadCurrentItem();
        } else if (this.totalCount > 1 && this.currentIndex == 0) {
            this.loadCurrentItem();
        } else {
            this.showPreviousImage();
        }
    }

    /**
     * Builds a fresh dialog with a preview of path and one icon per share target. Each target icon
     * closes the dialog, shows the loading view and passes path to AppLinks.shareToApp with that
     * app's package name, and it is hidden when AppUtils reports that package as not installed.
     * The remaining icon opens a general chooser. Exceptions are only logged.
     */
    public void showShareDialog(final Activity context, final String path) {
        try {
            this.dismissShareDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    AppUtils.getDialogContext(getActivityContext()));

            View layout = getActivityContext().getLayoutInflater().inflate(R.layout.dialog_share_photo_layout,
                    null);
            builder.setView(layout);

            ImageView cropSharePhoto = (ImageView) layout
                    .findViewById(R.id.crop_photo);

            // drop any cached copy so the preview shows the current file
            com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("file://" + path, this.imageLoader.getMemoryCache());
            com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache("file://" + path, this.imageLoader.getDiskCache());
            this.imageLoader.displayImage("file://" + path, cropSharePhoto);

            ImageView fb = (ImageView) layout.findViewById(R.id.share_facebook);
            fb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleLoadingView(true);
                        AppLinks.shareToApp(getActivityContext(),
                                path,
                                getString(R.string.app_name),
                                "com.facebook.katana");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            ImageView whatsapp = (ImageView) layout
                    .findViewById(R.id.share_whatup);
            whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleLoadingView(true);
                        AppLinks.shareToApp(getActivityContext(),
                                path,
                                getString(R.string.app_name),
                                "com.whatsapp");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            ImageView instagram = (ImageView) layout
                    .findViewById(R.id.share_instagram);
            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleLoadingView(true);
                        AppLinks.shareToApp(getActivityContext(),
                                path,
                                getString(R.string.app_name),
                                "com.instagram.android");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            ImageView gplus = (ImageView) layout.findViewById(R.id.share_gplus);
            gplus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleLoadingView(true);
                        AppLinks.shareToApp(getActivityContext(),
                                path,
                                getString(R.string.app_name),
                                "com.google.android.apps.plus");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            ImageView twitter = (ImageView) layout
                    .findViewById(R.id.share_twitter);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleLoadingView(true);
                        AppLinks.shareToApp(getActivityContext(),
                                path,
                                getString(R.string.app_name),
                                "com.twitter.android");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            ImageView other = (ImageView) layout.findViewById(R.id.share_other);
            other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other icons, only the dismiss is guarded here; an exception from
                    // the chooser call is not caught in this handler.
                    try {
                        dismissShareDialog();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    toggleLoadingView(true);
                    AppLinks.shareWithChooser(getActivityContext(),
                            path,
                            getString(R.string.app_name));
                }
            });

            // Visibility is set before the dialog is created and shown, so it opens with only the
            // installed targets.
            if (AppUtils.isAppInstalled(getActivityContext(),
                    "com.facebook.katana")) {
                fb.setVisibility(View.VISIBLE);
            } else {
                fb.setVisibility(View.GONE);
            }

            if (AppUtils.isAppInstalled(getActivityContext(),
                    "com.whatsapp")) {
                whatsapp.setVisibility(View.VISIBLE);
            } else {
                whatsapp.setVisibility(View.GONE);
            }

            if (AppUtils.isAppInstalled(getActivityContext(),
                    "com.instagram.android")) {
                instagram.setVisibility(View.VISIBLE);
            } else {
                instagram.setVisibility(View.GONE);
            }

            if (AppUtils.isAppInstalled(getActivityContext(),
                    "com.google.android.apps.plus")) {
                gplus.setVisibility(View.VISIBLE);
            } else {
                gplus.setVisibility(View.GONE);
            }

            if (AppUtils.isAppInstalled(getActivityContext(),
                    "com.twitter.android")) {
                twitter.setVisibility(View.VISIBLE);
            } else {
                twitter.setVisibility(View.GONE);
            }

            this.shareDialog = builder.create();
            this.shareDialog.show();

            // Button text colour comes from the APP_COLOR_THEME preference, defaulting to #424242;
            // parseColor throws IllegalArgumentException for a value it cannot parse, and the
            // outer handler catches it.
            int color = Color.parseColor(AppUtils
                    .getStringPref(getActivityContext(),
                            "APP_COLOR_THEME",
                            "#424242"));
            this.shareDialog
                    .getButton(
                            DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(color);
            this.shareDialog
                    .getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(color);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Scans the file into the media store to get a content Uri, then offers it to apps that accept
     * ACTION_ATTACH_DATA. If path is not an existing regular file, nothing happens.
     */
    public void scanAndSetAsWallpaper(String path) {
        try {
            File file = new File(path);
            if (file.isFile()) {
                MediaScannerConnection.scanFile(getActivityContext(),
                        new String[]{file.toString()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(
                                    String path,
                                    final Uri picUri) {
                                try {
                                    // The result is handled through runOnUiThread because it
                                    // changes views and starts an activity.
                                    getActivityContext().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            toggleLoadingView(false);
                                            // Set via native android
                                            // wallpaper option
                                            LogUtils.debug(tag,
                                                    "picUri : "
                                                            + String.valueOf(picUri));
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setDataAndType(picUri,
                                                        "image/*");
                                                intent.putExtra("mimeType",
                                                        "image/*");
                                                startActivity(Intent
                                                        .createChooser(intent,
                                                                "Set as:"));
                                            } catch (Exception e) {
                                                LogUtils.logException(e);
                                                // If no chooser can be started, it falls back to
                                                // opening the image with ACTION_VIEW; a second
                                                // failure is only logged.
                                                try {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(picUri,
                                                            "image/*");
                                                    startActivity(intent);
                                                } catch (Exception e2) {
                                                    LogUtils.logException(e2);
                                                }
                                            }

                                        }
                                    });
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                    toggleLoadingView(false);
                                    messageHelper.showToast(
                                            getActivityContext(),
                                            getString(R.string.Fail_to_load_image));
                                }

                            }
                        });
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            toggleLoadingView(false);
            messageHelper.showToast(getActivityContext(),
                    getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Any result returning here hides the loading view, which the share actions turn on before
     * they leave this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.toggleLoadingView(false);
    }

    /**
     * Runs on the main-thread handler, so the list rebuild happens after the current call returns.
     * When called from onCreate, this means initViews runs before items is filled. navigate == 1
     * re-selects an image after a deletion; any other value refreshes items and totalCount, and
     * shows the item at currentIndex when the intent gave no item.
     */
    public void reloadItems(final int navigate) {
        handler2.post(new Runnable() {
            @Override
            public void run() {
                // The list is rebuilt from scratch; without storage permission it stays empty and
                // totalCount becomes 0.
                items.clear();
                if (hasStoragePermission()) {
                    items.addAll(AppUtils.getSavedFiles());
                }
                totalCount = items.size();
                if (navigate == 1) {
                    autoNavigate();
                } else if (currentItem == null) {
                    loadCurrentItem();
                }

            }
        });
    }

    public void preloadGoogleInterstitialAd() {
        try {
            Color.parseColor("#FFFFFF");
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Like setCurrentAsWallpaper, it relies on the caller's null check of currentItem.
     */
    public void shareCurrent() {
        if (currentItem.path != null && currentItem.path.length() > 0) {
            showShareDialog(getActivityContext(), currentItem.path);
        } else {
            messageHelper.showToast(getActivityContext(),
                    getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * The order matters: the extras set currentIndex and currentItem, the loader must exist before
     * initViews displays anything, and reloadItems(0) only posts its work, so the list is filled
     * after initViews and after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_image_views);
        this.readIntentExtras();
        this.initImageLoader();
        this.reloadItems(0);
        this.initViews();

        // Ads are set up only when AppUtils.shouldShowAds allows it, inside the R.id.adLayout
        // container.
        if (AppUtils.shouldShowAds(getActivityContext())) {

            initAdView(R.id.adLayout);

            this.rotateAd();

        }
    }

    @Override
    public void onDestroy() {
        // hideAdView errors are logged so that super.onDestroy still runs.
        try {
            this.hideAdView(true);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        super.onDestroy();
    }
}

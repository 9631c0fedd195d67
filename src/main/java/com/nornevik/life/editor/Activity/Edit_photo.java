/*
 * Shows the photo named by the "image_uri" extra as the main image, lets the user lay bitmap
 * stickers over it, then snapshots the frame to a file and opens CropActivity with that path. On
 * create it starts three AsyncTask jobs: listing emoji assets, copying the "sticker" asset folder
 * into AppLinks.rootPath, and then unzipping sticker.zip there. Category buttons open StickerList,
 * or a full-screen emoji dialog that opens StikerEdit. An "ACTION_DASH" broadcast carrying
 * "sticker_path" is decoded by Universal Image Loader into a StickerView added to canvasView.
 * currentSticker tracks the sticker in edit mode, and most touches and clicks first take it out of
 * edit mode. Any button click sets changed, which makes back press ask to save or discard.
 */
package com.nornevik.life.editor.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nornevik.life.editor.R;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppLinks;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.SpaceItemDecoration;
import com.nornevik.life.editor.CommonDataUtils.stickerview.listener.MoveTouchListener;
import com.nornevik.life.editor.CommonDataUtils.stickerview.listener.StickerTouchCallback;
import com.nornevik.life.editor.CommonDataUtils.stickerview.view.StickerView;
import com.nornevik.life.editor.adapter.EmojiAdapter;
import com.nornevik.life.editor.model.LabelledToggle;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * logTag, toggleLoadingView, getActivityContext and the ad calls used below are inherited from
 * BaseAdActivity; the class is also the click listener for the category, main image and next
 * buttons.
 */
public class Edit_photo extends BaseAdActivity implements View.OnClickListener {

    /**
     * Parent layout that receives every StickerView; stickers are added here in addStickerView and
     * removed here when one reports its own removal.
     */
    RelativeLayout canvasView;
    /**
     * mainImage shows the photo through Glide. The other views are buttons whose clicks are
     * dispatched by id in onClick; lockButton has its own listener.
     */
    ImageView mainImage, celebrityButton, menButton, womenButton, kidsButton, otherButton, lockButton, nextButton;
    /**
     * Stays null until initImageLoader runs. The receiver calls initImageLoader just before
     * loadPhoto, and loadPhoto reads the loader's caches.
     */
    ImageLoader imageLoader;
    RelativeLayout mainFrame;
    /**
     * Value of the "image_uri" extra, handed to Glide to fill mainImage.
     */
    String imagePath;
    /**
     * Set when an emoji is picked in the dialog; here it is only logged.
     */
    Uri stickerUri;
    /**
     * Both paths are set in onCreate. saveDir is AppLinks.rootPath and zipPath is rootPath
     * followed by stickerFolder and ".zip", the archive that extractStickerZipAsync unpacks into
     * saveDir and then deletes.
     */
    String saveDir;
    String zipPath;
    /**
     * stickerFolder names the directory made under rootPath and the zip file name; assetFolder is
     * the asset directory whose files are copied flat into rootPath.
     */
    String stickerFolder = "sticker";
    String assetFolder = "sticker";
    /**
     * Starts true, matching onCreate, which never gives mainImage a touch listener; the lock
     * button flips it.
     */
    boolean mainImageLocked = true;
    /**
     * Set by every onClick and by the Save button; onBackPressed reads it to choose between the
     * save dialog and a plain back.
     */
    boolean changed = false;
    /**
     * The save dialog currently shown, if any; dismissAlertDialog clears it before a new one is
     * built.
     */
    private AlertDialog alertDialog;
    private Dialog stickerDialog;
    /**
     * Quality, format and base file name passed to AppUtils.saveBitmapToFile when the frame is
     * snapshotted.
     */
    private int saveQuality = 100;
    private String saveFormat = "png";
    private String saveFileName = "temp";

    /**
     * On Lock Click
     */
    View.OnClickListener lockClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Any tap on this listener first takes the selected sticker out of edit mode, even
            // before checking which view was tapped.
            deselectSticker();

            if (view == lockButton) {
                // The lock button toggles whether the main image can be dragged. mainImageLocked
                // true means locked, with no touch listener on mainImage.
                if (mainImageLocked) {
                    mainImageLocked = false;

                    lockButton.setImageResource(R.drawable.btn_unlock);
                    // The drag listener gets stickerTouchListener as its callback, so touches on
                    // the unlocked image go through onStickerTouch too.
                    mainImage.setOnTouchListener(new MoveTouchListener(stickerTouchListener));
                } else {
                    mainImageLocked = true;
                    lockButton.setImageResource(R.drawable.btn_lock);
                    // A null listener makes the image ignore touches again, which is what "locked"
                    // means here.
                    mainImage.setOnTouchListener(null);
                }
            }
        }
    };

    /**
     * On sticker touch
     */
    StickerTouchCallback stickerTouchListener = new StickerTouchCallback() {

        @Override
        public void onStickerTouch(View touchingView, MotionEvent event) {

            // Deselection happens for every event passed in, before the action is examined, so
            // touching the frame or the unlocked image always ends sticker editing.
            deselectSticker();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

            }
            if (event.getAction() == MotionEvent.ACTION_UP) {

            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

            }


        }
    };
    /**
     * The single StickerView in edit mode. It is null until the first sticker is added and keeps
     * its reference after deselectSticker.
     */
    private StickerView currentSticker;
    /**
     * Every sticker on the canvas in the order added; a sticker is dropped when its remove
     * callback fires.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();
    /**
     * Registered in onCreate and unregistered in onDestroy. It turns a broadcast sticker file path
     * into a new sticker on the canvas.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the "ACTION_DASH" action matches, the same action used in the IntentFilter at
            // registration.
            if (action.equals("ACTION_DASH")) {
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey("sticker_path")) {
                    // Must run before loadPhoto, which dereferences imageLoader to clear its
                    // memory and disk caches.
                    initImageLoader();
                    String path = extras.getString("sticker_path");
                    LogUtils.log(logTag, "sticker_path:--NEW " + path);

                    loadPhoto(path);
                }
            }

        }
    };
    /**
     * Both lists are filled from the same "emoji1" listing in the same order. Because of that, a
     * position from the emojiItems-backed adapter also indexes stickerItems in the click handler.
     */
    ArrayList<LabelledToggle> stickerItems = new ArrayList<>();
    ArrayList<LabelledToggle> emojiItems = new ArrayList<>();

    /**
     * Register sticker receiver
     */
    private void registerStickerReceiver() {
        try {
            // A failed registration is only printed; the activity then never receives sticker
            // paths.
            registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregister sticker receiver
     */
    private void unregisterStickerReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that and any other failure are only printed.
            unregisterReceiver(stickerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hide alert dialog if shown
     */
    private void dismissAlertDialog() {
        try {

            // The dialog is dismissed, cancelled and dropped, so the next showSaveDialog always
            // builds a fresh one.
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog.cancel();
                alertDialog = null;
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Load Emoji Assets
     */
    private void loadEmojiLists() {
        // Fills the two lists on a background thread with no completion callback. The dialog's
        // adapter reads emojiItems when it is opened, so it shows whatever has been listed by
        // then.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                try {
                    // AssetManager.list returns the entry names inside the asset folder, e.g.
                    // "a.png" becomes the label "emoji1/a.png" below.
                    String[] emoji1 = getAssets().list("emoji1");
                    getAssets().list("emoji2");
                    getAssets().list("emoji3");
                    getAssets().list("emoji4");
                    getAssets().list("emoji5");
                    String[] emojiAssetNames = getAssets().list("emoji1");

                    // Clearing first means a second run replaces the items instead of appending
                    // duplicates.
                    stickerItems.clear();
                    for (String itemName : emoji1) {
                        LabelledToggle item = new LabelledToggle();
                        item.label = "emoji1/" + itemName;
                        stickerItems.add(item);
                    }


                    emojiItems.clear();
                    for (String itemName : emojiAssetNames) {
                        LabelledToggle item = new LabelledToggle();
                        item.label = "emoji1/" + itemName;
                        emojiItems.add(item);

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);


            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

        }.execute();
    }

    /**
     * Set current sticker
     *
     * @param sticker
     */
    private void setCurrentSticker(StickerView sticker) {

        // The old sticker leaves edit mode before the new one enters it, keeping at most one
        // sticker in edit. A null argument throws on setInEdit, which is logged and leaves
        // currentSticker null.
        try {

            if (currentSticker != null) {
                currentSticker.setInEdit(false);
            }

            currentSticker = sticker;
            currentSticker.setInEdit(true);

        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    /**
     * Copies 1024-byte chunks until read returns -1 at end of stream. It closes neither stream;
     * copyStickerAssets closes them after it returns.
     */
    private void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Copy sticker assets in background, then extract the sticker zip
     */
    private void copyStickerAssetsAsync() {
        // This task runs in three steps. First the assets are copied here, then
        // extractStickerZipAsync starts a second task that unzips zipPath into saveDir. The
        // loading view shown in onPreExecute is hidden only when that second task finishes.
        new AsyncTask<Void, String, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Failures are only logged, so onPostExecute still goes on to the extraction
                    // step.
                    copyStickerAssets();

                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                LogUtils.log(logTag, "##extractZIP START");
                // This call starts the zip extraction and the clean-up of the zip. It has to run
                // after the copy, because the zip it opens is one of the copied
                // asset files.
                extractStickerZipAsync();
            }

            @Override
            protected void onProgressUpdate(String... values) {

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LogUtils.log(logTag, "##COPYAZIP");
                // The loading view shown here is hidden in extractStickerZipAsync's onPostExecute,
                // after the zip is unpacked and deleted.
                toggleLoadingView(true);
            }
        }.execute();
    }

    /**
     * Copy assets
     */
    private void copyStickerAssets() {

        // Copies each entry of the asset folder to AppLinks.rootPath plus the entry name, with no
        // subfolders. An entry whose copy throws is logged, and the loop moves on to the next one.
        AssetManager assetManager = getAssets();

        String[] files = null;
        try {
            files = assetManager.list(assetFolder);
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        for (String filename : files) {
            System.out.println("File name => " + filename);
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open(assetFolder + "/" + filename);
                Log.e(logTag, "assets Path : " + assetFolder + "/" + filename);
                // FileOutputStream truncates an existing file, so every launch overwrites earlier
                // copies at the same paths.
                out = new FileOutputStream(AppLinks.rootPath + filename);
                copyStream(in, out);
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }
        }
    }

    private void initImageLoader() {
        try {
            // Fetches the library's shared singleton; repeated calls from each broadcast just
            // reassign the same instance.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * A previous sticker dialog is dismissed first, so only one is ever held in stickerDialog. The
     * new one is full screen, has no title and cannot be closed by an outside touch.
     */
    public void showStickerDialog(Context context) {
        if (stickerDialog != null) {
            stickerDialog.dismiss();
            stickerDialog = null;
        }

        stickerDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.dialog_sticker);
        stickerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        stickerDialog.setCanceledOnTouchOutside(false);

        RecyclerView emojiList = (RecyclerView) stickerDialog.findViewById(R.id.recyclerViewEmojie);
        // Two emoji per row.
        emojiList.setLayoutManager(new GridLayoutManager(this, 2));
        emojiList.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        // Side padding is half the inline_padding dimension, e.g. 16 px gives 8 px on the left and
        // 8 px on the right.
        emojiList.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);
        EmojiAdapter emojiAdapter = new EmojiAdapter(this, emojiItems);
        emojiList.setAdapter(emojiAdapter);

        /**
         * On Emojie select
         */
        emojiAdapter.setOnItemClickListener(new EmojiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked position indexes stickerItems, whose labels match emojiItems
                // position for position, giving e.g. "/android_asset/emoji1/a.png".
                stickerUri = Uri.parse("/android_asset/" + stickerItems.get(position).label);

                String stiker_path = "/android_asset/" + stickerItems.get(position).label;

                System.out.println("stiker_path--------1" + stickerUri.toString());

                try {
                    // The asset path goes to StikerEdit under "sticker_path", the same key the
                    // receiver above reads from an ACTION_DASH broadcast.
                    Intent i = new Intent(getApplicationContext(), StikerEdit.class);
                    i.putExtra("sticker_path", stiker_path);
                    startActivity(i);
                    // The dialog closes only after startActivity returns; if the launch throws, it
                    // stays open and the error is logged.
                    stickerDialog.dismiss();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        ImageView imgBack = (ImageView) stickerDialog.findViewById(R.id.imgBack);
        imgBack.setImageResource(R.drawable.ic_back);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stickerDialog.dismiss();
            }
        });

        stickerDialog.show();
    }

    /**
     * A null bitmap is ignored. Otherwise the new sticker is placed on the canvas and made the
     * current one.
     */
    public void addStickerView(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                final StickerView sticker = new StickerView(this);
                sticker.setBitmap(bitmap);
                sticker.setOperationListener(new StickerView.StickerOperationListener() {
                    @Override
                    public void onStickerRemoved() {
                        // The list and the canvas are both updated, so stickerViews keeps matching
                        // what is on screen.
                        stickerViews.remove(sticker);
                        canvasView.removeView(sticker);
                    }

                    @Override
                    public void onStickerSelected(StickerView selectedSticker) {
                        // Moves edit mode from the previous current sticker to the tapped one.
                        currentSticker.setInEdit(false);
                        currentSticker = selectedSticker;
                        currentSticker.setInEdit(true);
                    }
                });

                // Each sticker view fills the whole canvas and is centred in it.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasView.addView(sticker, params);
                stickerViews.add(sticker);

                // The newest sticker always becomes the one in edit mode.
                setCurrentSticker(sticker);
            } catch (Exception e) {
                LogUtils.logException(e);
            }

        }

    }

    public void loadPhoto(String filePath) {

        LogUtils.log(logTag, "sticker_path OLD:" + filePath);
        MemoryCacheUtils.removeFromCache("file://" + filePath, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + filePath, imageLoader.getDiskCache());

        // The load runs asynchronously. The loading view is shown when it starts and hidden on
        // completion, failure or cancellation.
        imageLoader.loadImage("file://" + filePath, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                toggleLoadingView(true);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap photoImg) {
                toggleLoadingView(false);
                // A successful load with a null bitmap adds nothing.
                if (photoImg != null) {
                    LogUtils.log(logTag, " photoImg.getHeight():" + photoImg.getHeight());
                    LogUtils.log(logTag, "photoImg.getWidth():" + photoImg.getWidth());
                    addStickerView(photoImg);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                toggleLoadingView(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                toggleLoadingView(false);

            }

        });
    }

    /**
     * Writes each zip entry under location, using the entry name as a relative path, e.g.
     * "men/a.png" becomes location/men/a.png. It returns nothing; failures show only in the log.
     */
    public void unzipFile(String zipFile, String location) {

        try {

            // The ZipFile is closed after the last entry. Any exception aborts the remaining
            // entries, leaving earlier entries written, and is only logged.
            ZipFile zipfile = new ZipFile(new File(zipFile));

            File locationDir = new File(location);
            // mkdir makes just the last level, so location's parent must already exist; onCreate's
            // mkdirs call ensures that for rootPath.
            locationDir.mkdir();

            Enumeration<? extends ZipEntry> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String path = entry.getName();
                final File file = new File(location, path);

                // Create the entry's parent directories.
                file.getParentFile().mkdirs();

                // A directory entry such as "men/" only causes mkdirs on its parent; the folder
                // itself appears once a file inside it is written.
                if (!entry.isDirectory()) {
                    final InputStream in = new BufferedInputStream(zipfile.getInputStream(entry));

                    // The read buffer and the output stream's buffer are both 2048 bytes.
                    final int size = 2048;
                    final byte[] data = new byte[size];
                    final BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(file), size);
                    // The -1 start value is overwritten by the read in the loop test before any
                    // write.
                    for (int count = -1; (count = in.read(data, 0, size)) != -1; ) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                    in.close();
                }
            }
            zipfile.close();

        } catch (Exception e) {
            LogUtils.log(logTag, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Unpacks zipPath into saveDir on a background thread, then on the UI thread deletes the zip
     * and hides the loading view that copyStickerAssetsAsync showed.
     */
    public void extractStickerZipAsync() {

        new AsyncTask<Void, String, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    unzipFile(zipPath, saveDir);

                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // When the first delete leaves the file in place, two more attempts follow.
                // deleteFile looks up the name in the app's private files directory, and the
                // canonical path is deleted as well.
                File zipFile = new File(zipPath);
                zipFile.delete();
                if (zipFile.exists()) {

                    try {
                        getApplicationContext().deleteFile(zipFile.getName());
                        zipFile.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // This is the end of the copy-then-extract chain begun in onCreate.
                toggleLoadingView(false);
                LogUtils.log(logTag, "##extractZIP DONE");

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(String... values) {

                super.onProgressUpdate(values);
            }

        }.execute();
    }

    /**
     * Only clears edit mode; currentSticker keeps its reference, so setCurrentSticker can still
     * turn it off later.
     */
    public void deselectSticker() {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
    }

    /**
     * Save dismisses the dialog and stays on the screen, while Discard finishes the activity.
     * Cancelable, so back or an outside tap simply closes it.
     */
    public void showSaveDialog() {
        try {
            dismissAlertDialog();
            AlertDialog.Builder alert = new AlertDialog.Builder(
                    AppUtils.getDialogContext(getActivityContext()));
            alert.setTitle(R.string.save_changes);
            alert.setMessage(R.string.save_changes_msg);
            alert.setCancelable(true);

            alert.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int whichButton) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // changed stays true, so the next back press shows this dialog again.
                        changed = true;

                        Toast.makeText(getApplicationContext(), "GO Ahed", Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            alert.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int whichButton) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Finishing leaves the screen, dropping all stickers on the canvas.
                        getActivityContext().finish();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            alertDialog = alert.create();

            // The buttons are coloured only after show(), since getButton has no buttons to return
            // before the dialog is shown.
            alertDialog.show();
            // The theme colour comes from the "APP_COLOR_THEME" preference, defaulting to
            // "#424242". A string that parseColor rejects throws and is logged by the catch below.
            int color = Color.parseColor(AppUtils.getStringPref(getActivityContext(), "APP_COLOR_THEME", "#424242"));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onBackPressed() {

        // The sticker leaves edit mode whether or not the dialog follows.
        deselectSticker();
        if (changed) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every click, including the main image and next button, marks the work as changed and runs
     * the interstitial and ad rotation before dispatching by view id.
     */
    @Override
    public void onClick(View view) {
        changed = true;

        deselectSticker();
        showInterstitial();
        rotateAd();
        switch (view.getId()) {

            case R.id.img_main:
                deselectSticker();

                break;

            case R.id.img_celebrity:

                deselectSticker();

                showStickerDialog(getActivityContext());

                break;

            case R.id.img_men:

                // StickerList gets a category tag in "c" and twenty slots c1 to c20 of asset
                // folder paths. Here 16 are folders and the literal "NO/NO/NO" fills c17 to c20.
                Intent intent = new Intent(getApplicationContext(), StickerList.class);
                intent.putExtra("c", "one");

                intent.putExtra("c1", "sticker/men/hair_style/");
                intent.putExtra("c2", "sticker/men/mustache/");
                intent.putExtra("c3", "sticker/men/beard/");
                intent.putExtra("c4", "sticker/men/goggles/");
                intent.putExtra("c5", "sticker/men/caps/");
                intent.putExtra("c6", "sticker/men/turben/");
                intent.putExtra("c7", "sticker/men/tie/");
                intent.putExtra("c8", "sticker/men/eye_lence/");
                intent.putExtra("c9", "sticker/men/suit/");
                intent.putExtra("c10", "sticker/men/jacket/");
                intent.putExtra("c11", "sticker/men/kurta/");
                intent.putExtra("c12", "sticker/men/shirt/");
                intent.putExtra("c13", "sticker/men/sherwani/");
                intent.putExtra("c14", "sticker/men/tshirt/");
                intent.putExtra("c15", "sticker/men/police_suit/");
                intent.putExtra("c16", "sticker/men/six_pack/");
                intent.putExtra("c17", "NO/NO/NO");
                intent.putExtra("c18", "NO/NO/NO");
                intent.putExtra("c19", "NO/NO/NO");
                intent.putExtra("c20", "NO/NO/NO");
                startActivity(intent);
                break;

            case R.id.img_women:

                // Same layout as the men case, with 18 women folders in c1 to c18 and "NO/NO/NO"
                // in the last two slots.
                Intent i = new Intent(getApplicationContext(), StickerList.class);
                i.putExtra("c", "two");

                i.putExtra("c1", "sticker/women/hairstyle/");
                i.putExtra("c2", "sticker/women/flower_crown/");
                i.putExtra("c3", "sticker/women/gold_crown/");
                i.putExtra("c4", "sticker/women/chain/");
                i.putExtra("c5", "sticker/women/neckless/");
                i.putExtra("c6", "sticker/women/bindi/");
                i.putExtra("c7", "sticker/women/eyebrow/");
                i.putExtra("c8", "sticker/women/eyelashes/");
                i.putExtra("c9", "sticker/women/earing/");
                i.putExtra("c10", "sticker/women/piercing/");
                i.putExtra("c11", "sticker/women/lips/");
                i.putExtra("c12", "sticker/women/caps/");
                i.putExtra("c13", "sticker/women/goggles/");
                i.putExtra("c14", "sticker/women/short_dress/");
                i.putExtra("c15", "sticker/women/long_dress/");
                i.putExtra("c16", "sticker/women/shari/");
                i.putExtra("c17", "sticker/women/sweatshirt/");
                i.putExtra("c18", "sticker/women/tshirt/");
                i.putExtra("c19", "NO/NO/NO");
                i.putExtra("c20", "NO/NO/NO");

                startActivity(i);

                break;

            case R.id.img_kids:

                Intent i2 = new Intent(getApplicationContext(), StickerList.class);
                // Kids use a single "sticker_type" extra instead of the c and c1 to c20 keys.
                i2.putExtra("sticker_type", "kid");

                startActivity(i2);

                break;

            case R.id.img_other:

                // Ten folders fill c1 to c10; c11 to c20 hold "NO/NO/NO".
                Intent i1 = new Intent(getApplicationContext(), StickerList.class);
                i1.putExtra("c", "three");

                i1.putExtra("c1", "sticker/other/birthday/");
                i1.putExtra("c2", "sticker/other/love/");
                i1.putExtra("c3", "sticker/other/monstar/");
                i1.putExtra("c4", "sticker/other/text/");
                i1.putExtra("c5", "sticker/other/dogy_face/");
                i1.putExtra("c6", "sticker/other/emoji/");
                i1.putExtra("c7", "sticker/other/flower/");
                i1.putExtra("c8", "sticker/other/creackers/");
                i1.putExtra("c9", "sticker/other/animal/");
                i1.putExtra("c10", "sticker/other/girl/");
                i1.putExtra("c11", "NO/NO/NO");
                i1.putExtra("c12", "NO/NO/NO");
                i1.putExtra("c13", "NO/NO/NO");
                i1.putExtra("c14", "NO/NO/NO");
                i1.putExtra("c15", "NO/NO/NO");
                i1.putExtra("c16", "NO/NO/NO");
                i1.putExtra("c17", "NO/NO/NO");
                i1.putExtra("c18", "NO/NO/NO");
                i1.putExtra("c19", "NO/NO/NO");
                i1.putExtra("c20", "NO/NO/NO");

                startActivity(i1);

                break;

            case R.id.img_next:
                try {
                    // Each click starts a new task that snapshots mainFrame, stickers included,
                    // and then opens CropActivity with the saved path.
                    new SaveImageTask(true, false).execute(mainFrame);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_photo);

        // Emoji listing starts first so the lists are likely filled before the dialog is opened.
        loadEmojiLists();

        // Without the "image_uri" extra, finish() is requested; the setup below still runs, with
        // imagePath null.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
            LogUtils.log(logTag, "file_path:" + imagePath);
        } else {
            finish();
        }

        registerStickerReceiver();

        canvasView = (RelativeLayout) findViewById(R.id.canvasView);

        lockButton = (ImageView) findViewById(R.id.img_lock);
        lockButton.setOnClickListener(lockClickListener);

        // saveDir and zipPath must be set here before copyStickerAssetsAsync runs, because its
        // second step reads both.
        saveDir = AppLinks.rootPath;
        zipPath = AppLinks.rootPath + stickerFolder + ".zip";

        // mkdirs on rootPath plus "sticker" also creates rootPath, the folder that the asset copy
        // and the unzip write into.
        File dir = new File(AppLinks.rootPath + stickerFolder);

        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);

        // The frame always reports touches through stickerTouchListener; mainImage does so only
        // while unlocked.
        mainFrame.setOnTouchListener(new MoveTouchListener(stickerTouchListener));

        celebrityButton = (ImageView) findViewById(R.id.img_celebrity);
        mainImage = (ImageView) findViewById(R.id.img_main);
        mainImage.setOnClickListener(this);

        menButton = (ImageView) findViewById(R.id.img_men);
        womenButton = (ImageView) findViewById(R.id.img_women);
        kidsButton = (ImageView) findViewById(R.id.img_kids);
        otherButton = (ImageView) findViewById(R.id.img_other);
        nextButton = (ImageView) findViewById(R.id.img_next);

        // Glide loads the photo into mainImage asynchronously.
        Glide.with(getActivityContext()).load(imagePath).into(mainImage);
        celebrityButton.setOnClickListener(this);
        menButton.setOnClickListener(this);

        womenButton.setOnClickListener(this);

        kidsButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Ads are set up only when AppUtils allows them; onResume repeats the same check.
        if (AppUtils.shouldShowAds(getActivityContext())) {
            initAdView(R.id.adLayout);
            showInterstitialIfNeeded();
        }
        // Started last. Its onPreExecute shows the loading view, and the unzip task hides it when
        // done.
        copyStickerAssetsAsync();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops sticker broadcasts for this instance once it is destroyed.
        unregisterStickerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.shouldShowAds(getActivityContext())) {
            initAdView(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

    /**
     * Task to save image
     */
    private class SaveImageTask extends AsyncTask<RelativeLayout, Void, String> {

        final boolean openCropper, showLoading;

        /**
         * The only caller passes openCropper true and showLoading false.
         */
        public SaveImageTask(boolean openCropper, boolean showLoading) {
            super();
            this.openCropper = openCropper;
            this.showLoading = showLoading;
        }

        /**
         * Save snapshot to file
         *
         * @return saved file path, or null
         */
        protected String saveLayoutImage(RelativeLayout... views) {

            String resp = null;

            try {
                // Only the first view passed is drawn into a bitmap; a null bitmap leaves the
                // result null.
                Bitmap bitmap = AppUtils.getBitmapFromView(views[0]);

                if (bitmap != null) {
                    // The returned path, or null, becomes doInBackground's result and reaches
                    // onSaved.
                    resp = AppUtils.saveBitmapToFile(getActivityContext(), bitmap, saveFileName, saveQuality, saveFormat);
                }

            } catch (Exception e) {
                LogUtils.reportException(getActivityContext(), "SaveFilesTask", e);
            }

            return resp;
        }

        /**
         * Runs on the UI thread through onPostExecute. It hides the loading view, and it starts
         * CropActivity only for a non-null, non-empty path. A failed launch shows the
         * failed_to_save toast.
         */
        protected void onSaved(String savePath) {
            super.onPostExecute(savePath);

            try {
                toggleLoadingView(false);

                if (savePath != null && savePath.length() != 0) {

                    Intent intent = new Intent(getApplicationContext(), CropActivity.class);

                    intent.putExtra("image_uri", savePath);

                    startActivity(intent);
                }
            } catch (Exception e) {
                Toast.makeText(getActivityContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                LogUtils.logException(e);
            }

        }

        @Override
        protected String doInBackground(RelativeLayout... views) {

            // Runs on a background thread; the snapshot and the file write both happen here.
            return saveLayoutImage(views);
        }

        @Override
        protected void onPostExecute(String savePath) {
            onSaved(savePath);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the snapshot starts and hidden again in onSaved.
            toggleLoadingView(true);
        }
    }
}

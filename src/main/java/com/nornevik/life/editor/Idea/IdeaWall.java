/*
 * Shows one image from a numbered remote series full screen, lets the user page to its neighbours,
 * and saves, sets as wallpaper, shares or deletes the current one. onCreate reads the start index
 * and the URL prefix from the launching intent, picks lastImageIndex from that prefix and loads
 * the image with Glide; every image URL is the prefix, the index and ").jpg". The download-type
 * clicks build a file name, start ImageDownloadTask and record in menuActionId what should follow.
 * When the task ends on the UI thread it reads menuActionId and path to open the "set as" chooser
 * or the share sheet. path and saveDirectory then let a later delete remove that same file.
 */
package com.nornevik.life.editor.Idea;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.nornevik.life.editor.Activity.BaseAdActivity;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppLinks;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.zoom.ImageTouchHelper;
import com.nornevik.life.editor.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Registers itself in onCreate as the click listener of every button, so all user actions arrive
 * in onClick and are told apart by view id.
 */
public class IdeaWall extends BaseAdActivity implements View.OnClickListener {
    FrameLayout deleteFrame;
    /**
     * Set by downloadImage before each task starts and written by downloadFile on the worker
     * thread; it names the same file as path.
     */
    File outputFile;
    ImageView imgNext;
    FrameLayout buttonSetAsWallpaper;
    FrameLayout downloadFrame;
    /**
     * Stays null until the first download starts in this activity; the delete branch of onClick
     * treats a non-null value as proof that path points at a saved file.
     */
    String saveDirectory;
    ImageView fullImageView;
    /**
     * Number of the shown image within its series, read from the "imgposition" extra and moved by
     * one per next or previous press; it goes into both the image URL and the saved file name.
     */
    int imageIndex = 0;
    ImageView imgPrevious;
    ImageView imgSetAsWallpaper;
    ImageView imgDownload;
    ImageView imgShare;
    ImageView imgActionDownload;
    /**
     * The full URL up to and including the opening parenthesis, from the "imgurl_name" extra. For
     * a prefix ending in "1%20(" and index 7, the image URL ends in "1%20(7).jpg".
     */
    String urlPrefix;
    // 0 = download only, 1 = set as wallpaper, 2 = share
    int menuActionId = 0;
    /**
     * Kept at 90 when the prefix matches none of the categories checked in onCreate.
     */
    int lastImageIndex = 90;
    String name;
    /**
     * Full path of the file from the latest downloadImage call. onCreate resets it to null, and
     * onDownloadFinished runs no follow-up action while it is null.
     */
    String path = null;
    ProgressBar progressBar00;
    /**
     * Counts next and previous presses only; the 4th, 8th, 12th and later multiples of four each
     * show an interstitial.
     */
    int clickCount = 0;
    String imageUrl;

    /**
     * Downloads one URL into outputFile off the UI thread, showing progressBar00 meanwhile, and
     * hands the saved path or null to onDownloadFinished. execute is given a String[], and that
     * same array reaches doInBackground as Object[], so the cast to String[] there holds.
     */
    class ImageDownloadTask extends AsyncTask {
        ImageDownloadTask() {
        }

        /**
         * The first argument is the URL. Returns the written file's path, or null after any
         * exception, which is logged, so the caller can tell a failed download from a finished one.
         */
        protected String downloadFile(String... urls) {
            try {
                URL url = new URL(urls[0]);
                // This connection is used only for its reported length; the bytes are read through
                // url.openStream(), which opens a connection of its own.
                URLConnection connection = url.openConnection();
                connection.connect();
                // getContentLength returns -1 when the server sends no length.
                int contentLength = connection.getContentLength();
                InputStream bufferedInputStream = new BufferedInputStream(url.openStream(), 8192);
                OutputStream fileOutputStream = new FileOutputStream(IdeaWall.this.outputFile);
                // Copies in 1024-byte chunks from the 8192-byte buffered stream until read returns
                // -1 at end of stream.
                byte[] buffer = new byte[1024];
                long total = 0L;
                while (true) {
                    int read = bufferedInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    total += read;
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("");
                    // Percent done as a whole number: with contentLength 2048, the first 1024-byte
                    // read gives 1024 * 100 / 2048 = 50. total is a long, so the product is
                    // computed in long arithmetic. A length of -1 gives negative percentages, and
                    // a length of 0 makes the division throw, which the catch turns into a null
                    // result.
                    stringBuilder.append((int) ((total * 100) / contentLength));
                    // Each chunk posts one progress update to the UI thread; the String[] arrives
                    // in onProgressUpdate as Object[] and is cast back.
                    publishProgress(new String[]{stringBuilder.toString()});
                    fileOutputStream.write(buffer, 0, read);
                }
                // The stream is flushed and closed before the path is returned, so the file is
                // complete by the time onDownloadFinished acts on it.
                fileOutputStream.flush();
                fileOutputStream.close();
                bufferedInputStream.close();
                return IdeaWall.this.outputFile.getPath();
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                return null;
            }
        }

        /**
         * Runs on the UI thread. After a download that worked it shows the success toast, swaps the
         * download button for the delete button and runs the follow-up; after a failed one it only
         * hides the progress.
         */
        protected void onDownloadFinished(String savedPath) {
            // Hidden first so that the spinner clears whether the download worked or failed.
            IdeaWall.this.progressBar00.setVisibility(View.GONE);
            if (savedPath == null) {
                return;
            }
            IdeaWall.this.permissionDialog.showToast(IdeaWall.this.getActivityContext(), IdeaWall.this.getString(R.string.Downloaded_successfully));
            IdeaWall.this.downloadFrame.setVisibility(View.GONE);
            IdeaWall.this.deleteFrame.setVisibility(View.VISIBLE);
            // menuActionId is reset to 0 before each follow-up runs, so a later plain download
            // cannot repeat it. Because of that reset, at most one of the two branches below can
            // run per download.
            if (IdeaWall.this.path != null) {
                if (IdeaWall.this.menuActionId == 1) {
                    IdeaWall.this.menuActionId = 0;
                    // openWithChooser has the media scanner index the new file and then offers it
                    // to "set as" handlers.
                    IdeaWall.this.openWithChooser(IdeaWall.this.path);
                }
                if (IdeaWall.this.menuActionId == 2) {
                    IdeaWall.this.menuActionId = 0;
                    AppLinks.shareWithChooser(IdeaWall.this.getActivityContext(), IdeaWall.this.path, IdeaWall.this.name);
                }
            }
        }

        @Override
        protected void onPostExecute(Object obj) {
            // doInBackground returns either a String path or null, and both survive this cast.
            onDownloadFinished((String) obj);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts.
            IdeaWall.this.progressBar00.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Object[] objArr) {
            onProgressUpdated((String[]) objArr);
        }

        protected void onProgressUpdated(String... strArr) {
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return downloadFile((String[]) objArr);
        }
    }

    /**
     * Shows the R.id.progress spinner, then has Glide load the URL into fullImageView, fitted and
     * cross-faded. Both listener callbacks hide the spinner, so a failed load does not leave it
     * spinning. Returning false leaves Glide to set the image, or to handle the error, itself.
     */
    private void loadImage(String url) {
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(getApplicationContext()).load(url).fitCenter().crossFade().listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(this.fullImageView);
    }

    /**
     * Acts only when filePath names an existing regular file; otherwise it returns without a
     * message. It asks the media scanner to index the file to obtain a content Uri, then offers
     * that Uri to ACTION_ATTACH_DATA handlers through a chooser, falling back to ACTION_VIEW. Any
     * exception before the scan is logged and shown as a failure toast.
     */
    public void openWithChooser(String filePath) {
        try {
            File file = new File(filePath);
            if (file.isFile()) {
                MediaScannerConnection.scanFile(getActivityContext(), new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String scannedPath, final Uri uri) {
                        try {
                            // The scan-completed callback is not on the UI thread, so starting
                            // activities is moved onto it.
                            IdeaWall.this.getActivityContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.log(IdeaWall.this.logTag, "picUri : " + String.valueOf(uri));
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setDataAndType(uri, "image/*");
                                        // The type is also given as a "mimeType" extra for
                                        // handlers that read it from there.
                                        intent.putExtra("mimeType", "image/*");
                                        IdeaWall.this.startActivity(Intent.createChooser(intent, "Set as:"));
                                    } catch (Exception e2) {
                                        LogUtils.logException(e2);
                                        try {
                                            // If starting the chooser throws, the image is offered
                                            // to any viewer with a plain ACTION_VIEW instead.
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(uri, "image/*");
                                            IdeaWall.this.startActivity(intent);
                                        } catch (Exception e3) {
                                            LogUtils.logException(e3);
                                        }
                                    }
                                }
                            });
                        } catch (Exception e1) {
                            LogUtils.logException(e1);
                            IdeaWall.this.permissionDialog.showToast(IdeaWall.this.getActivityContext(),
                                    IdeaWall.this.getString(R.string.Fail_to_load_image));
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            this.permissionDialog.showToast(getActivityContext(), getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Maps position 0 to lastImageIndex and compares the result with lastImageIndex. The empty
     * body means this call has no effect.
     */
    private void checkPosition(int position) {
        if ((position == 0 ? this.lastImageIndex : position) == this.lastImageIndex) {
        }
    }

    /**
     * Points outputFile and path at a new file in the directory from AppUtils.getStoragePath, then
     * starts the download. The name holds a 14-digit "yyyyMMddHHmmss" timestamp and the index
     * after a fixed "_0", so index 7 ends in "_07.jpg" and index 12 ends in "_012.jpg".
     */
    private void downloadImage(String url) {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        this.saveDirectory = AppUtils.getStoragePath(getActivityContext(), true);
        this.name = "Gacha Photo Editor_" + timeStamp + "_0" + this.imageIndex + ".jpg";
        this.outputFile = new File(this.saveDirectory + "/" + this.name);
        this.path = this.saveDirectory + "/" + this.name;
        new ImageDownloadTask().execute(new String[]{url});
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops Glide's in-memory image cache when the screen is left.
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }

    @Override
    public void onClick(View view) {
        StringBuilder stringBuilder;
        LogUtils.log("imgposition", "imgposition-PUB------>" + this.imageIndex);
        switch (view.getId()) {
            case R.id.frmSetAsWallpaper:
                // Without a network, no download starts and only the connection alert is shown;
                // the same holds for the other two download-type cases.
                if (AppUtils.isNetworkAvailable(getActivityContext())) {
                    stringBuilder = new StringBuilder();
                    // Image URL = urlPrefix + index + ").jpg"; urlPrefix is the grid's
                    // prefix, which ends in "(".
                    stringBuilder.append(this.urlPrefix);
                    stringBuilder.append(this.imageIndex);
                    stringBuilder.append(").jpg");
                    this.imageUrl = stringBuilder.toString();
                    downloadImage(this.imageUrl);
                    // Setting this after downloadImage still works: onPostExecute is queued on the
                    // UI thread and cannot run until this onClick returns.
                    this.menuActionId = 1;
                    return;
                }
                this.permissionDialog.showAlert(getActivityContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                return;
            case R.id.frmDownload:
                if (AppUtils.isNetworkAvailable(getActivityContext())) {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(this.urlPrefix);
                    stringBuilder.append(this.imageIndex);
                    stringBuilder.append(").jpg");
                    this.imageUrl = stringBuilder.toString();
                    downloadImage(this.imageUrl);
                    // 0 means only the toast and the download/delete button swap follow the
                    // download.
                    this.menuActionId = 0;
                    return;
                }
                this.permissionDialog.showAlert(getActivityContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                return;
            // This action-bar icon shares the image; the value 2 routes onDownloadFinished to
            // shareWithChooser.
            case R.id.action_bar_icon_downloand:
                if (AppUtils.isNetworkAvailable(getActivityContext())) {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(this.urlPrefix);
                    stringBuilder.append(this.imageIndex);
                    stringBuilder.append(").jpg");
                    this.imageUrl = stringBuilder.toString();
                    downloadImage(this.imageUrl);
                    this.menuActionId = 2;
                    return;
                }
                this.permissionDialog.showAlert(getActivityContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                return;
            case R.id.img_next:
                this.clickCount++;
                // Every fourth page turn, e.g. the 4th and 8th presses, shows an interstitial.
                if (this.clickCount % 4 == 0) {
                    showInterstitialSafely();
                }
                checkPosition(this.imageIndex);
                // The index is not bounded against lastImageIndex here, so paging past either end
                // requests index numbers outside the series.
                this.imageIndex++;
                stringBuilder = new StringBuilder();
                stringBuilder.append(this.urlPrefix);
                stringBuilder.append(this.imageIndex);
                stringBuilder.append(").jpg");
                this.imageUrl = stringBuilder.toString();
                loadImage(this.imageUrl);
                LogUtils.log("imgposition", "imgposition-+------>" + this.imageIndex);
                return;
            case R.id.img_previous:
                this.clickCount++;
                if (this.clickCount % 4 == 0) {
                    showInterstitialSafely();
                }
                checkPosition(this.imageIndex);
                this.imageIndex--;
                stringBuilder = new StringBuilder();
                stringBuilder.append(this.urlPrefix);
                stringBuilder.append(this.imageIndex);
                stringBuilder.append(").jpg");
                this.imageUrl = stringBuilder.toString();
                loadImage(this.imageUrl);
                LogUtils.log("imgposition", "imgposition------->" + this.imageIndex);
                return;
            case R.id.frmdelete:
                // saveDirectory is non-null only after a download has started here, so path then
                // names the latest saved file.
                if (this.saveDirectory != null) {
                    new File(this.path).delete();
                    // Restores the button state from before the download, mirroring the swap in
                    // onDownloadFinished.
                    this.downloadFrame.setVisibility(View.VISIBLE);
                    this.deleteFrame.setVisibility(View.GONE);
                    this.permissionDialog.showToast(getActivityContext(), getString(R.string.Deleted_successfully));
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.idea_wall);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Falls back to index 0 when the "imgposition" extra is absent.
            this.imageIndex = extras.getInt("imgposition", 0);
            // urlPrefix must be present: the contains checks below dereference it without a
            // null check.
            this.urlPrefix = getIntent().getExtras().getString("imgurl_name");
        }
        // lastImageIndex is the last index of the series. The category is detected by a substring
        // of the URL prefix because ideaGrid passes the full prefix, not the bare name.
        if (this.urlPrefix.contains("English")) {
            this.lastImageIndex = 144;
        } else if (this.urlPrefix.contains("Hindi")) {
            this.lastImageIndex = 60;
        } else if (this.urlPrefix.contains("hug")) {
            this.lastImageIndex = 144;
        } else if (this.urlPrefix.contains("love")) {
            this.lastImageIndex = 90;
        }
        Color.parseColor("#424242");
        Color.parseColor("#77777777");
        this.fullImageView = (ImageView) findViewById(R.id.imgFullPhoto);
        // All touches on the full image are handed to ImageTouchHelper.
        this.fullImageView.setOnTouchListener(new ImageTouchHelper(this.fullImageView));
        this.imgSetAsWallpaper = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        this.imgDownload = (ImageView) findViewById(R.id.imgDownload);
        this.imgShare = (ImageView) findViewById(R.id.imgShare);
        this.imgPrevious = (ImageView) findViewById(R.id.img_previous);
        this.imgNext = (ImageView) findViewById(R.id.img_next);
        this.imgActionDownload = (ImageView) findViewById(R.id.action_bar_icon_downloand);
        this.imgActionDownload.setOnClickListener(this);
        this.buttonSetAsWallpaper = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        this.downloadFrame = (FrameLayout) findViewById(R.id.frmDownload);
        this.deleteFrame = (FrameLayout) findViewById(R.id.frmdelete);
        this.deleteFrame.setOnClickListener(this);
        // The delete button stays hidden until a download finishes; onDownloadFinished then swaps
        // it in for the download button.
        this.deleteFrame.setVisibility(View.GONE);
        this.imgNext.setOnClickListener(this);
        this.imgPrevious.setOnClickListener(this);
        this.buttonSetAsWallpaper.setOnClickListener(this);
        this.downloadFrame.setOnClickListener(this);
        this.progressBar00 = (ProgressBar) findViewById(R.id.progress00);
        checkPosition(this.imageIndex);
        // imageUrl is built once here and built again inside the network branch; only the second
        // value is used for loading.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.urlPrefix);
        stringBuilder.append(this.imageIndex);
        stringBuilder.append(").jpg");
        this.imageUrl = stringBuilder.toString();
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(this.urlPrefix);
            stringBuilder.append(this.imageIndex);
            stringBuilder.append(").jpg");
            this.imageUrl = stringBuilder.toString();
            loadImage(this.imageUrl);
        } else {
            this.permissionDialog.showAlert(getActivityContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
        // path is cleared so no follow-up action runs before downloadImage sets it.
        this.path = null;
        // The network is checked again here; ads are set up only when it is available.
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            initAdView(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }
}

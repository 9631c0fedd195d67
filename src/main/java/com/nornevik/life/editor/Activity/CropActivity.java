/*
 * Lets the user crop an image whose file path arrives in the "image_uri" extra, pick a crop ratio,
 * and save the result. onCreate reads the path, then initViews wires the buttons and calls
 * loadSourceImage, which has the media scanner turn the file into a content Uri and loads that Uri
 * into the crop view. All buttons share one click listener, which first checks storage permission.
 * The ratio buttons only change the crop mode. The done button runs a background task that writes
 * a PNG into app-private storage, copies it to a public Pictures subfolder, and then either
 * returns that path to the calling activity or opens MagicActivity. croppedFile and outputPath are
 * set during that save and read right after it.
 */
package com.nornevik.life.editor.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.nornevik.life.editor.R;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CropActivity extends BaseAdActivity {

    /**
     * Tag for every log call here; it comes from the runtime class, so a subclass logs under its
     * own name.
     */
    String logTag2 = this.getClass().getSimpleName();
    private CropImageView cropImageView;
    /**
     * Filesystem path from the "image_uri" extra; loadSourceImage only loads it when it names a
     * regular file.
     */
    private String imagePath;

    private TextView freeCropButton;
    private TextView crop11Button;
    private TextView crop43Button;
    private TextView crop169Button;
    private TextView crop34Button;
    private TextView crop916Button;

    Button doneButton;

    /**
     * Path of the public Pictures copy, set by saveCroppedImage and passed on as "image_uri" to
     * MagicActivity or as the "cropp_path" result.
     */
    String outputPath;

    /**
     * Private copy in getFilesDir(); it is assigned just before saveCroppedImage, which writes to
     * it and so needs it non-null.
     */
    File croppedFile;

    /**
     * One listener serves the done button and all six ratio buttons, matching the clicked view by
     * identity against the fields that initViews fills.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean permissionPending = false;
            // Without storage permission the click is dropped after the request is sent; the user
            // must tap again once permission is granted.
            if (!hasStoragePermission()) {

                permissionPending = true;
                requestStoragePermission(Constants.STORAGE_PERMISSION_REQUEST_CODE);
            }
            if (!permissionPending) {
                if (v == doneButton) {

                    try {
                        // The save runs off the UI thread; onPreExecute shows the loading view and
                        // onPostExecute hides it on either outcome.
                        new AsyncTask<Void, Void, Boolean>() {

                            @Override
                            protected Boolean doInBackground(Void... params) {
                                try {
                                    // The name uses whole seconds, so 12345678 ms becomes
                                    // cropped_12345.png; two saves within the same second reuse
                                    // one name.
                                    croppedFile = new File(
                                            getFilesDir(),
                                            "cropped_" + System
                                                    .currentTimeMillis() / 1000
                                                    + ".png");
                                    // The returned private path is ignored; what matters is that
                                    // croppedFile is written and outputPath is set for the intents
                                    // below.
                                    saveCroppedImage();

                                    //Open Magic Activity
                                    Intent magicIntent = new Intent(getApplicationContext(), MagicActivity.class);
                                    //Image path passed
                                    magicIntent.putExtra("image_uri", outputPath);
                                    // getCallingActivity is non-null only when this screen was
                                    // started for a result; then the public path goes back as
                                    // "cropp_path" and MagicActivity is not opened.
                                    if (getCallingActivity() != null) {
                                        setResult(RESULT_OK, new Intent().putExtra("cropp_path", outputPath));
                                    } else {
                                        startActivity(magicIntent);
                                    }

                                    finish();
                                } catch (Exception e) {
                                    // Returning false makes onPostExecute show the save failure
                                    // message instead of finishing.
                                    LogUtils.reportException(getActivityContext(), "cropped_", e);
                                    return false;
                                }
                                return true;
                            }

                            @Override
                            protected void onPostExecute(Boolean saved) {
                                super.onPostExecute(saved);
                                toggleLoadingView(false);
                                // A save that threw keeps the screen open and says so, so the
                                // crop is not lost.
                                if (saved) {
                                    finish();
                                } else {
                                    // permissionDialog, inherited from the base activity, serves
                                    // here as a general message dialog.
                                    permissionDialog.showMessage(getActivityContext(), getString(R.string.failed_to_save));
                                }
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                toggleLoadingView(true);
                            }
                        }.execute();
                    } catch (Exception e) {
                        // Catches only failures while creating or starting the task; errors during
                        // the save are handled inside doInBackground.
                        LogUtils.reportException(getActivityContext(), "cropped_", e);
                    }


                } else if (v == freeCropButton) {

                    try {
                        // FREE lets the frame take any proportion; the other branches fix
                        // width:height, for example RATIO_16_9 keeps 16:9 and SQUARE keeps 1:1.
                        cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                } else if (v == crop11Button) {

                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                } else if (v == crop43Button) {

                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                } else if (v == crop169Button) {

                    try {


                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                } else if (v == crop34Button) {

                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                } else if (v == crop916Button) {

                    try {

                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                }
            }
        }
    };

    /**
     * Creates the destination's parent folders and the file itself if missing, then copies all
     * source bytes through file channels from position 0 for source.size() bytes. Both channels
     * are closed in finally even when the transfer throws.
     */
    public static void copyFile(File sourceFile, File destFile)
            throws IOException {
        FileChannel source = null;
        FileChannel destination = null;
        // The mkdirs result is not checked; if the folder cannot be made, opening the output
        // stream below throws FileNotFoundException.
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // FileOutputStream truncates an existing destination, so an older file with the same
            // name is fully replaced.
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Must run before initViews. A missing or empty path calls finish(), but onCreate still goes
     * on into initViews, and a null path then makes new File throw inside loadSourceImage, whose
     * catch shows the load failure.
     */
    private void readImagePathExtra() {

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("image_uri")) {
            imagePath = extras.getString("image_uri");
            LogUtils.log(logTag2, "file_path:" + imagePath);
        }
        if (imagePath == null || imagePath.length() == 0) {

            LogUtils.log(logTag2, "finish!!!");
            finish();
        }
    }

    private void initViews() {

        doneButton = ((Button) findViewById(R.id.btn_done));
        doneButton.setOnClickListener(clickListener);
        cropImageView = (CropImageView) findViewById(R.id.cropimageview);
        // Starts in square mode, which matches the 1:1 button.
        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);

        // Handles stay visible at all times, while guide lines show only during a touch.
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);

        cropImageView.setFrameColor(ContextCompat.getColor(getActivityContext(), R.color.frame));
        cropImageView.setHandleColor(ContextCompat.getColor(getActivityContext(), R.color.handle));
        cropImageView.setGuideColor(ContextCompat.getColor(getActivityContext(), R.color.guide));

        freeCropButton = ((TextView) findViewById(R.id.free_crop_btn));
        crop11Button = ((TextView) findViewById(R.id.crop_11_btn));
        crop43Button = ((TextView) findViewById(R.id.crop_43_btn));
        crop169Button = ((TextView) findViewById(R.id.crop_169_btn));
        crop34Button = ((TextView) findViewById(R.id.crop_34_btn));
        crop916Button = ((TextView) findViewById(R.id.crop_916_btn));

        freeCropButton.setOnClickListener(clickListener);
        crop11Button.setOnClickListener(clickListener);
        crop43Button.setOnClickListener(clickListener);
        crop169Button.setOnClickListener(clickListener);
        crop34Button.setOnClickListener(clickListener);
        crop916Button.setOnClickListener(clickListener);

        // Called last, so the crop view and listeners exist before the async load can call back.
        loadSourceImage();
    }

    /**
     * Writes the cropped bitmap as PNG to croppedFile, then copies it into Pictures/Gacha Photo
     * Editor and stores that path in outputPath. Returns the private file's absolute path; a
     * failed write or copy throws.
     */
    private String saveCroppedImage() throws IOException {

        // The cropped region comes from the crop view. PNG is lossless, so the quality value 100
        // has no effect on the output.
        Bitmap croppedBitmap = cropImageView.getCroppedBitmap();
        try {
            FileOutputStream out = new FileOutputStream(croppedFile);
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        AppUtils.scanMediaFile(getActivityContext(), croppedFile);
        LogUtils.log(logTag2, "crop_path:"
                + croppedFile.getAbsolutePath());

        // Public copy of the cropped image in the Pictures folder
        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Gacha Photo Editor" + "/" + "cropped_" +
                System.currentTimeMillis() / 1000 + ".png";
        // Built from the public Pictures directory, a fixed subfolder and the same seconds-based
        // name; copyFile creates the subfolder if it is missing.
        File outputFile = new File(outputPath);

        try {
            copyFile(croppedFile, outputFile);
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so doInBackground's catch reports the failure and returns false.
            throw e;
        }
        return croppedFile.getAbsolutePath();
    }

    /**
     * Shows the loading view, has the media scanner scan imagePath, and hands the resulting
     * content Uri to the crop view. Only a regular file is scanned; anything else, or a scan
     * that gives no Uri, hides the loading view and shows the load failure.
     */
    private void loadSourceImage() {
        LogUtils.log(logTag2, "file_path:" + imagePath);

        try {
            toggleLoadingView(true);

            final File file = new File(imagePath);
            // isFile is false for a missing path or a directory; both fall to the else branch,
            // which shows the load failure.
            if (file.isFile()) {
                // The scan completion callback does not run on the UI thread, so every view change
                // below is posted with runOnUiThread.
                MediaScannerConnection.scanFile(
                        getActivityContext(),
                        new String[]{file.toString()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path,
                                                        final Uri uri) {
                                // A null Uri means the scan produced no media entry: nothing is
                                // loaded and the failure is shown.
                                if (uri != null) {
                                    try {
                                        getActivityContext()
                                                .runOnUiThread(
                                                        new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                LogUtils.log(logTag2, "picUri : " + uri);
                                                                try {

                                                                    // startLoad works asynchronously; both LoadCallback
                                                                    // outcomes hide the loading view, and only onError
                                                                    // also shows the failure dialog.
                                                                    cropImageView
                                                                            .startLoad(uri,
                                                                                    new com.isseiaoki.simplecropview.callback.LoadCallback() {

                                                                                        @Override
                                                                                        public void onError() {
                                                                                            toggleLoadingView(false);
                                                                                            permissionDialog
                                                                                                    .showMessage(getActivityContext(), getString(R.string.Fail_to_load_image));
                                                                                        }

                                                                                        @Override
                                                                                        public void onSuccess() {
                                                                                            toggleLoadingView(false);
                                                                                        }
                                                                                    });

                                                                } catch (Exception e) {
                                                                    LogUtils.reportException(getActivityContext(), logTag2, e);
                                                                }
                                                            }
                                                        });
                                    } catch (Exception e) {
                                        // Reached if posting to the UI thread throws; the loading
                                        // view is hidden and the failure is shown here, directly
                                        // from the scan callback.
                                        LogUtils.reportException(getActivityContext(), logTag2, e);
                                        toggleLoadingView(false);
                                        permissionDialog.showMessage(getActivityContext(), getString(R.string.Fail_to_load_image));
                                    }
                                } else {
                                    getActivityContext().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            toggleLoadingView(false);
                                            permissionDialog.showMessage(getActivityContext(), getString(R.string.Fail_to_load_image));
                                        }
                                    });
                                }
                            }
                        });
            } else {
                toggleLoadingView(false);
                permissionDialog.showMessage(getActivityContext(), getString(R.string.Fail_to_load_image));
            }

        } catch (Exception e) {
            LogUtils.reportException(getActivityContext(), logTag2, e);
            toggleLoadingView(false);
            permissionDialog.showMessage(getActivityContext(), getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Hides the loading view on any result, including returning from the permission or other
     * screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        toggleLoadingView(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_crop);


        // Order matters: loadSourceImage, called from initViews, reads imagePath.
        readImagePathExtra();
        initViews();

        // The banner and interstitial are set up only when AppUtils.shouldShowAds allows;
        // otherwise adLayout is left alone.
        if (AppUtils.shouldShowAds(getActivityContext())) {
            initAdView(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

    @Override
    public void onDestroy() {
        try {

            // Guarded so an ad teardown failure cannot skip super.onDestroy.
            hideAdView(true);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }


}

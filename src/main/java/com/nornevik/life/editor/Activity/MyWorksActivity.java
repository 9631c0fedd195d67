/*
 * Shows the user's saved files as a paged grid of nine image slots, each with its own progress
 * spinner. loadFrames refills the list from AppUtils.getSavedFiles on a Handler, then changePage
 * moves currentPage and blanks the slots, and loadPageImages fills the slots from index
 * currentPage*9 through ImageLoader. Tapping a filled slot opens ImageViewsActivity with that file
 * as JSON and its index in the list; coming back reloads the list with action 2, which steps back
 * one page if the current page is now empty. While the list is non-empty, every press of next or
 * previous also shows an interstitial and rotates the ad, even when the page does not change.
 */
package com.nornevik.life.editor.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.dialog.AlertDialogManager;
import com.nornevik.life.editor.CommonDataUtils.stickerview.utils.ImageUriUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.model.FileInfo;
import com.nornevik.life.editor.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class MyWorksActivity extends BaseAdActivity {

    /**
     * Shared ImageLoader singleton, set in initImageLoader; loadPageImages and resetImageViews
     * both call it, so it must be set before the first load is posted.
     */
    ImageLoader imageLoader;
    private String tag = getClass()
            .getSimpleName();
    private TextView noMediaText;
    private ImageView nextIcon;
    private ImageView previousIcon;
    private FrameLayout nextButton;
    private FrameLayout previousButton;
    private TextView pageText;
    private AlertDialogManager dialogManager = new AlertDialogManager();
    /**
     * Created during field initialisation, so it posts to the looper of the thread that builds the
     * activity; loadFrames queues its work here, so the file list is read after the current call,
     * such as onCreate, has returned.
     */
    private Handler handler3 = new Handler();

    /**
     * The whole saved-file list, rebuilt by each loadFrames run; slot k on page p shows
     * frames.get(p*9 + k-1), and that FileInfo becomes the slot's view tag.
     */
    private ArrayList<FileInfo> frames = new ArrayList<FileInfo>();

    /**
     * The nine slots in grid order; the offset of each slot from the page start comes from its
     * number here, both in loadPageImages and in imageClickListener.
     */
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;
    private ImageView imageView6;
    private ImageView imageView7;
    private ImageView imageView8;
    private ImageView imageView9;

    /**
     * progressBarN is the spinner over imageViewN and is toggled only by setProgressBarNVisible.
     */
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private ProgressBar progressBar3;
    private ProgressBar progressBar4;
    private ProgressBar progressBar5;
    private ProgressBar progressBar6;
    private ProgressBar progressBar7;
    private ProgressBar progressBar8;
    private ProgressBar progressBar9;

    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without storage permission the click only requests it, so the user must tap again
            // after granting.
            boolean permissionPending = false;
            if (!hasStoragePermission()) {
                permissionPending = true;
                requestStoragePermission(Constants.STORAGE_PERMISSION_REQUEST_CODE);
            }
            if (!permissionPending) {
                // The tag is null on slots past the end of the list, because resetImageViews
                // clears every tag and loadPageImages only sets tags on filled slots, so tapping a
                // blank slot just logs.
                FileInfo fileInfo = (FileInfo) v.getTag();

                if (fileInfo != null) {
                    // Index in frames = page start + slot offset, for example the third slot on
                    // page 1 gives 1*9 + 2 = 11, the same element that loadPageImages put in that
                    // slot's tag.
                    int imagePosition = currentPage * itemsPerPage;
                    if (v == imageView1) {
                        imagePosition = imagePosition;
                    } else if (v == imageView2) {
                        imagePosition = imagePosition + 1;
                    } else if (v == imageView3) {
                        imagePosition = imagePosition + 2;
                    } else if (v == imageView4) {
                        imagePosition = imagePosition + 3;
                    } else if (v == imageView5) {
                        imagePosition = imagePosition + 4;
                    } else if (v == imageView6) {
                        imagePosition = imagePosition + 5;
                    } else if (v == imageView7) {
                        imagePosition = imagePosition + 6;
                    } else if (v == imageView8) {
                        imagePosition = imagePosition + 7;
                    } else if (v == imageView9) {
                        imagePosition = imagePosition + 8;
                    }
                    openImageViewer(fileInfo, imagePosition);
                } else {
                    LogUtils.log(tag, "No photo");
                }
            }
        }
    };
    /**
     * Must equal the number of slots (nine), because every page-start and slot-offset calculation
     * assumes one file per slot.
     */
    private int itemsPerPage = 9;

    View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // totalImages is only set by loadPageImages when the list is non-empty, so until the
            // first non-empty load both buttons only log.
            if (totalImages != 0) {
                if (v == nextButton) {
                    LogUtils.log(tag, "page number:" + totalImages / itemsPerPage);
                    // Integer division gives the zero-based index of the last page when the count
                    // is not a multiple of nine: 20 files give 20/9 = 2, and page 2 holds indices
                    // 18 and 19, so next does nothing there.
                    if (currentPage == (totalImages / itemsPerPage)) {
                        setNextDisabled();
                        showInterstitial();
                        rotateAd();
                    } else {
                        // For an exact multiple, such as 18 files, 18/9 = 2 but the last page is
                        // 1; on page 1 the next start is 18, which equals the size, so this check
                        // stops the move to an empty page.
                        int nextPageStart = (currentPage + 1)
                                * itemsPerPage;
                        if (frames.size() == nextPageStart) {
                            setNextDisabled();
                            showInterstitial();
                            rotateAd();
                        } else {
                            setNextEnabled();
                            setPrevEnabled();

                            // changePage(1) increments currentPage, blanks the slots and loads the
                            // new page.
                            changePage(1);
                            showInterstitial();
                            rotateAd();
                        }
                    }
                } else if (v == previousButton) {
                    // Page 0 is the first page, so previous does nothing there except the ad
                    // calls.
                    if (currentPage == 0) {
                        setPrevDisabled();
                        showInterstitial();
                        rotateAd();
                    } else {
                        setNextEnabled();
                        setPrevEnabled();
                        changePage(-1);
                        showInterstitial();
                        rotateAd();
                    }
                }
            } else {
                LogUtils.log(tag, "total page is " + totalImages);
            }
        }
    };

    // The parsed colour is not applied to the navigation icons.
    private void setNextDisabled() {
        Color.parseColor("#4D4D4D");
    }

    private void setNextEnabled() {
        Color.parseColor("#424242");
    }

    private void setPrevDisabled() {
        Color.parseColor("#4D4D4D");
    }

    private void setPrevEnabled() {
        Color.parseColor("#424242");
    }

    /**
     * Zero-based page index; pageText shows it plus one.
     */
    private int currentPage = 0;
    /**
     * Copied from frames.size() on each non-empty load; the navigation checks and the "total"
     * extra read this copy, not the live list.
     */
    private int totalImages = 0;

    /**
     * Fills the slots for currentPage from frames; it expects changePage to have blanked the slots
     * already, because it only writes the slots that have a file. On an empty list it returns
     * without touching any view.
     */
    private void loadPageImages() {
        int total = frames.size();
        if (total > 0) {
            totalImages = total;
            LogUtils.log(tag, "total images :" + totalImages);

            // The page label is one-based: currentPage 0 shows "1".
            pageText.setText("" + (currentPage + 1));

            int start = currentPage * itemsPerPage;
            updateNavButtons();

            // Each slot is guarded by size > start + offset, so a partial last page fills only its
            // leading slots: with 20 files on page 2, start is 18 and only slots 1 and 2 are
            // filled.
            if (frames.size() > start) {
                // The tag is set before the load starts, so a tap opens the viewer even while the
                // image is still loading.
                imageView1.setTag(frames.get(start));
                imageLoader.displayImage(
                        ImageUriUtils.buildFileUri(getActivityContext(),
                                frames.get(start)),
                        imageView1, new ImageLoadingListener() {

                    // Slot 1 drives progressBar1 through setProgressBar1Visible.
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar1Visible(true);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar1Visible(false);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On failure the spinner is hidden and the same URI is requested once more
                        // with no listener, so no spinner shows during that retry and a second
                        // failure is not handled here; start is effectively final, so the callback
                        // reads the index captured for this page.
                        setProgressBar1Visible(false);
                        imageLoader.displayImage(ImageUriUtils.buildFileUri(getActivityContext(),
                                frames.get(start)), imageView1);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar1Visible(false);

                    }
                });
            }

            if (frames.size() > start + 1) {
                imageView2.setTag(frames.get(start + 1));
                imageLoader.displayImage(
                        ImageUriUtils.buildFileUri(getActivityContext(),
                                frames.get(start + 1)),
                        imageView2, new ImageLoadingListener() {

                    // Slot 2 drives progressBar2 through setProgressBar2Visible.
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar2Visible(true);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar2Visible(false);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar2Visible(false);
                        imageLoader.displayImage(ImageUriUtils.buildFileUri(getActivityContext(),
                                frames.get(start + 1)), imageView2);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar2Visible(false);

                    }
                });
            }

            // Slot 3 repeats the slot 1 pattern at offset 2 with progressBar3; the remaining slots
            // differ only in offset and spinner.
            if (frames.size() > start + 2) {
                imageView3.setTag(frames.get(start + 2));
                imageLoader.displayImage(
                        ImageUriUtils.buildFileUri(getActivityContext(),
                                frames.get(start + 2)),
                        imageView3, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar3Visible(true);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar3Visible(false);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar3Visible(false);
                        imageLoader.displayImage(ImageUriUtils.buildFileUri(getActivityContext(),
                                frames.get(start + 2)), imageView3);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar3Visible(false);

                    }
                });
            }

            if (frames.size() > start + 3) {
                imageView4.setTag(frames.get(start + 3));
                imageLoader.displayImage(
                        ImageUriUtils.buildFileUri(getActivityContext(),
                                frames.get(start + 3)),
                        imageView4, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar4Visible(true);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar4Visible(false);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar4Visible(false);
                        imageLoader.displayImage(ImageUriUtils.buildFileUri(getActivityContext(),
                                frames.get(start + 3)), imageView4);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar4Visible(false);

                    }
                });
            }

            // Slot 5 at offset 4; a page with five files ends here.
            if (frames.size() > start + 4) {
                imageView5.setTag(frames.get(start + 4));
                imageLoader.displayImage(
                        ImageUriUtils.buildFileUri(getActivityContext(),
                                frames.get(start + 4)),
                        imageView5, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar5Visible(true);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar5Visible(false);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar5Visible(false);
                        imageLoader.displayImage(ImageUriUtils.buildFileUri(getActivityContext(),
                                frames.get(start + 4)), imageView5);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar5Visible(false);

                    }
                });
            }
            if (frames.size() > start + 5) {
                imageView6.setTag(frames.get(start + 5));
                imageLoader.displayImage(
                        ImageUriUtils.buildFileUri(getActivityContext(),
                                frames.get(start + 5)),
                        imageView6, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar6Visible(true);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar6Visible(false);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar6Visible(false);
                        imageLoader.displayImage(ImageUriUtils.buildFileUri(getActivityContext(),
                                frames.get(start + 5)), imageView6);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar6Visible(false);

                    }
                });
            }
            if (frames.size() > start + 6) {
                imageView7.setTag(frames.get(start + 6));
                imageLoader.displayImage(
                        ImageUriUtils.buildFileUri(getActivityContext(),
                                frames.get(start + 6)),
                        imageView7, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar7Visible(true);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar7Visible(false);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar7Visible(false);
                        imageLoader.displayImage(ImageUriUtils.buildFileUri(getActivityContext(),
                                frames.get(start + 6)), imageView7);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar7Visible(false);

                    }
                });
            }
            if (frames.size() > start + 7) {
                imageView8.setTag(frames.get(start + 7));
                imageLoader.displayImage(
                        ImageUriUtils.buildFileUri(getActivityContext(),
                                frames.get(start + 7)),
                        imageView8, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar8Visible(true);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar8Visible(false);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar8Visible(false);
                        imageLoader.displayImage(ImageUriUtils.buildFileUri(getActivityContext(),
                                frames.get(start + 7)), imageView8);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar8Visible(false);

                    }
                });
            }
            // Slot 9 at offset 8 holds the last index of a full page, start + 8.
            if (frames.size() > start + 8) {
                imageView9.setTag(frames.get(start + 8));
                imageLoader.displayImage(
                        ImageUriUtils.buildFileUri(getActivityContext(),
                                frames.get(start + 8)),
                        imageView9, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar9Visible(true);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar9Visible(false);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar9Visible(false);
                        imageLoader.displayImage(ImageUriUtils.buildFileUri(getActivityContext(),
                                frames.get(start + 8)), imageView9);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar9Visible(false);

                    }
                });
            }

        }
    }

    /**
     * Blanks every slot before a page change or on destroy: it shows the transparent placeholder,
     * clears the tag so taps on the slot stop opening the viewer, and cancels any pending load so
     * a late result for the old file cannot land in the slot. Everything runs in one try, so an
     * exception part way through leaves the later slots and spinners untouched and is only logged.
     */
    private void resetImageViews() {

        try {
            if (imageView1 != null) {
                imageView1.invalidate();
                imageView1.setImageBitmap(null);
                imageView1.setImageResource(R.drawable.transperent_full);
                imageView1.setTag(null);
                // Cancelling after the tag is cleared stops a load started for the previous page
                // from drawing into this slot once it has been reused.
                imageLoader.cancelDisplayTask(imageView1);
            }

            if (imageView2 != null) {
                imageView2.invalidate();
                imageView2.setImageBitmap(null);
                imageView2.setImageResource(R.drawable.transperent_full);
                imageView2.setTag(null);
                imageLoader.cancelDisplayTask(imageView2);
            }

            if (imageView3 != null) {
                imageView3.invalidate();
                imageView3.setImageBitmap(null);
                imageView3.setImageResource(R.drawable.transperent_full);
                imageView3.setTag(null);
                imageLoader.cancelDisplayTask(imageView3);
            }

            if (imageView4 != null) {
                imageView4.invalidate();
                imageView4.setImageBitmap(null);
                imageView4.setImageResource(R.drawable.transperent_full);
                imageView4.setTag(null);
                imageLoader.cancelDisplayTask(imageView4);
            }

            if (imageView5 != null) {
                imageView5.invalidate();
                imageView5.setImageBitmap(null);
                imageView5.setImageResource(R.drawable.transperent_full);
                imageView5.setTag(null);
                imageLoader.cancelDisplayTask(imageView5);
            }

            if (imageView6 != null) {
                imageView6.invalidate();
                imageView6.setImageBitmap(null);
                imageView6.setImageResource(R.drawable.transperent_full);
                imageView6.setTag(null);
                imageLoader.cancelDisplayTask(imageView6);
            }

            if (imageView7 != null) {
                imageView7.invalidate();
                imageView7.setImageBitmap(null);
                imageView7.setImageResource(R.drawable.transperent_full);
                imageView7.setTag(null);
                imageLoader.cancelDisplayTask(imageView7);
            }

            if (imageView8 != null) {
                imageView8.invalidate();
                imageView8.setImageBitmap(null);
                imageView8.setImageResource(R.drawable.transperent_full);
                imageView8.setTag(null);
                imageLoader.cancelDisplayTask(imageView8);
            }

            if (imageView9 != null) {
                imageView9.invalidate();
                imageView9.setImageBitmap(null);
                imageView9.setImageResource(R.drawable.transperent_full);
                imageView9.setTag(null);
                imageLoader.cancelDisplayTask(imageView9);
            }

            // Spinners are hidden directly here, so no spinner stays up over a blank slot whose
            // load was cancelled.
            if (progressBar1 != null) {
                setProgressBar1Visible(false);
            }
            if (progressBar2 != null) {
                setProgressBar2Visible(false);
            }
            if (progressBar3 != null) {
                setProgressBar3Visible(false);
            }
            if (progressBar4 != null) {
                setProgressBar4Visible(false);
            }
            if (progressBar5 != null) {
                setProgressBar5Visible(false);
            }

            if (progressBar6 != null) {
                setProgressBar6Visible(false);
            }
            if (progressBar7 != null) {
                setProgressBar7Visible(false);
            }
            if (progressBar8 != null) {
                setProgressBar8Visible(false);
            }

            if (progressBar9 != null) {
                setProgressBar9Visible(false);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Serialises the tapped FileInfo with Gson and starts the viewer for a result. The position
     * and total are sent as decimal strings under "start" and "total", not as ints.
     */
    private void openImageViewer(FileInfo fInfo, int imagePosition) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(fInfo);
            LogUtils.log(tag, "FrameCategory::" + json);
            Intent intent = new Intent(this, ImageViewsActivity.class);

            String pos = "" + imagePosition;
            String total = "" + totalImages;
            intent.putExtra("start", pos);
            intent.putExtra("total", total);
            intent.putExtra("FrameCategory", json);
            // Request code 555 is the value onActivityResult checks before it reloads the list.
            startActivityForResult(intent, 555);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Failure is only logged and leaves imageLoader null, and the later loads would then fail
     * inside their own try blocks.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Binds the views and listeners, hides and tints the spinners, then posts the first load. The
     * bars must be found before tintProgressBars, and loadFrames comes last so its posted run
     * finds every view bound.
     */
    private void initViews() {

        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_download);
        // Starts hidden; updateEmptyView shows it after a load that leaves the list empty.
        noMediaText.setVisibility(View.GONE);

        pageText = (TextView) findViewById(R.id.txt_page);
        pageText.setVisibility(View.INVISIBLE);

        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(pageClickListener);

        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(pageClickListener);

        imageView1 = (ImageView) findViewById(R.id.image01);
        imageView1.setOnClickListener(imageClickListener);
        imageView2 = (ImageView) findViewById(R.id.image02);
        imageView2.setOnClickListener(imageClickListener);
        imageView3 = (ImageView) findViewById(R.id.image03);
        imageView3.setOnClickListener(imageClickListener);
        imageView4 = (ImageView) findViewById(R.id.image04);
        imageView4.setOnClickListener(imageClickListener);
        imageView5 = (ImageView) findViewById(R.id.image05);
        imageView5.setOnClickListener(imageClickListener);
        imageView6 = (ImageView) findViewById(R.id.image06);
        imageView6.setOnClickListener(imageClickListener);
        imageView7 = (ImageView) findViewById(R.id.image07);
        imageView7.setOnClickListener(imageClickListener);
        imageView8 = (ImageView) findViewById(R.id.image08);
        imageView8.setOnClickListener(imageClickListener);
        imageView9 = (ImageView) findViewById(R.id.image09);
        imageView9.setOnClickListener(imageClickListener);

        progressBar1 = (ProgressBar) findViewById(R.id.progressBar01);
        progressBar1.setVisibility(View.GONE);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar02);
        progressBar2.setVisibility(View.GONE);
        progressBar3 = (ProgressBar) findViewById(R.id.progressBar03);
        progressBar3.setVisibility(View.GONE);
        progressBar4 = (ProgressBar) findViewById(R.id.progressBar04);
        progressBar4.setVisibility(View.GONE);
        progressBar5 = (ProgressBar) findViewById(R.id.progressBar05);
        progressBar5.setVisibility(View.GONE);

        progressBar6 = (ProgressBar) findViewById(R.id.progressBar06);
        progressBar6.setVisibility(View.GONE);
        progressBar7 = (ProgressBar) findViewById(R.id.progressBar07);
        progressBar7.setVisibility(View.GONE);
        progressBar8 = (ProgressBar) findViewById(R.id.progressBar08);
        progressBar8.setVisibility(View.GONE);

        progressBar9 = (ProgressBar) findViewById(R.id.progressBar09);
        progressBar9.setVisibility(View.GONE);

        tintProgressBars();

        // -2 matches none of changePage's branches, so currentPage stays 0 and the first page is
        // simply loaded.
        loadFrames(-2);

    }

    /**
     * Shows the no-media text when the list is empty and hides it otherwise; the visibility checks
     * avoid setting a value that is already in place.
     */
    private void updateEmptyView() {
        if (frames != null && frames.isEmpty()) {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
            setPrevDisabled();
            setNextDisabled();
        } else {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the same last-page test as the next button, with totalImages just copied from the list.
     */
    private void updateNavButtons() {
        if (currentPage == (totalImages / itemsPerPage)) {
            setNextDisabled();
        }
        if (currentPage == 0) {
            setPrevDisabled();
        }
    }

    /**
     * Queues a full reload on handler3; action is passed straight to changePage (1 next, -1
     * previous, 0 first page, 2 stay unless empty, anything else keeps the page).
     */
    public void loadFrames(final int action) {
        handler3.post(new Runnable() {
            @Override
            public void run() {
                // The list is cleared before the permission check, so without permission the grid
                // keeps its old slots but the list reads as empty and the no-media text is shown.
                frames.clear();
                if (hasStoragePermission()) {
                    frames.addAll(AppUtils.getSavedFiles());
                    // changePage runs only when permission is held, so without permission no page
                    // is loaded.
                    changePage(action);
                }
                updateEmptyView();

            }
        });
    }

    // 1 = next page, -1 = previous page, 0 = first page, 2 = stay unless the current page is now empty.
    public void changePage(int page) {
        try {
            // The slots are blanked and their pending loads cancelled before currentPage moves, so
            // nothing from the old page can show on the new one.
            resetImageViews();
            if (page == 1) {
                currentPage++;
            } else if (page == -1) {
                currentPage--;
            } else if (page == 0) {
                currentPage = 0;
            } else if (page == 2) {
                // After a reload with fewer files the current page can start past the end: with 9
                // files left on page 1, start 9 is not below 9, so the page is empty.
                if (frames.size() > 0) {
                    int pageStart = currentPage * itemsPerPage;
                    LogUtils.log(tag, "frameData.size():" + frames.size());
                    LogUtils.log(tag, "start:" + pageStart);
                    if (frames.size() > pageStart) {
                        LogUtils.log(tag, "No Need previous click");
                    } else {
                        LogUtils.log(tag, "Need previous click");
                        // The simulated tap runs pageClickListener, which calls changePage(-1) and
                        // loads page 0 (and also fires the ad calls); this call then goes on to
                        // loadPageImages and loads page 0 a second time.
                        previousButton.performClick();
                    }
                }
            }


            loadPageImages();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Hides with GONE rather than INVISIBLE, so the spinner gives up its space in the layout; all
     * nine setters follow this pattern and are called from the loader callbacks and
     * resetImageViews.
     */
    public void setProgressBar1Visible(boolean show) {
        if (show) {
            progressBar1.setVisibility(View.VISIBLE);
        } else {
            progressBar1.setVisibility(View.GONE);
        }
    }

    public void setProgressBar2Visible(boolean show) {
        if (show) {
            progressBar2.setVisibility(View.VISIBLE);
        } else {
            progressBar2.setVisibility(View.GONE);
        }
    }

    public void setProgressBar3Visible(boolean show) {
        if (show) {
            progressBar3.setVisibility(View.VISIBLE);
        } else {
            progressBar3.setVisibility(View.GONE);
        }
    }

    public void setProgressBar4Visible(boolean show) {
        if (show) {
            progressBar4.setVisibility(View.VISIBLE);
        } else {
            progressBar4.setVisibility(View.GONE);
        }
    }

    /**
     * Tints the nine progress bars with the saved theme colour (default "#424242"). An
     * unparseable saved value throws inside the try, so the bars keep their default colour.
     */
    public void tintProgressBars() {
        try {
            int drawableColor = Color.parseColor("#424242");
            drawableColor = Color.parseColor(AppUtils.getStringPref(getActivityContext(), "APP_COLOR_THEME", "#424242"));
            // MULTIPLY multiplies the spinner drawable's own colours by the theme colour rather
            // than replacing them.
            progressBar1.getIndeterminateDrawable().setColorFilter(drawableColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar2.getIndeterminateDrawable().setColorFilter(drawableColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar3.getIndeterminateDrawable().setColorFilter(drawableColor, android.graphics.PorterDuff.Mode.MULTIPLY);

            progressBar4.getIndeterminateDrawable().setColorFilter(drawableColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar5.getIndeterminateDrawable().setColorFilter(drawableColor, android.graphics.PorterDuff.Mode.MULTIPLY);

            progressBar6.getIndeterminateDrawable().setColorFilter(drawableColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar7.getIndeterminateDrawable().setColorFilter(drawableColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar8.getIndeterminateDrawable().setColorFilter(drawableColor, android.graphics.PorterDuff.Mode.MULTIPLY);

            progressBar9.getIndeterminateDrawable().setColorFilter(drawableColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void setProgressBar5Visible(boolean show) {
        if (show) {
            progressBar5.setVisibility(View.VISIBLE);
        } else {
            progressBar5.setVisibility(View.GONE);
        }
    }

    /**
     * Drops every image reference from the nine slots, including the placeholder set by
     * resetImageViews. The three steps have separate try blocks, so a failure in one step does not
     * skip the next.
     */
    public void clearImages() {

        try {
            imageView1.setImageBitmap(null);
            imageView2.setImageBitmap(null);
            imageView3.setImageBitmap(null);
            imageView4.setImageBitmap(null);
            imageView5.setImageBitmap(null);

            imageView6.setImageBitmap(null);
            imageView7.setImageBitmap(null);
            imageView8.setImageBitmap(null);

            imageView9.setImageBitmap(null);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            // Resource id 0 names no resource, so each slot is left with no drawable.
            imageView1.setImageResource(0);
            imageView2.setImageResource(0);
            imageView3.setImageResource(0);
            imageView4.setImageResource(0);
            imageView5.setImageResource(0);

            imageView6.setImageResource(0);
            imageView7.setImageResource(0);
            imageView8.setImageResource(0);

            imageView9.setImageResource(0);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            imageView1.setImageDrawable(null);
            imageView2.setImageDrawable(null);
            imageView3.setImageDrawable(null);
            imageView4.setImageDrawable(null);
            imageView5.setImageDrawable(null);
            imageView6.setImageDrawable(null);
            imageView7.setImageDrawable(null);
            imageView8.setImageDrawable(null);

            imageView9.setImageDrawable(null);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void setProgressBar6Visible(boolean show) {
        if (show) {
            progressBar6.setVisibility(View.VISIBLE);
        } else {
            progressBar6.setVisibility(View.GONE);
        }
    }

    public void setProgressBar7Visible(boolean show) {
        if (show) {
            progressBar7.setVisibility(View.VISIBLE);
        } else {
            progressBar7.setVisibility(View.GONE);
        }
    }

    public void setProgressBar8Visible(boolean show) {
        if (show) {
            progressBar8.setVisibility(View.VISIBLE);
        } else {
            progressBar8.setVisibility(View.GONE);
        }
    }

    public void setProgressBar9Visible(boolean show) {
        if (show) {
            progressBar9.setVisibility(View.VISIBLE);
        } else {
            progressBar9.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        toggleLoadingView(false);
        if (requestCode == 555) {
            try {
                loadFrames(2);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallary);
        initImageLoader();
        initViews();
        if (AppUtils.shouldShowAds(getActivityContext())) {
            initAdView(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

    @Override
    public void onDestroy() {
        hideAdView(true);
        resetImageViews();
        clearImages();
        super.onDestroy();
    }

}

/*
 * Sets up app-wide services when the process starts and owns one banner ad view that activities
 * share. onCreate builds a user-agent string from the system http.agent and the package's version
 * code and name, stores it as a preference, configures the global image loader, and creates a
 * reusable toast. loadAd creates and requests the banner, and its listener drives the adReady
 * flag. getAdView hands that same view out after detaching it from its old parent, and destroyAd
 * tears it down so the next getAdView starts over. pauseAd and resumeAd act only on a loaded view,
 * and the two gallery methods ask the media scanner to index a saved file.
 */
package com.nornevik.life.editor.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppLinks;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {
    /**
     * Log tag, taken from the runtime class's simple name.
     */
    private String tag = getClass().getSimpleName();
    private ArrayList<Object> pendingItems = new ArrayList<>();
    private int retryCount = 0;
    /**
     * Cleared at the start of each loadAd, on load failure and in destroyAd, and set true only in
     * onAdLoaded; it is public, so other classes may read or write it directly.
     */
    public boolean adReady = false;

    /**
     * Initialises the ImageLoader singleton; any exception is logged and swallowed, which leaves
     * the singleton without this configuration.
     */
    public void initImageLoader() {
        try {
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            LogUtils.log(tag, "cacheDir:" + cacheDir.getAbsolutePath());
            // Default display options: memory and disk caching on, EXIF orientation applied, full
            // 32-bit ARGB_8888 bitmaps, scaled exactly to the target view size.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).build();
            // Bitmaps in memory are held through weak references so the garbage collector can
            // reclaim them, only one size per image is kept in memory, and the disk cache under
            // cacheDir has no size limit.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache())
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            ImageLoader.getInstance().init(config);
        } catch (Exception e1) {
            LogUtils.logException(e1);
        }
    }

    /**
     * One toast is reused, so a new message replaces the text of the one already showing instead
     * of queueing another; it is built in onCreate and rebuilt lazily in showToast if still null.
     */
    Toast toast;

    /**
     * Can be called from any thread because the work is posted to the activity's UI thread; the
     * toast itself uses the application context, so it outlives the activity.
     */
    public void showToast(Activity activity, final String message) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "",
                                Toast.LENGTH_SHORT);
                    }
                    toast.setText(message);
                    // Messages over 40 characters stay up longer: a 41-character message gets
                    // LENGTH_LONG, a 40-character one LENGTH_SHORT.
                    toast.setDuration(message.length() > 40 ? Toast.LENGTH_LONG
                            : Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception e1) {
                    LogUtils.logException(e1);
                }
            }
        });

    }

    public AdView adView;

    /**
     * Replaces the adView field with a fresh smart banner on each call and requests an ad with
     * three registered test devices; adReady stays false until this view reports a load.
     */
    public void loadAd(final Context context) {
        try {
            adReady = false;
            adView = new AdView(context);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.SMART_BANNER);
            AdRequest request = new AdRequest.Builder()
                    .addTestDevice(AppLinks.FIRST_TEST_DEVICE)
                    .addTestDevice(AppLinks.SECOND_TEST_DEVICE)
                    .addTestDevice(AppLinks.THIRD_TEST_DEVICE)
                    .build();
            adView.loadAd(request);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.

                    super.onAdFailedToLoad(errorCode);
                    try {
                        adReady = false;

                        // On failure the view is destroyed but the field is not nulled, so
                        // hasAdView still returns true and getAdView returns the destroyed view;
                        // the "reload_ad_view" preference is set so other code can tell a new load
                        // is needed.
                        try {
                            if (adView != null) {
                                adView.destroy();
                            }
                            AppUtils.setBooleanPref(context, "reload_ad_view", true);
                        } catch (Exception e1) {
                            LogUtils.logException(e1);
                        }

                    } catch (Exception e1) {
                        LogUtils.logException(e1);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The only place adReady becomes true, which is what pauseAd, resumeAd and
                    // isAdReady check.
                    adReady = true;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
        } catch (Exception e1) {
            LogUtils.logException(e1);
        }

    }

    /**
     * Scans a single path with no MIME types given, so the scanner works out the type itself; the
     * callback only logs unless it receives a uri.
     */
    public void refreshGallery(File imgFile) {

        try {
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{imgFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        public void onScanCompleted(String path, Uri uri) {
                            LogUtils.log(tag, "Gallery Refreshed Successfully");
                            try {
                                if (path != null) {
                                    LogUtils.log(tag, "Gallery Refreshed path:" + path);

                                }
                                if (uri != null) {
                                    LogUtils.log(tag, "Gallery Refreshed uri:" + uri);
                                    // The scanned media entry stays; a media-mounted broadcast is
                                    // sent for its uri.
                                    getApplicationContext().sendBroadcast(
                                            new Intent(
                                                    Intent.ACTION_MEDIA_MOUNTED,
                                                    uri));
                                }

                            } catch (Exception e1) {
                                LogUtils.logException(e1);
                            }

                        }
                    });
        } catch (Exception e1) {
            LogUtils.logException(e1);
        }

    }

    /**
     * A view can have only one parent, so an existing banner is removed from its current layout
     * before being returned for the caller to add elsewhere. If there is none, a load is started
     * and the new, not yet loaded view is returned, which is null if loadAd threw before assigning
     * it.
     */
    public AdView getAdView(Context context) {
        if (adView != null) {
            LogUtils.log(tag, "getAdView:!null");
            try {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
            } catch (Exception e1) {
                LogUtils.logException(e1);
            }

        } else {
            LogUtils.log(tag, "getAdView:null");
            loadAd(context);
        }
        return adView;
    }

    /**
     * Same scan as refreshGallery but only logs the result, with no broadcast.
     */
    public void refreshGalleryLogOnly(File imgFile) {

        try {
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{imgFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        public void onScanCompleted(String path, Uri uri) {
                            LogUtils.log(tag, "Gallery Refreshed Successfully");
                            try {
                                if (uri != null) {
                                    LogUtils.log(tag, "Gallery Refreshed uri:" + uri);

                                }
                                if (path != null) {
                                    LogUtils.log(tag, "Gallery Refreshed path:" + path);

                                }

                            } catch (Exception e1) {
                                LogUtils.logException(e1);
                            }

                        }
                    });
        } catch (Exception e1) {
            LogUtils.logException(e1);
        }

    }

    public boolean hasAdView() {
        return adView != null;
    }

    /**
     * Detaches and destroys the view, then nulls it and clears adReady, so hasAdView returns false
     * and the next getAdView builds and loads a new banner.
     */
    public void destroyAd(Context context) {
        try {
            LogUtils.log(tag, "call:addDestory");
            if (adView != null) {
                try {
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }

                } catch (Exception e1) {
                    LogUtils.logException(e1);
                }
                adView.destroy();

            }
            adView = null;
            adReady = false;
        } catch (Exception e1) {
            LogUtils.logException(e1);
        }

    }

    /**
     * True when a view exists and either has loaded or is still loading; false when there is no
     * view, or when the view is neither loaded nor loading.
     */
    public boolean isAdLoading() {
        boolean result = true;
        if (adView != null && adReady) {
            LogUtils.log(tag, "isAdloading:true");
        } else if (adView != null && adView.isLoading()) {
            LogUtils.log(tag, "isAdloading:true");
        } else {
            result = false;
            LogUtils.log(tag, "isAdloading:false");
        }
        return result;
    }

    public boolean isAdReady() {

        return adReady;
    }

    /**
     * Pause and resume are skipped for a view that has not loaded, so they are no-ops before
     * onAdLoaded and after destroyAd.
     */
    public void pauseAd() {
        if (adView != null && adReady) {
            adView.pause();
        }
    }

    public void resumeAd() {
        if (adView != null && adReady) {
            adView.resume();
        }
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // AppUtils is initialised first because the preference calls below go through it.
        AppUtils.init(true, getApplicationContext());
        try {

            // The version code and name are appended in parentheses, so an agent of "X" with code
            // 12 and name "1.2" gives "X(12;1.2)". If the package lookup throws
            // NameNotFoundException, nothing is saved and reads fall back to their defaults.
            String user_agent =System.getProperty("http.agent") +"("+ getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode +";"+ getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName +")";
            AppUtils.savePreference(getApplicationContext(), "User_Agent", user_agent);
            LogUtils.log("onCreate", "http.agent:" + AppUtils.getStringPref(getApplicationContext(), "User_Agent", ""));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logException(e);
        }
        initImageLoader();

        // The toast is created with empty text; showToast sets the real text before each show.
        toast = Toast.makeText(getApplicationContext(), "",
                Toast.LENGTH_SHORT);

    }
}

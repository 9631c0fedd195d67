/*
 * Gives activities a shared layer for ads, storage permissions and a loading indicator. A subclass
 * calls initAdView with its container id, and if ads are allowed a delayed check leads to loadAd,
 * which either fills the container with an AppCleaner ad or loads a banner through reloadAdView,
 * with each banner provider falling back once to the other. The posted runnables, adContainer,
 * adLoaded and retryOnFail are shared state, so hideAdView, releaseAds and onDestroy cancel the
 * runnables before touching views. Interstitials come from two paths: a static preloaded ad used
 * by startActivityWithAd when "direct_position" is non-zero, and a per-activity ad used by
 * showInterstitial. Every ad path is gated by AppUtils preferences, purchase and block state, and
 * network availability.
 */
package com.nornevik.life.editor.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.nornevik.life.editor.R;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppCleaner;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppLinks;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.dialog.AlertDialogManager;
import com.nornevik.life.editor.CommonDataUtils.stickerview.progressview.ProgressLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Subclasses need an ad container in their layout; the banner loaders look up R.id.adLayout when
 * initAdView has not already set adContainer.
 */
public class BaseAdActivity extends AppCompatActivity {

    /**
     * Most log calls here use this tag, but the banner retry logs and bannerAdListener pass the
     * literal "LocalBaseActivity" instead.
     */
    public String logTag = "LocalBaseActivity";
    /**
     * Used by requestStoragePermission only after the first-time system prompt has been spent and
     * no rationale applies.
     */
    public AlertDialogManager permissionDialog = new AlertDialogManager();
    /**
     * Built with no looper argument, so it is bound to the thread that constructs the activity,
     * and every ad runnable below runs there.
     */
    public Handler handler = new Handler();
    /**
     * Created lazily by toggleLoadingView and reused on later shows; hiding it does not clear the
     * field.
     */
    ProgressLoader loadingView;
    /**
     * Per-activity interstitial, replaced by a new instance each time loadAndShowInterstitial
     * finds it missing or not yet loaded.
     */
    protected InterstitialAd interstitialAd;
    /**
     * Null until initAdView or a banner loader looks it up; after that the lookup is skipped, so
     * the first id used stays.
     */
    protected LinearLayout adContainer;
    /**
     * Set true by either banner listener's onAdLoaded and by loadAd when AppCleaner has an ad. Set
     * false when a load starts or fails and by releaseAds. rotateAd and reloadAdView read it.
     */
    protected boolean adLoaded = false;
    /**
     * Read and flipped by rotateRunnable to decide whether its next run hides or shows the
     * container.
     */
    protected boolean rotateVisible = true;
    /**
     * Copied from the "rotate_data" preference by initAdView and rotateAd.
     */
    protected boolean rotateEnabled = false;
    private AdView bannerAdView;
    private com.facebook.ads.AdView facebookBannerAdView;
    /**
     * One-shot fallback flag. A banner loader sets it from its isRetry argument, and a failure
     * listener clears it before loading the other provider with false, so at most one fallback
     * happens per chain.
     */
    private boolean retryOnFail = false;
    private AdListener bannerAdListener = new AdListener() {
        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            try {
                adLoaded = false;
                if (bannerAdView != null) {
                    bannerAdView.destroy();
                    bannerAdView = null;
                }
                LogUtils.log("LocalBaseActivity", "isRetry: " + retryOnFail);
                if (retryOnFail) {
                    retryOnFail = false;
                    loadFacebookBannerAd(false);
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                adLoaded = true;
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };
    /**
     * Mirror of bannerAdListener for the com.facebook.ads banner. An error falls back once to the
     * gms banner under the same retryOnFail rule.
     */
    com.facebook.ads.AdListener facebookBannerAdListener = new com.facebook.ads.AdListener() {
        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            try {
                adLoaded = true;
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
            try {
                adLoaded = false;
                if (facebookBannerAdView != null) {
                    facebookBannerAdView.destroy();
                    facebookBannerAdView = null;
                }
                if (retryOnFail) {
                    retryOnFail = false;
                    loadGoogleBannerAd(false);
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {

        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {

        }
    };
    /**
     * Posted 1500 ms after initAdView, so network availability is checked again at run time before
     * loading.
     */
    protected Runnable checkAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getActivityContext())) {
                loadAd();
            }
        }
    };
    /**
     * Reposted by loadAd every 1500 ms while waiting for AppCleaner; loadAd performs its own
     * network check.
     */
    protected Runnable loadAdRunnable = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };
    /**
     * With rotation off, each run alternates. A run that finds rotateVisible false hides the
     * container and reposts itself for 3000 ms later; that later run finds it true and shows the
     * container again. With rotation on, a run only makes the container visible and does not
     * repost.
     */
    protected Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            if (rotateEnabled) {
                rotateVisible = false;
                if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (!rotateVisible) {
                    rotateVisible = true;
                    if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                    handler.postDelayed(rotateRunnable, 3000);
                } else {
                    rotateVisible = false;
                    if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };
    private ProgressDialog progressDialog;
    /**
     * Static, so one preloaded interstitial is shared by every activity derived from this class
     * and is kept after the activity that created it goes away.
     */
    private static InterstitialAd preloadedInterstitialAd;

    /**
     * The isRetry argument picks the ad size (AdSize.BANNER on retry, AdSize.SMART_BANNER
     * otherwise) and arms the one-time provider fallback in bannerAdListener.
     */
    private void loadGoogleBannerAd(boolean isRetry) {
        LogUtils.log(logTag, "loadGoogleBannerAdd Call");
        // adLoaded is reset before the request so rotateAd and reloadAdView treat the banner as
        // not loaded until the listener reports success.
        adLoaded = false;
        retryOnFail = isRetry;
        // If findViewById returns null and the device check below is true, setLayerType throws;
        // the exception is logged and adContainer stays null, so the later block skips attaching
        // the view.
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                // This test matches API level 21 only, while initAdView uses 21 or higher; Nexus
                // models get software layering at any level.
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                String model = Build.MODEL.toLowerCase();
                boolean isNexus = model.contains("nexus");
                if (isLollipop || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
        bannerAdView = new AdView(getActivityContext());
        bannerAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        if (isRetry) {
            bannerAdView.setAdSize(AdSize.BANNER);
        } else {
            bannerAdView.setAdSize(AdSize.SMART_BANNER);
        }
        // The listener is attached before loadAd so load callbacks reach bannerAdListener and its
        // fallback logic.
        bannerAdView.setAdListener(bannerAdListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
        if (adContainer != null) {
            // Removing existing children first leaves exactly one ad view in the container.
            adContainer.removeAllViews();
            adContainer.addView(bannerAdView);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows only when the "show_progress" preference is true, and is non-cancelable when
     * "rotate_data" is true. Hiding dismisses and drops the dialog, so the next show builds a new
     * one with the current preference values.
     */
    private void toggleProgressDialog(boolean show) {
        if (show) {
            try {
                if (AppUtils.getBooleanPref(getActivityContext(), "show_progress", false)) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(AppUtils.getDialogContext(getActivityContext()));
                        progressDialog.setMessage(getString(R.string.please_wait));
                        progressDialog.setTitle("");
                        progressDialog.setIndeterminate(true);
                        if (AppUtils.getBooleanPref(getActivityContext(), "rotate_data", false)) {
                            progressDialog.setCancelable(false);
                        } else {
                            progressDialog.setCancelable(true);
                        }
                    }
                    progressDialog.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each call replaces the static preloaded ad with a new instance. This listener only logs;
     * startActivityWithAd installs the listener that handles closing.
     */
    private void preloadGoogleInterstitialAd() {
        LogUtils.log(logTag, "preloadGoogleInterstitialAd  Call");
        preloadedInterstitialAd = new InterstitialAd(getActivityContext());
        preloadedInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        preloadedInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    LogUtils.log(logTag, "preloadGoogleInterstitialAd New onAdLoaded");
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
        });
        LogUtils.log(logTag, "preloadGoogleInterstitialAd  New Request");
        // The request registers the three test devices held in AppLinks.
        preloadedInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice(AppLinks.FIRST_TEST_DEVICE).addTestDevice(AppLinks.SECOND_TEST_DEVICE).addTestDevice(AppLinks.THIRD_TEST_DEVICE).build());
    }

    /**
     * The intent is always started unless an interstitial is actually shown. In that case
     * startActivityForResult is deferred to the listener's onAdClosed callback, which first queues a
     * fresh preload. A null intent is never started. An exception thrown anywhere is only logged,
     * and the activity is then not started.
     */
    public void startActivityWithAd(final Activity activity, final Intent intent, final int requestCode) {

        try {
            // When "show_progress" is true, navigation never waits for an ad.
            if (AppUtils.getBooleanPref(getActivityContext(), "show_progress", false)) {
                if (intent != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            } else if (AppUtils.isAdsEnabled(getActivityContext())) {
                if (AppUtils.isAdsPurchased(getActivityContext()) || AppUtils.isAdsBlocked(getActivityContext())) {
                    if (intent != null) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                } else if (AppUtils.isNetworkAvailable(getActivityContext())) {
                    // A "direct_position" of 0, or the default of 5 when unset, selects the mode.
                    // At 0, interstitials are shown through showInterstitialIfNeeded instead, so
                    // this method navigates directly.
                    if (AppUtils.getIntPref(getActivityContext(), "direct_position", 5) == 0) {
                        if (intent != null) {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    } else {
                        // The counter is incremented on every qualifying call before
                        // canShowDirectAd decides. It is reset only when the preloaded ad is
                        // actually shown.
                        AppUtils.incrementDirectAdCount(getActivityContext());
                        if (AppUtils.canShowDirectAd(getActivityContext())) {
                            if (preloadedInterstitialAd != null && preloadedInterstitialAd.isLoaded()) {
                                LogUtils.log(logTag, "interstitialAd Already Loaded");
                                AppUtils.resetDirectAdCount(getActivityContext());
                                preloadedInterstitialAd.show();
                                // The listener is replaced after show() is called on the preloaded
                                // ad. Navigation depends on this listener's onAdClosed, so the
                                // order of these two calls matters if it is changed.
                                preloadedInterstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        preloadGoogleInterstitialAd();
                                        if (intent != null) {
                                            activity.startActivityForResult(intent, requestCode);
                                        }
                                    }
                                });
                            } else if (intent != null) {
                                activity.startActivityForResult(intent, requestCode);
                            }
                        } else {
                            // A new preload is started only when there is no preloaded object, or
                            // when the existing one returns false from both isLoaded() and
                            // isLoading(). An existing one returning true from either is left alone.
                            if (preloadedInterstitialAd != null && !preloadedInterstitialAd.isLoaded() && !preloadedInterstitialAd.isLoading()) {
                                preloadGoogleInterstitialAd();
                            } else if (preloadedInterstitialAd == null) {
                                preloadGoogleInterstitialAd();
                            }
                            if (intent != null) {
                                activity.startActivityForResult(intent, requestCode);
                            }
                        }
                    }
                } else {
                    if (intent != null) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            } else {
                if (intent != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The size is BANNER_HEIGHT_50 on every path, so isRetry only arms the fallback to the gms
     * banner and is logged. The rest matches loadGoogleBannerAd, including the API level 21 and
     * Nexus check.
     */
    public void loadFacebookBannerAd(boolean isRetry) {
        LogUtils.log(logTag, "loadFacebookBannerAdd Call");
        adLoaded = false;
        retryOnFail = isRetry;
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                String model = Build.MODEL.toLowerCase();
                boolean isNexus = model.contains("nexus");
                if (isLollipop || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
        final boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        LogUtils.log("LocalBaseActivity", "isRetry: " + isRetry);
        if (isRetry) {
            facebookBannerAdView = new com.facebook.ads.AdView(getActivityContext(), "", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        } else {
            facebookBannerAdView = new com.facebook.ads.AdView(getActivityContext(), "", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        // As with the gms banner, the listener is set before loadAd so an error can trigger the
        // single fallback.
        facebookBannerAdView.setAdListener(facebookBannerAdListener);
        facebookBannerAdView.loadAd();
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(facebookBannerAdView);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    /**
     * Gates are checked in order. Ads must be enabled, then neither purchased nor blocked, then
     * network must be available; any failing gate leads to releaseAds.
     */
    public void initAdView(int adContainerId) {
        setRotateEnabled(AppUtils.getBooleanPref(getActivityContext(), "rotate_data", false));
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(adContainerId);
            try {
                // This path applies software layering from API 21 upward, unlike the banner
                // loaders, which match 21 exactly.
                boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
                String model = Build.MODEL.toLowerCase();
                boolean isNexus = model.contains("nexus");
                if (isLollipopOrLater || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
        try {
            if (AppUtils.isAdsEnabled(getActivityContext())) {
                if (AppUtils.isAdsPurchased(getActivityContext()) || AppUtils.isAdsBlocked(getActivityContext())) {
                    releaseAds();
                } else if (AppUtils.isNetworkAvailable(getActivityContext())) {
                    // Removing before posting means repeated calls leave a single pending check,
                    // which runs 1500 ms after the latest call.
                    handler.removeCallbacks(checkAdRunnable);
                    handler.postDelayed(checkAdRunnable, 1500);
                } else {
                    releaseAds();
                }
            } else {
                releaseAds();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * All three ad runnables are cancelled first so no posted task can show the container again
     * afterward.
     */
    public void hideAdView(boolean isHide) {
        try {
            handler.removeCallbacks(checkAdRunnable);
            handler.removeCallbacks(loadAdRunnable);
            handler.removeCallbacks(rotateRunnable);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            // When "reload_ad_view" is true, the container and its banner are left as they are.
            // Otherwise the container is emptied, and isHide chooses GONE (no layout space) or
            // INVISIBLE (space kept).
            if (!AppUtils.getBooleanPref(getActivityContext(), "reload_ad_view", false) && adContainer != null) {
                adContainer.removeAllViews();
                if (isHide) {
                    if (adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                } else {
                    if (adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Order of checks: a rationale for write requests write only; a rationale for read requests
     * read only. Otherwise, the first time both are requested and "firstTimePermission" is
     * cleared, and every later call shows permissionDialog. Example: the first call on a fresh
     * install prompts for both, and a second call with no rationale shows the dialog.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(int requestCode) {
        boolean isFirstTime = AppUtils.getBooleanPref(getActivityContext(), "firstTimePermission", true);
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivityContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            android.support.v4.app.ActivityCompat.requestPermissions(getActivityContext(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
        } else if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivityContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            android.support.v4.app.ActivityCompat.requestPermissions(getActivityContext(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    requestCode);
        } else {
            if (isFirstTime) {
                AppUtils.setBooleanPref(getActivityContext(), "firstTimePermission", false);
                android.support.v4.app.ActivityCompat.requestPermissions(getActivityContext(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        requestCode);
            } else {
                permissionDialog
                        .showPermissionDialog(getActivityContext());
            }
        }
    }

    /**
     * The color comes from the "APP_COLOR_THEME" preference, with "#424242" as the default.
     * Color.parseColor throws on an unparsable string before show() runs; that is logged and the
     * loader is not shown.
     */
    public void toggleLoadingView(boolean isShow) {
        if (isShow) {
            try {
                if (loadingView == null) {
                    loadingView = new ProgressLoader(getActivityContext());
                }
                // The loader is recolored on every show, so a theme preference changed while it is
                // hidden takes effect next time.
                String appThemeColor = AppUtils.getStringPref(getActivityContext(), "APP_COLOR_THEME", "#424242");
                int mainColor = Color.parseColor(appThemeColor);
                loadingView.setColor(mainColor);
                loadingView.show();
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        } else {
            try {
                if (loadingView != null) {
                    loadingView.hide();
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    }

    /**
     * This returns the activity itself, typed as FragmentActivity, for all helper calls in this
     * class.
     */
    public FragmentActivity getActivityContext() {
        return BaseAdActivity.this;
    }

    /**
     * Does nothing without network or a container. With "reload_ad_view" true, a banner is loaded
     * only when there is no gms banner view or adLoaded is false. Otherwise the container is
     * filled with AppCleaner's view.
     */
    protected void reloadAdView() {
        if (AppUtils.isNetworkAvailable(getActivityContext()) && adContainer != null) {
            try {
                if (AppUtils.getBooleanPref(getActivityContext(), "reload_ad_view", false)) {
                    if (bannerAdView == null || !adLoaded) {
                        // Provider 1 selects the gms banner, 2 the com.facebook.ads banner, and
                        // any other value the gms banner. Each is loaded with retry true so a
                        // failure falls back once to the other provider.
                        if (AppUtils.getBannerAdProvider(getApplicationContext()) == 1) {
                            loadGoogleBannerAd(true);
                        } else if (AppUtils.getBannerAdProvider(getApplicationContext()) == 2) {
                            loadFacebookBannerAd(true);
                        } else {
                            loadGoogleBannerAd(true);
                        }
                    }
                } else {
                    LogUtils.log(logTag, "AddUtils.getAdView Call");
                    adContainer.removeAllViews();
                    adContainer.setVisibility(View.VISIBLE);
                    adContainer.addView(AppCleaner.getAdView(getActivityContext()));
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    }

    /**
     * Removing loadAdRunnable first keeps a single poll pending. Polling stops when the network is
     * gone, when AppCleaner has an ad, or when hideAdView, releaseAds or onDestroy removes the
     * runnable.
     */
    protected void loadAd() {
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            handler.removeCallbacks(loadAdRunnable);
            if (AppUtils.getBooleanPref(getActivityContext(), "reload_ad_view", false)) {
                reloadAdView();
            } else {
                // On this branch "reload_ad_view" is false, so reloadAdView attaches AppCleaner's
                // view rather than loading a banner.
                if (AppCleaner.isAdAvailable(getActivityContext())) { // Ad Available
                    reloadAdView();
                    adLoaded = true;
                    handler.removeCallbacks(rotateRunnable);
                    // The first rotateRunnable run finds rotateVisible in its initial true state,
                    // so it shows the container and does not repost.
                    handler.postDelayed(rotateRunnable, 3000);
                } else {
                    adLoaded = false;
                    // The container is hidden while waiting so an empty ad area is not shown.
                    if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                    AppCleaner.requestAd(getActivityContext());
                    // Check again after 1.5 seconds
                    handler.postDelayed(loadAdRunnable, 1500);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Runnables are removed before the banners are destroyed and before super.onDestroy, so no
        // posted task can reach views of a finished activity.
        try {
            handler.removeCallbacks(checkAdRunnable);
            handler.removeCallbacks(loadAdRunnable);
            handler.removeCallbacks(rotateRunnable);
            if (bannerAdView != null) {
                bannerAdView.destroy();
                bannerAdView = null;
            }
            if (facebookBannerAdView != null) {
                facebookBannerAdView.destroy();
                facebookBannerAdView = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // The AppCleaner ad is paused only when its manager is enabled and an ad is available;
            // among the banners, only the gms view is paused.
            if (AppCleaner.isAdManagerEnabled(getActivityContext())) {
                if (AppCleaner.isAdAvailable(getActivityContext())) {
                    AppCleaner.pauseAd(getActivityContext());
                }
            }
            if (bannerAdView != null) {
                bannerAdView.pause();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Mirrors onPause, and runs after super.onResume.
            if (AppCleaner.isAdManagerEnabled(getActivityContext())) {
                if (AppCleaner.isAdAvailable(getActivityContext())) {
                    AppCleaner.resumeAd(getActivityContext());
                }
            }
            if (bannerAdView != null) {
                bannerAdView.resume();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs only with a container and a loaded ad. The rotate count is incremented on every such
     * call, and canRotateAd decides whether to act.
     */
    public void rotateAd() {
        try {
            LogUtils.log(logTag, "rotateAd Call");
            if (adContainer != null && adLoaded) {
                LogUtils.log(logTag, "rotateAd Call with add loaded");
                AppUtils.incrementRotateCount(getActivityContext());
                if (AppUtils.canRotateAd(getActivityContext())) {
                    setRotateEnabled(AppUtils.getBooleanPref(getActivityContext(), "rotate_data", false));
                    LogUtils.log(logTag, "canShowRotateAd Now");
                    // Forcing rotateVisible false makes the immediate run hide the container for
                    // 3000 ms and then show it when rotation is off; with rotation on, it only
                    // makes the container visible.
                    rotateVisible = false;
                    handler.removeCallbacks(rotateRunnable);
                    handler.post(rotateRunnable);
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Cancels every ad runnable, empties and hides the container, destroys the AppCleaner ad when
     * one is available, clears adLoaded and destroys the gms banner.
     */
    public void releaseAds() {
        try {
            handler.removeCallbacks(checkAdRunnable);
            handler.removeCallbacks(loadAdRunnable);
            handler.removeCallbacks(rotateRunnable);
            if (adContainer != null) {
                adContainer.removeAllViews();
                if (adContainer.getVisibility() == View.VISIBLE) {
                    adContainer.setVisibility(View.GONE);
                }
            }
            // A failure in the AppCleaner calls skips resetting adLoaded and destroying the
            // banner. A failure while hiding the container skips this whole block.
            try {
                if (AppCleaner.isAdManagerEnabled(getActivityContext())) {
                    if (AppCleaner.isAdAvailable(getActivityContext())) {
                        AppCleaner.destroyAd(getActivityContext());
                    }
                }
                adLoaded = false;
                if (bannerAdView != null) {
                    bannerAdView.destroy();
                    bannerAdView = null;
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * With "show_progress" true, showInterstitial is called directly, and it still applies its own
     * gates. Otherwise the ad gates must pass and "direct_position" must be 0.
     */
    public void showInterstitialIfNeeded() {
        if (AppUtils.getBooleanPref(getActivityContext(), "show_progress", false)) {
            showInterstitial();
        } else {
            if (AppUtils.isAdsEnabled(getActivityContext())) {
                if (!AppUtils.isAdsPurchased(getActivityContext())
                        && !AppUtils.isAdsBlocked(getActivityContext())
                        && AppUtils.isNetworkAvailable(getActivityContext())) {
                    if (AppUtils.getIntPref(getActivityContext(), "direct_position", 5) == 0) {
                        showInterstitial();
                    }
                }
            }
        }
    }

    /**
     * The counterpart of showInterstitialIfNeeded for the non-zero "direct_position" mode. It
     * fills the static ad that startActivityWithAd shows, and is skipped when "show_progress" is
     * true.
     */
    public void preloadInterstitialIfNeeded() {

        if (!AppUtils.getBooleanPref(getActivityContext(), "show_progress", false)) {
            if (AppUtils.isAdsEnabled(getActivityContext())) {
                if (!AppUtils.isAdsPurchased(getActivityContext())
                        && !AppUtils.isAdsBlocked(getActivityContext())
                        && AppUtils.isNetworkAvailable(getActivityContext())) {
                    if (AppUtils.getIntPref(getActivityContext(), "direct_position", 5) != 0) {
                        preloadGoogleInterstitialAd();
                    }
                }
            }
        }
    }

    /**
     * After the gates pass, the interstitial state is refreshed and the count incremented before
     * canShowInterstitial decides. Every gated call advances the count even when nothing is shown.
     */
    public void showInterstitial() {

        try {

            if (AppUtils.isAdsEnabled(getActivityContext())) {
                if (!AppUtils.isAdsPurchased(getActivityContext())
                        && !AppUtils.isAdsBlocked(getActivityContext())
                        && AppUtils.isNetworkAvailable(getActivityContext())) {
                    AppUtils.refreshInterstitialState(getActivityContext());
                    AppUtils.incrementInterstitialCount(getActivityContext());
                    if (AppUtils.canShowInterstitial(getActivityContext())) {
                        showInterstitialSafely();
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    protected void showInterstitialSafely() {
        try {
            loadAndShowInterstitial();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * A loaded per-activity ad is shown at once. Otherwise a new ad is requested, and its
     * onAdLoaded shows it immediately, so the interstitial appears when loading completes.
     */
    protected void loadAndShowInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            LogUtils.log(logTag, "interstitialAd Loaded");
            interstitialAd.show();
        } else {
            LogUtils.log(logTag, "interstitialAd Load");
            // The progress dialog is visible only when "show_progress" is true. The listener
            // dismisses it when the ad opens, fails or loads.
            toggleProgressDialog(true);
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(AppLinks.FIRST_TEST_DEVICE).addTestDevice(AppLinks.SECOND_TEST_DEVICE).addTestDevice(AppLinks.THIRD_TEST_DEVICE).build());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        toggleProgressDialog(false);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        toggleProgressDialog(false);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        toggleProgressDialog(false);
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });
        }
    }

    /**
     * Below API 23 this returns true without checking. From 23 up, both write and read must be
     * granted, and write is checked first.
     */
    public boolean hasStoragePermission() {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivityContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            } else if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivityContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }
        return hasPermission;
    }

}

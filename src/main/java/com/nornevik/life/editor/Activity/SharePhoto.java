/*
 * Shows a saved image passed in the "image_uri" extra and lets the user share it to specific apps
 * or through a system chooser, with ads when the ad setting allows. onCreate reads the uri, wires
 * the back and home buttons, loads the preview with Glide, optionally starts the inherited ad
 * layout, interstitial and a banner, and finally hides each app-specific share button whose
 * package is not installed. The generic share shows a loading view that onActivityResult hides
 * again, and onDestroy releases the banner.
 */
package com.nornevik.life.editor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.nornevik.life.editor.R;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppLinks;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;

public class SharePhoto extends BaseAdActivity {

    ImageView backButton, homeButton, photoView;
    /**
     * Uri string from the intent; it stays null when the extra is missing.
     */
    private String imageUri;
    /**
     * Only created when ads are allowed, so it may be null in onDestroy.
     */
    private AdView bannerAd;


    /**
     * Needs the content view to be set, because the banner is added to banner_container before it
     * loads.
     */
    public void loadBannerAd() {
        // The placement id is empty, so this request carries no unit id.
        bannerAd = new AdView(this,
                "", AdSize.BANNER_HEIGHT_50);

        LinearLayout container = (LinearLayout) findViewById(R.id.banner_container);
        container.addView(bannerAd);

        // Set a listener to get notified on changes or when the user interact with the ad.
        bannerAd.setAdListener(new AdListener() {
            // Each listener callback only logs, so no load, error, click or impression shows on
            // screen.
            @Override
            public void onAdLoaded(Ad ad) {
                LogUtils.log(logTag, "Ad loaded!");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                LogUtils.log(logTag, "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtils.log(logTag, "Ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtils.log(logTag, "Impression logged!");
            }
        });

        // The load starts only after the view is in the layout and the listener is attached.
        bannerAd.loadAd();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_photo);

        // finish() only schedules the close, so without the extra the rest of onCreate still runs
        // with imageUri null: Glide loads null and the share buttons pass null on.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imageUri = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
        }

        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        homeButton = (ImageView) findViewById(R.id.imgHome);
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // NEW_TASK with CLEAR_TASK empties the task, so the splash screen becomes the only
                // activity and back does not return here.
                Intent intent = new Intent(SharePhoto.this,
                        SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        photoView = (ImageView) findViewById(R.id.img_share);
        // Glide bound to the activity context ties the request to this activity's lifecycle.
        Glide.with(getActivityContext())
                .load(imageUri)
                .into(photoView);
        // The managed ad layout, interstitial and banner run only when the ad setting allows it.
        if (AppUtils.shouldShowAds(getActivityContext())) {
            // These three run in this order only when shouldShowAds allows; otherwise no ad object
            // is created and bannerAd stays null.
            initAdView(R.id.adLayout);
            showInterstitialIfNeeded();
            loadBannerAd();
        }

        // Each app-specific button passes the uri, the app name and one target package to
        // shareToApp, and a thrown exception is only logged, so a failed share leaves this screen
        // as it was.
        ImageView share_facebook = (ImageView) findViewById(R.id.share_facebook);
        share_facebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    AppLinks.shareToApp(getActivityContext(), imageUri,
                            getString(R.string.app_name), "com.facebook.katana");
                } catch (Exception e1) {
                    LogUtils.logException(e1);
                }

            }
        });

        ImageView share_whatup = (ImageView) findViewById(R.id.share_whatup);
        share_whatup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    AppLinks.shareToApp(getActivityContext(), imageUri,
                            getString(R.string.app_name), "com.whatsapp");
                } catch (Exception e1) {
                    LogUtils.logException(e1);
                }

            }
        });

        ImageView share_instagram = (ImageView) findViewById(R.id.share_instagram);
        share_instagram.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    AppLinks.shareToApp(getActivityContext(), imageUri,
                            getString(R.string.app_name),
                            "com.instagram.android");
                } catch (Exception e1) {
                    LogUtils.logException(e1);
                }

            }
        });
        ImageView share_gplus = (ImageView) findViewById(R.id.share_gplus);
        share_gplus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    AppLinks.shareToApp(getActivityContext(), imageUri,
                            getString(R.string.app_name),
                            "com.google.android.apps.plus");
                } catch (Exception e1) {
                    LogUtils.logException(e1);
                }

            }
        });
        ImageView share_twitter = (ImageView) findViewById(R.id.share_twitter);
        share_twitter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    AppLinks.shareToApp(getActivityContext(), imageUri,
                            getString(R.string.app_name),
                            "com.twitter.android");
                } catch (Exception e1) {
                    LogUtils.logException(e1);
                }


            }
        });

        // Unlike the app-specific buttons, this one has no try/catch, so an exception from
        // shareWithChooser is not caught here.
        ImageView share_other = (ImageView) findViewById(R.id.share_other);
        share_other.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The loading view stays up until onActivityResult hides it.
                toggleLoadingView(true);
                AppLinks.shareWithChooser(getActivityContext(), imageUri,
                        getString(R.string.app_name));

            }
        });


        // Visibility is set after the listeners are attached; a button whose package is not
        // installed is GONE, so only installed targets can be tapped. The generic share button is
        // never hidden.
        if (AppUtils.isAppInstalled(getActivityContext(), "com.facebook.katana")) {
            share_facebook.setVisibility(View.VISIBLE);
        } else {
            share_facebook.setVisibility(View.GONE);
        }
        if (AppUtils.isAppInstalled(getActivityContext(), "com.whatsapp")) {
            share_whatup.setVisibility(View.VISIBLE);
        } else {
            share_whatup.setVisibility(View.GONE);
        }
        if (AppUtils.isAppInstalled(getActivityContext(), "com.instagram.android")) {
            share_instagram.setVisibility(View.VISIBLE);
        } else {
            share_instagram.setVisibility(View.GONE);
        }
        if (AppUtils.isAppInstalled(getActivityContext(), "com.google.android.apps.plus")) {
            share_gplus.setVisibility(View.VISIBLE);
        } else {
            share_gplus.setVisibility(View.GONE);
        }

        if (AppUtils.isAppInstalled(getActivityContext(), "com.twitter.android")) {
            share_twitter.setVisibility(View.VISIBLE);
        } else {
            share_twitter.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the loading view for any request or result code, including a cancelled share.
        toggleLoadingView(false);
    }

    @Override
    protected void onDestroy() {
        // Null when ads were not shown; the banner is destroyed before the superclass teardown.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

}

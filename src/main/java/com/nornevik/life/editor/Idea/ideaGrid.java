/*
 * Shows one category of numbered remote images six at a time and pages through them in steps of
 * pageSize. onCreate turns the "url_path" category name into lastImageIndex and then into a full
 * URL prefix kept in str_name, sets the cells to 1..6 and loads them. onClick moves all six
 * indices together, wrapping at both ends, and loadImages fetches each cell as prefix + index +
 * ").jpg". Tapping a cell starts IdeaWall with that cell's index and the prefix, which IdeaWall
 * uses to build the same URLs. Every fourth call of loadImages, the first load included, shows an
 * interstitial.
 */
package com.nornevik.life.editor.Idea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.nornevik.life.editor.Activity.BaseAdActivity;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.nornevik.life.editor.R;

public class ideaGrid extends BaseAdActivity implements View.OnClickListener {
    FrameLayout frameImage1;
    FrameLayout frameImage2;
    FrameLayout frameImage3;
    FrameLayout frameImage4;
    FrameLayout frameImage5;
    FrameLayout frameImage6;
    /**
     * Indices of the six cells. They are always consecutive, imageIndex1 through imageIndex1 + 5,
     * because every branch either shifts all six by the same amount or resets them together.
     */
    int imageIndex1;
    int imageIndex2;
    int imageIndex3;
    int imageIndex4;
    int imageIndex5;
    int imageIndex6;
    ImageView imageView1;
    ImageView imageView2;
    ImageView imageView3;
    ImageView imageView4;
    ImageView imageView5;
    ImageView imageView6;
    FrameLayout nextFrame;
    /**
     * Holds the interstitial most recently created by showInterstitialSafely; its listener calls
     * show() through this field.
     */
    public InterstitialAd facebookInterstitialAd;
    /**
     * Highest image index of the category. The values set in onCreate, 60, 90 and 144, are all
     * multiples of 6, so the last page lastImageIndex-5..lastImageIndex lies on the same six-step
     * grid that starts at 1.
     */
    int lastImageIndex = 90;
    private TextView noMediaText;
    /**
     * progressBar00 is hidden in onCreate; progressBar01 to progressBar06 each belong to one cell.
     */
    ProgressBar progressBar00;
    ProgressBar progressBar01;
    ProgressBar progressBar02;
    ProgressBar progressBar03;
    ProgressBar progressBar04;
    ProgressBar progressBar05;
    ProgressBar progressBar06;
    FrameLayout previousFrame;
    /**
     * pageSize is the page step and must match the six cells, or pages would overlap or
     * skip images.
     */
    int str_index = 1;
    /**
     * Holds the bare category name only during onCreate and afterwards the full prefix ending in
     * "/1%20(". %20 is an encoded space, so index 7 addresses the file "1 (7).jpg" on the server.
     */
    String str_name;
    int pageSize = 6;
    /**
     * Counts calls to loadImages, not taps on the cells.
     */
    int timesClicked = 0;

    /**
     * The counter is raised first: the load from onCreate counts as 1, so the interstitial appears
     * on the third page change and then on every fourth after that. Each cell has its own spinner,
     * shown before its request and hidden by either listener callback, so a cell whose image fails
     * does not keep spinning. The six Glide requests run independently and centerCrop fills each
     * cell.
     */
    private void loadImages(int index1, int index2, int index3, int index4, int index5, int index6) {
        this.timesClicked++;
        if (this.timesClicked % 4 == 0) {
            showInterstitialSafely();
        }
        this.progressBar01.setVisibility(View.VISIBLE);
        this.progressBar02.setVisibility(View.VISIBLE);
        this.progressBar03.setVisibility(View.VISIBLE);
        this.progressBar04.setVisibility(View.VISIBLE);
        this.progressBar05.setVisibility(View.VISIBLE);
        this.progressBar06.setVisibility(View.VISIBLE);
        // For cell index 7 the URL is the prefix followed by "7).jpg".
        Glide.with(getApplicationContext()).load(this.str_name + index1 + ").jpg").centerCrop().listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                ideaGrid.this.progressBar01.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                ideaGrid.this.progressBar01.setVisibility(View.GONE);
                return false;
            }
        }).into(this.imageView1);
        Glide.with(getApplicationContext()).load(this.str_name + index2 + ").jpg").centerCrop().listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                ideaGrid.this.progressBar02.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                ideaGrid.this.progressBar02.setVisibility(View.GONE);
                return false;
            }
        }).into(this.imageView2);
        Glide.with(getApplicationContext()).load(this.str_name + index3 + ").jpg").centerCrop().listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                ideaGrid.this.progressBar03.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                ideaGrid.this.progressBar03.setVisibility(View.GONE);
                return false;
            }
        }).into(this.imageView3);
        Glide.with(getApplicationContext()).load(this.str_name + index4 + ").jpg").centerCrop().listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                ideaGrid.this.progressBar04.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                ideaGrid.this.progressBar04.setVisibility(View.GONE);
                return false;
            }
        }).into(this.imageView4);
        Glide.with(getApplicationContext()).load(this.str_name + index5 + ").jpg").centerCrop().listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                ideaGrid.this.progressBar05.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                ideaGrid.this.progressBar05.setVisibility(View.GONE);
                return false;
            }
        }).into(this.imageView5);
        Glide.with(getApplicationContext()).load(this.str_name + index6 + ").jpg").centerCrop().listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                ideaGrid.this.progressBar06.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                ideaGrid.this.progressBar06.setVisibility(View.GONE);
                return false;
            }
        }).into(this.imageView6);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops Glide's in-memory image cache when the grid is left.
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.frm_next:
                // Pages forward while the last cell is below lastImageIndex. For example, with
                // lastImageIndex 90 the page 85..90 stops forward paging.
                if (this.imageIndex6 < this.lastImageIndex) {
                    // One step moves the page forward by six, e.g. from 7..12 to 13..18.
                    this.imageIndex1 += this.pageSize;
                    this.imageIndex2 += this.pageSize;
                    this.imageIndex3 += this.pageSize;
                    this.imageIndex4 += this.pageSize;
                    this.imageIndex5 += this.pageSize;
                    this.imageIndex6 += this.pageSize;
                    loadImages(this.imageIndex1, this.imageIndex2, this.imageIndex3, this.imageIndex4, this.imageIndex5, this.imageIndex6);
                    break;
                }
                // Wraps around to the first page, 1..6 as set in onCreate, and loads it.
                this.imageIndex1 = 1;
                this.imageIndex2 = 2;
                this.imageIndex3 = 3;
                this.imageIndex4 = 4;
                this.imageIndex5 = 5;
                this.imageIndex6 = 6;
                loadImages(this.imageIndex1, this.imageIndex2, this.imageIndex3, this.imageIndex4, this.imageIndex5, this.imageIndex6);
                break;
            // The full prefix is passed rather than the category name, which is why IdeaWall finds
            // the category with contains instead of equals.
            case R.id.frmImage01:
                intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", this.imageIndex1);
                intent.putExtra("imgurl_name", this.str_name);
                startActivity(intent);
                return;
            case R.id.frmImage02:
                intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", this.imageIndex2);
                intent.putExtra("imgurl_name", this.str_name);
                startActivity(intent);
                return;
            case R.id.frmImage03:
                intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", this.imageIndex3);
                intent.putExtra("imgurl_name", this.str_name);
                startActivity(intent);
                return;
            case R.id.frmImage04:
                intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", this.imageIndex4);
                intent.putExtra("imgurl_name", this.str_name);
                startActivity(intent);
                return;
            case R.id.frmImage05:
                intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", this.imageIndex5);
                intent.putExtra("imgurl_name", this.str_name);
                startActivity(intent);
                return;
            case R.id.frmImage06:
                intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", this.imageIndex6);
                intent.putExtra("imgurl_name", this.str_name);
                startActivity(intent);
                return;
            case R.id.frm_previous:
                LogUtils.log(this.logTag, "im1ooo-->" + this.imageIndex1);
                // Pages back while a page lies before this one, whose first cell is 1. The -5 test
                // can never be true inside this branch, since it already requires imageIndex1 > 1.
                if (this.imageIndex1 > 1) {
                    if (this.imageIndex1 != -5) {
                        // One step moves the page back by six, e.g. from 7..12 to 1..6. Since
                        // every page start is 1 more than a multiple of 6, backward steps land
                        // exactly on 1 before the next press wraps.
                        this.imageIndex1 -= this.pageSize;
                        this.imageIndex2 -= this.pageSize;
                        this.imageIndex3 -= this.pageSize;
                        this.imageIndex4 -= this.pageSize;
                        this.imageIndex5 -= this.pageSize;
                        this.imageIndex6 -= this.pageSize;
                        loadImages(this.imageIndex1, this.imageIndex2, this.imageIndex3, this.imageIndex4, this.imageIndex5, this.imageIndex6);
                        LogUtils.log(this.logTag, "im1OUT-->" + this.imageIndex1);
                        break;
                    }
                }
                // Wraps to the last page, which ends at lastImageIndex. For example, with
                // lastImageIndex 60 this gives 55..60, which is then loaded.
                this.imageIndex1 = this.lastImageIndex - 5;
                this.imageIndex2 = this.lastImageIndex - 4;
                this.imageIndex3 = this.lastImageIndex - 3;
                this.imageIndex4 = this.lastImageIndex - 2;
                this.imageIndex5 = this.lastImageIndex - 1;
                this.imageIndex6 = this.lastImageIndex;
                loadImages(this.imageIndex1, this.imageIndex2, this.imageIndex3, this.imageIndex4, this.imageIndex5, this.imageIndex6);
                LogUtils.log(this.logTag, "im1IN-->" + this.imageIndex1);
                break;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.idea_grid);
        // Without a "url_path" extra the activity is asked to finish.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("url_path")) {
            finish();
        } else {
            this.str_name = getIntent().getExtras().getString("url_path");
            // lastImageIndex is the highest image index for a category; names that match none of
            // these keep the default of 90.
            if (this.str_name.equals("English")) {
                this.lastImageIndex = 144;
            } else if (this.str_name.equals("Hindi")) {
                this.lastImageIndex = 60;
            } else if (this.str_name.equals("hug")) {
                this.lastImageIndex = 144;
            } else if (this.str_name.equals("love")) {
                this.lastImageIndex = 90;
            }
            // The prefix is the base from AppUtils.serverUrl, then the category, then "/1%20(";
            // each image's index and ").jpg" are appended in loadImages.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(AppUtils.serverUrl("http://wallpapers.example/idea/"));
            stringBuilder.append(this.str_name);
            stringBuilder.append("/1%20(");
            this.str_name = stringBuilder.toString();
        }
        // Both branches above lead here, so the grid always starts on the page 1..6.
        this.imageIndex1 = 1;
        this.imageIndex2 = 2;
        this.imageIndex3 = 3;
        this.imageIndex4 = 4;
        this.imageIndex5 = 5;
        this.imageIndex6 = 6;
        this.noMediaText = (TextView) findViewById(R.id.imgNoMedia);

        this.nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        this.previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        this.frameImage1 = (FrameLayout) findViewById(R.id.frmImage01);
        this.frameImage2 = (FrameLayout) findViewById(R.id.frmImage02);
        this.frameImage3 = (FrameLayout) findViewById(R.id.frmImage03);
        this.frameImage4 = (FrameLayout) findViewById(R.id.frmImage04);
        this.frameImage5 = (FrameLayout) findViewById(R.id.frmImage05);
        this.frameImage6 = (FrameLayout) findViewById(R.id.frmImage06);
        this.progressBar00 = (ProgressBar) findViewById(R.id.progressBar00);
        this.progressBar01 = (ProgressBar) findViewById(R.id.progressBar01);
        this.progressBar02 = (ProgressBar) findViewById(R.id.progressBar02);
        this.progressBar03 = (ProgressBar) findViewById(R.id.progressBar03);
        this.progressBar04 = (ProgressBar) findViewById(R.id.progressBar04);
        this.progressBar05 = (ProgressBar) findViewById(R.id.progressBar05);
        this.progressBar06 = (ProgressBar) findViewById(R.id.progressBar06);
        this.imageView1 = (ImageView) findViewById(R.id.image01);
        this.imageView2 = (ImageView) findViewById(R.id.image02);
        this.imageView3 = (ImageView) findViewById(R.id.image03);
        this.imageView4 = (ImageView) findViewById(R.id.image04);
        this.imageView5 = (ImageView) findViewById(R.id.image05);
        this.imageView6 = (ImageView) findViewById(R.id.image06);
        this.nextFrame.setOnClickListener(this);
        this.previousFrame.setOnClickListener(this);
        this.frameImage1.setOnClickListener(this);
        this.frameImage2.setOnClickListener(this);
        this.frameImage3.setOnClickListener(this);
        this.frameImage4.setOnClickListener(this);
        this.frameImage5.setOnClickListener(this);
        this.frameImage6.setOnClickListener(this);
        // Without a network the cells stay empty and only the alert is shown; the page buttons
        // call loadImages without checking the network again.
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            loadImages(this.imageIndex1, this.imageIndex2, this.imageIndex3, this.imageIndex4, this.imageIndex5, this.imageIndex6);
        } else {
            this.permissionDialog.showAlert(getActivityContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
        // progressBar00 is hidden in both cases.
        this.progressBar00.setVisibility(View.GONE);
        // Ads are set up only when a network is available.
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            initAdView(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

    /**
     * Replaces the base class version. It creates a fresh interstitial on each call, and the
     * callback shown calls show() on it when onAdLoaded() fires. The ad id passed is empty.
     */
    @Override
    public void showInterstitialSafely() {
        this.facebookInterstitialAd = new InterstitialAd(this, "");
        this.facebookInterstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // show() is called from onAdLoaded, so the ad appears only once it has loaded;
                // onError is empty, so a failed load shows nothing.
                ideaGrid.this.facebookInterstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });
        // The listener is attached before loadAd, so the onAdLoaded callback cannot be missed.
        this.facebookInterstitialAd.loadAd();
    }
}

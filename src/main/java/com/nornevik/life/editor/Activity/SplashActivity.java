/*
 * Serves as the app's home screen: it sizes and places the menu images as percentages of the
 * screen, loads a sideways-scrolling list of other apps from a remote JSON endpoint, and shows ads
 * at launch and on several clicks. A photo is chosen from the camera or the gallery. The result
 * comes back through onActivityResult into the shared imageFile field and is handed to Edit_photo,
 * and a successful edit finishes this screen. Every storage-dependent action first checks
 * hasStoragePermission and, when it is missing, requests it with a code that
 * onRequestPermissionsResult maps back to the same action. The loading view switched on before
 * leaving this screen is switched off in onActivityResult and onBackPressed.
 */
package com.nornevik.life.editor.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.nornevik.life.editor.R;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppCleaner;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppLinks;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.ExitTimer;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.UriUtils;
import com.nornevik.life.editor.Idea.IdeaItem;
import com.nornevik.life.editor.Idea.ideaGrid;
import com.nornevik.life.editor.adapter.MoreAppListAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on members of BaseAdActivity (handler, logTag, permissionDialog, toggleLoadingView,
 * hasStoragePermission, requestStoragePermission, showInterstitial, getActivityContext). Their
 * behaviour decides how permission prompts and ads look from here.
 */
public class SplashActivity extends BaseAdActivity implements View.OnClickListener {

    /**
     * bindViews gives this activity as click listener to menuButton, letsStartButton, startButton,
     * whatsDpButton, savedPhotoButton, ideasButton and savePhotoButton. moreAppButton,
     * rateUsButton and menuLogo get no listener there.
     */
    ImageView menuButton, startButton, whatsDpButton, savedPhotoButton, letsStartButton, ideasButton, savePhotoButton,
            moreAppButton, rateUsButton, menuLogo;
    /**
     * Recreated on every loadInterstitialAd call, so it refers only to the most recent request.
     */
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * Reassigned at launch by showInterstitialSafely and again on each ideas click, which first
     * destroys the one before. onDestroy destroys whichever instance is current.
     */
    public InterstitialAd facebookInterstitialAd;
    boolean cropPending = false;

    RecyclerView ideasRecycler;
    private NativeAdsManager nativeAdsManager;
    private NativeAdScrollView nativeAdScrollView;
    /**
     * Set to this activity at the start of onCreate, before loadNativeAds and
     * loadMoreApps, which both read it.
     */
    private Activity activity;
    /**
     * Filled by the loadMoreApps response and indexed by position in the item click handler, so
     * the adapter and that handler must share this same list.
     */
    private ArrayList<IdeaItem> ideaList;
    private TextView tvAdvertising;
    /**
     * Target of a camera capture or the path of a gallery pick. openSelectedImage reads it only
     * after the result arrives, so it has to hold its value between the launch and
     * onActivityResult.
     */
    File imageFile;
    private RequestQueue requestQueue;
    /**
     * Set by initImageLoader. checkDailyUpdate fetches its own instance instead of reading this
     * field.
     */
    ImageLoader imageLoader;

    /**
     * Posted from onActivityResult with a 2000 ms delay. The network check means nothing is shown
     * when the device is offline.
     */
    Runnable splashRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getActivityContext())) {
                showInterstitialIfNeeded();
            }
        }
    };

    /**
     * Raw pixel size of the default display, filled in layoutViews and used as the base for every
     * percentage there.
     */
    int screenWidth, screenHeight;

    /**
     * Records whether the launch came from a notification: 1 if the intent carries notify_open, 0
     * otherwise. With no extras at all neither value is written, so the stored flag keeps whatever
     * an earlier launch left.
     */
    private void handleNotificationIntent() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("notify_open")) {
                AppUtils.setIntPreference(getActivityContext(), "notification_open", 1);
            } else {
                AppUtils.setIntPreference(getActivityContext(), "notification_open", 0);
            }
        }
    }


    /**
     * Must run after setContentView, since every findViewById here searches the splash layout.
     * layoutViews then dereferences these fields, so it must come after this method.
     */
    private void bindViews() {
        menuButton = (ImageView) findViewById(R.id.imgMenu);
        menuButton.setOnClickListener(this);

        letsStartButton = (ImageView) findViewById(R.id.img_lets_start);
        letsStartButton.setOnClickListener(this);

        startButton = (ImageView) findViewById(R.id.imgStart);
        startButton.setOnClickListener(this);

        whatsDpButton = (ImageView) findViewById(R.id.imgWhatsDp);
        whatsDpButton.setOnClickListener(this);

        savedPhotoButton = (ImageView) findViewById(R.id.imgSavedPhoto);
        savedPhotoButton.setOnClickListener(this);


        ideasButton = (ImageView) findViewById(R.id.img_ideas);
        ideasButton.setOnClickListener(this);

        savePhotoButton = (ImageView) findViewById(R.id.img_save_photo);
        savePhotoButton.setOnClickListener(this);

        // moreAppButton and rateUsButton get no listener here; layoutViews only sizes and places
        // them.
        moreAppButton = (ImageView) findViewById(R.id.img_more_app);

        rateUsButton = (ImageView) findViewById(R.id.img_rate_us);

        menuLogo = (ImageView) findViewById(R.id.menu_logo);


    }

    /**
     * Sizes and places images as percentages of the screen, using integer division so every result
     * rounds down. For a 1080 x 1920 display, menuLogo becomes 216 x 384 and sits at x = y = 324,
     * because both of its offsets are taken from the width.
     */
    private void layoutViews() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        RelativeLayout.LayoutParams paramsMenuLogo = new RelativeLayout.LayoutParams((screenWidth*20)/100, (screenHeight*20)/100);
        menuLogo.setLayoutParams(paramsMenuLogo);
        menuLogo.setX(((screenWidth*30)/100));
        menuLogo.setY(((screenWidth*30)/100));

        RelativeLayout.LayoutParams paramsCoins = new RelativeLayout.LayoutParams((screenWidth*20)/100, (screenHeight*20)/100);
        // One LayoutParams object is shared by letsStartButton and ideasButton below. On a 1080 x
        // 1920 screen both get 108 x 134 (1920 * 7 / 100 = 134.4, truncated), and changing this
        // size changes both.
        RelativeLayout.LayoutParams paramsStartPhoto = new RelativeLayout.LayoutParams((screenWidth*10)/100, (screenHeight*7)/100);
        RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams((screenWidth*12)/100, (screenHeight*6)/100);
        RelativeLayout.LayoutParams paramsIdea = new RelativeLayout.LayoutParams((screenWidth*12)/100, (screenHeight*8)/100);
        RelativeLayout.LayoutParams paramsEdit = new RelativeLayout.LayoutParams((screenWidth*12)/100, (screenHeight*7)/100);

        letsStartButton.setLayoutParams(paramsStartPhoto);
        ideasButton.setLayoutParams(paramsStartPhoto);
        savePhotoButton.setLayoutParams(paramsIcon);
        moreAppButton.setLayoutParams(paramsEdit);
        rateUsButton.setLayoutParams(paramsIdea);

        // Every Y offset here is a fraction of the width, not the height, so vertical positions
        // scale with width. On a 1080-wide screen rateUsButton lands at x 302 and y 1155.
        rateUsButton.setX(((screenWidth*28)/100));
        rateUsButton.setY(((screenWidth*107)/100));

        savePhotoButton.setX(((screenWidth*18)/100));
        savePhotoButton.setY(((screenWidth*78)/100));
        ideasButton.setX(((screenWidth*71)/100));
        ideasButton.setY(((screenWidth*77)/100));
        letsStartButton.setX(((screenWidth*45)/100));
        letsStartButton.setY(((screenWidth*57)/100));
        moreAppButton.setX(((screenWidth*60)/100));
        moreAppButton.setY(((screenWidth*108)/100));
    }

    /**
     * Opens a chooser with the app's Play Store web link as plain text. Unlike launchMarket it has
     * no catch, so a failing startActivity propagates to the popup menu handler.
     */
    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        String shareText = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    private void launchMarket() {
        System.out.println("launchMarket........................." + getPackageName());
        // The market scheme needs a store app to resolve. Without one, startActivity throws
        // ActivityNotFoundException, which becomes a long toast instead of a crash.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any exception from ImageLoader.getInstance() is only logged, leaving imageLoader unset.
     */
    private void initImageLoader() {

        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Builds a full-screen dialog with a transparent background; if the dialog has no window,
     * nothing is shown. Each of the four rows passes its own url_path value (love, English, hug or
     * Hindi) to ideaGrid under REQUEST_IDEAS. Only the love and English rows also call
     * loadInterstitialAd first.
     */
    private void showIdeasDialog() {

        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getActivityContext()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            LayoutInflater inflater = getLayoutInflater();
            View v = inflater.inflate(R.layout.dialog_idea, null);
            ImageView closeDialog = (ImageView) v.findViewById(R.id.iv_close_dialog);
            LinearLayout llLove = (LinearLayout) v.findViewById(R.id.ll_love);
            LinearLayout llEnglish = (LinearLayout) v.findViewById(R.id.ll_english);
            LinearLayout llHug = (LinearLayout) v.findViewById(R.id.ll_hug);
            LinearLayout llHindi = (LinearLayout) v.findViewById(R.id.ll_hindi);

            dialog.setContentView(v);
            dialog.show();

            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            llLove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    loadInterstitialAd();
                    dialog.dismiss();
                    // Permission is checked again here because it can change after
                    // openIdeaDialog's check. A request from here returns through REQUEST_IDEAS to
                    // openIdeaDialog, which reopens this dialog rather than the chosen category.
                    if (!hasStoragePermission()) {
                        requestStoragePermission(Constants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intent = new Intent(getActivityContext(), ideaGrid.class);
                            intent.putExtra("url_path", "love");
                            startActivityForResult(intent, Constants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            });

            llEnglish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadInterstitialAd();
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(Constants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intent = new Intent(getActivityContext(), ideaGrid.class);
                            intent.putExtra("url_path", "English");
                            startActivityForResult(intent, Constants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            });
            llHug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(Constants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intent = new Intent(getActivityContext(), ideaGrid.class);
                            intent.putExtra("url_path", "hug");
                            startActivityForResult(intent, Constants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            });
            llHindi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(Constants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intent = new Intent(getActivityContext(), ideaGrid.class);
                            intent.putExtra("url_path", "Hindi");
                            startActivityForResult(intent, Constants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }

                }
            });


        }
    }

    /**
     * Posts to the remote list endpoint and, on success, turns each entry of the FontView array
     * into an IdeaItem built from name, logo, package and image before showing the list. ideaList
     * is recreated at the start, so a repeated call starts from an empty list instead of
     * appending.
     */
    private void loadMoreApps() {
        ideaList = new ArrayList<>();
      StringRequest moreAppsRequest = new StringRequest(Request.Method.POST,
                AppUtils.serverUrl("https://apps.example/moreapps/apps.php"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            System.out.println("response -->  "+response);
                            JSONObject jsonObj = new JSONObject(response);

                            // optJSONArray returns null when FontView is missing or is not an
                            // array. length() then throws, the catch below only prints the
                            // message, and showIdeaList is never reached.
                            JSONArray jsonArray = jsonObj.optJSONArray("FontView");
                            System.out.println("jsonArray -->  "+jsonArray);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject appJson = jsonArray.getJSONObject(i);
                                ideaList.add(new IdeaItem(appJson.optString("name"),
                                        appJson.optString("logo"),
                                        appJson.optString("package"),
                                        appJson.optString("image")));
                            }
                            showIdeaList();
                        }
                        catch (Exception e) {
                            System.out.println("response --> "+e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only printed, and the recycler is left without an adapter.
                System.out.println("response --> "+error.getMessage());
            }
        }) {
        };

        moreAppsRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,1.0f));

        requestQueue = Volley.newRequestQueue(activity);
        requestQueue.add(moreAppsRequest);
    }


    /**
     * Runs on each successful response. It makes tvAdvertising visible and gives the recycler a
     * fresh adapter over ideaList.
     */
    private void showIdeaList() {
        tvAdvertising.setVisibility(View.VISIBLE);
        MoreAppListAdapter mAdapter = new MoreAppListAdapter(activity, ideaList);
        ideasRecycler.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new MoreAppListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes ideaList directly, so this relies on the adapter having been
                // built over this same list.
                String ApppackageName = ideaList.get(position).getPackageName();
                Intent viewIntent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + ApppackageName));
                // Opens the https store page rather than the market scheme, so a browser can
                // handle it when no store app exists. There is no catch around this call.
                startActivity(viewIntent);

            }
        });
    }



    /**
     * Shows the menu_more popup anchored to menuButton, whichever view v was clicked. Share and
     * rate call the local helpers. The more item turns on the loading view before opening the
     * more-apps link, and it stays on until onActivityResult or onBackPressed calls
     * toggleLoadingView(false). Every item is reported as handled by returning true.
     */
    private void showMoreMenu(View v) {
        PopupMenu popup = new PopupMenu(this, menuButton);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.menu_more, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.m_share:
                        shareApp();
                        break;
                    case R.id.m_rate:
                        launchMarket();
                        break;
                    case R.id.m_more:
                        try {
                            toggleLoadingView(true);
                            AppLinks.openMoreApps(getActivityContext());
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                        break;
                }
                return true;
            }
        });
        popup.show();
    }


    /**
     * Only a non-empty path reaches Edit_photo, under request code 9824. onActivityResult finishes
     * this activity when that editor returns RESULT_OK and shows an interstitial otherwise. A null
     * or empty path shows the missing-picture message instead.
     */
    private void openPhotoEditor(String cropImagePath) {
        if (cropImagePath != null && cropImagePath.length() != 0) {
            LogUtils.debug(logTag, "cropp_path::" + cropImagePath);
            cropPending = true;
            Intent intent = new Intent(getActivityContext(), Edit_photo.class);
            intent.putExtra("image_uri", cropImagePath);
            startActivityForResult(intent, 9824);
        } else {
            permissionDialog.showMessage(getActivityContext(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }


    /**
     * Entry point of the ideas flow. Without storage permission it asks with REQUEST_IDEAS, and
     * onRequestPermissionsResult calls back into this method once the permission is granted.
     */
    public void openIdeaDialog() {
        if (!hasStoragePermission()) {
            requestStoragePermission(Constants.REQUEST_IDEAS);
        } else {
            try {
                showIdeasDialog();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Builds a new instance on every call and starts loading it with a fresh request. The
     * listener's onAdLoaded callback calls show() on that same object, so that step happens only
     * from inside the callback.
     */
    public void loadInterstitialAd() {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobInterstitial.loadAd(adRequest);
        adMobInterstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                adMobInterstitial.show();
            }
        });
    }


    /**
     * Turns on the loading view, creates the target file through AppUtils.createImageFile, and
     * starts the capture under request 191. From API 24 the platform refuses file URIs handed to
     * other apps, so the output goes through FileProvider under the authority package name plus
     * ".provider", which must match the provider declared in the manifest. Any exception,
     * including one from creating the file, is logged and turns the loading view off again.
     */
    public void captureFromCamera() {

        try {
            toggleLoadingView(true);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            cameraIntent.putExtra("android.intent.extra.finishOnCompletion", true);
            imageFile = AppUtils.createImageFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LogUtils.debug(logTag, "SDK >= N 24");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", imageFile));
            } else {
                LogUtils.debug(logTag, "SDK: " + Build.VERSION.SDK_INT);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            }
            startActivityForResult(cameraIntent, 191);
        } catch (Exception e) {
            LogUtils.logException(e);
            toggleLoadingView(false);
        }
    }

    /**
     * Asks any app that handles GET_CONTENT for an image, under request 292. The returned Uri is
     * resolved to a file path in onActivityResult.
     */
    public void pickFromGallery() {
        try {
            toggleLoadingView(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception e) {
            LogUtils.logException(e);
            toggleLoadingView(false);
        }
    }


    /**
     * Reads imageFile as the camera or gallery result left it. A null or missing file shows the
     * missing-picture message rather than opening the editor.
     */
    public void openSelectedImage() {

        if (imageFile != null && imageFile.exists()) {
            String filePath = imageFile.getAbsolutePath();
            LogUtils.debug(logTag, "file_path::" + filePath);
            openPhotoEditor(filePath);
        } else {
            permissionDialog.showMessage(getActivityContext(), getString(R.string.Picture_not_exist_in_memory_card));
        }

    }

    /**
     * Sets up nativeAdsManager, not an interstitial. When its onAdsLoaded callback fires, a new
     * nativeAdScrollView with option HEIGHT_120 replaces every child of the native_ad container.
     * The error callback is empty, so on failure the container keeps its layout content.
     */
    public void loadNativeAds() {
        nativeAdsManager = new NativeAdsManager(activity, "", 5);
        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {

                nativeAdScrollView = new NativeAdScrollView(activity, nativeAdsManager, NativeAdView.Type.HEIGHT_120);
                LinearLayout nativeAdLayout = (LinearLayout) findViewById(R.id.native_ad);
                nativeAdLayout.removeAllViews();
                nativeAdLayout.addView(nativeAdScrollView);
            }

            @Override
            public void onAdError(com.facebook.ads.AdError adError) {
            }

        });
        nativeAdsManager.loadAds(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
    }


    /**
     * Uses the same full-screen transparent dialog as the ideas flow, offering camera and gallery
     * with the app's title and text typefaces. Each option dismisses the dialog before acting. The
     * camera option first checks AppUtils.hasCamera and shows camera_not_found when that returns
     * false.
     */
    public void showPickPhotoDialog() {
        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getActivityContext()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            LayoutInflater inflater = getLayoutInflater();
            View v = inflater.inflate(R.layout.dialog_pick_photo, null);

            TextView tvTitle = (TextView) v.findViewById(R.id.tvTitleText);
            tvTitle.setTypeface(AppUtils.getTitleTypeface(getActivityContext()));
            ImageView closeDialog = (ImageView) v.findViewById(R.id.iv_close_dialog);
            LinearLayout cameraLayout = (LinearLayout) v.findViewById(R.id.ll_select_from_camera);
            LinearLayout galleryLayout = (LinearLayout) v.findViewById(R.id.ll_select_from_gallery);


            TextView tvCamera = (TextView) v.findViewById(R.id.tvcamera);
            tvCamera.setTypeface(AppUtils.getTextTypeface(getActivityContext()));
            TextView tvgallery = (TextView) v.findViewById(R.id.tvgallery);
            tvgallery.setTypeface(AppUtils.getTextTypeface(getActivityContext()));

            dialog.setContentView(v);
            dialog.show();

            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            galleryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    openGallery();
                }
            });

            cameraLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!AppUtils.hasCamera(getActivityContext())) {
                        permissionDialog.showMessage(getActivityContext(), getString(R.string.camera_not_found));
                    } else {
                        openCamera();
                    }
                }
            });
        }
    }

    /**
     * Clears the ImageLoader memory and disk caches when more than seven days have passed since
     * the stored last_user_update: a difference of 7 does nothing, while 8 clears them. Both dates
     * are kept as dd-MM-yyyy and converted to yyyy-MM-dd before daysBetween compares them.
     */
    public void checkDailyUpdate() {

        String last_update = AppUtils.getStringPref(getApplicationContext(), "last_user_update", "01-01-2016");
        String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        int day_different = AppUtils.daysBetween(AppUtils.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"),
                AppUtils.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));

        LogUtils.debug(logTag, "last_update:" + last_update);
        LogUtils.debug(logTag, "current_update:" + current_update);
        LogUtils.debug(logTag, "day_different:" + day_different);
        if (day_different > 7) {
            try {
                ImageLoader manager = ImageLoader.getInstance();
                if (manager != null) {
                    manager.clearMemoryCache();
                    manager.clearDiskCache();
                    // The stamp moves forward only after both calls return. A null manager or
                    // an exception leaves the old date, so the next launch tries again.
                    AppUtils.savePreference(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        toggleLoadingView(false);
        try {
            // 9824 is the code used by openPhotoEditor: a successful edit closes this home screen,
            // and any other result shows an interstitial.
            if (requestCode == 9824) {
                if (resultCode == RESULT_OK) {
                    getActivityContext().finish();
                } else {
                    showInterstitial();
                }

            } else if (requestCode == AppLinks.REQUEST_CODE) {
                // Removing before posting leaves at most one pending splashRunnable, which runs
                // 2000 ms later.
                handler.removeCallbacks(splashRunnable);
                handler.postDelayed(splashRunnable, 2000L);

            } else if (requestCode == 191) {

                if (resultCode == RESULT_OK) {
                    // The file created in captureFromCamera is used when it exists; only when it
                    // is null or missing is the returned Uri resolved to a path. A null or empty
                    // resolved path leaves imageFile as it was, and openSelectedImage then reports
                    // the missing picture.
                    if (imageFile == null || !imageFile.exists()) {
                        if (data != null && data.getData() != null) {
                            Uri imageUri = data.getData();
                            LogUtils.debug(logTag, "fileUri Temp : " + imageUri.getPath());
                            String imagePath = UriUtils.getPath(getActivityContext(), imageUri);
                            if (imagePath != null && imagePath.length() != 0) {
                                imageFile = new File(imagePath);
                                LogUtils.debug(logTag, "fileUri : " + imageFile.getAbsolutePath());
                            }
                        }
                    }
                    openSelectedImage();
                }
            } else if (requestCode == 292) {
                // A pick that resolves to a non-empty path replaces imageFile. Otherwise imageFile
                // is left null, and openSelectedImage reports the missing picture.
                if (resultCode == RESULT_OK) {
                    imageFile = null;
                    if (data != null && data.getData() != null) {
                        Uri imageUri = data.getData();
                        LogUtils.debug(logTag, "tmp_fileUri : " + imageUri.getPath());
                        String selectedImagePath = UriUtils.getPath(getActivityContext(), imageUri);
                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            LogUtils.debug(logTag, "selectedImagePath : " + selectedImagePath);
                            imageFile = new File(selectedImagePath);
                            LogUtils.debug(logTag, "fileUri : " + imageFile.getAbsolutePath());
                        }
                    }
                    openSelectedImage();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    @Override
    public void onBackPressed() {
        toggleLoadingView(false);
        if (ExitTimer.isRunning()) {
            if (AppUtils.isNetworkAvailable(this)) {
                Intent intent = new Intent(SplashActivity.this, ExitMoreApp.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        } else {
            ExitTimer.start(3000L);
            if (AppUtils.isNetworkAvailable(this)) {
                Intent intent = new Intent(SplashActivity.this, ExitMoreApp.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }

        }
    }

    @Override
    public void onClick(View v) {

        try {
            AppUtils.setIntPreference(getActivityContext(), "Common_Counter", 0);
            AppUtils.savePreferences(getActivityContext());
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        switch (v.getId()) {

            case R.id.imgMenu:

                showMoreMenu(v);
                break;
            // imgStart and img_lets_start share one case, so both open the pick-photo dialog.
            case R.id.imgStart:
            case R.id.img_lets_start:

                showPickPhotoDialog();

                break;
            // imgWhatsDp has no body and falls through, so it behaves exactly like img_ideas.
            case R.id.imgWhatsDp:

            case R.id.img_ideas:
                // A new facebookInterstitialAd replaces the one created at launch. onAdLoaded
                // calls show(), while openIdeaDialog runs from onError and from
                // onInterstitialDismissed. The ideas dialog therefore opens only after one of those
                // two fires.
                if (facebookInterstitialAd != null) {
                    facebookInterstitialAd.destroy();
                }
                facebookInterstitialAd = new InterstitialAd(this, "");
                facebookInterstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                        facebookInterstitialAd.show();
                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                        openIdeaDialog();
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                        openIdeaDialog();

                    }
                });
                facebookInterstitialAd.loadAd();
                break;
            // Falls through: imgSavedPhoto and img_save_photo both open My Works.
            case R.id.imgSavedPhoto:

            case R.id.img_save_photo:
                openMyWorks();

                break;
        }
    }

    /**
     * Shares its shape with the two handlers below: offline it shows connection_not_available, and
     * online it turns on the loading view and hands off to AppLinks. Exceptions are logged.
     */
    public void onClickMoreApps(View v) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                AppUtils.showToast(getActivityContext(), getString(R.string.connection_not_available));
            } else {
                toggleLoadingView(true);
                AppLinks.openMoreApps(getActivityContext());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void onClickRateUs(View v) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                AppUtils.showToast(getActivityContext(), getString(R.string.connection_not_available));
            } else {
                // app_open_count is set to -1 before the rating link opens.
                AppUtils.setIntPreference(getActivityContext(), "app_open_count", -1);
                toggleLoadingView(true);
                AppLinks.rateApp(getActivityContext());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void onClickShareApp(View v) {

        try {
            if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                AppUtils.showToast(getActivityContext(), getString(R.string.connection_not_available));
            } else {
                toggleLoadingView(true);
                AppLinks.shareApp(getActivityContext());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("image_file") != null) {
            imageFile = new File(savedInstanceState.getString("image_file"));
        }

        setContentView(R.layout.activity_spalsh);
        activity = this;
        loadNativeAds();

        // Requests the launch interstitial before the rest of setup runs; its callbacks arrive
        // later.
        showInterstitialSafely();
        handleNotificationIntent();

        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Stored as text in the form " (1080 X 1920 Dpi-480)".
            String screenSize = " (" + dm.widthPixels + " X " + dm.heightPixels + " Dpi-" + dm.densityDpi + ")";
            AppUtils.savePreference(getActivityContext(), "screen_information", screenSize);
            String lastUserAdUpdateDate = AppUtils.getStringPref(getActivityContext(), "last_user_ad_update_date", "");
            // Written only when nothing is stored, so the value stays at the date of the first
            // launch.
            if (lastUserAdUpdateDate.length() == 0) {
                AppUtils.savePreference(getApplicationContext(), "last_user_ad_update_date",
                        AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        initImageLoader();
        bindViews();
        layoutViews();
        // Clears the pending-permission flag only when permission is already granted; otherwise
        // the flag is left unchanged.
        if (hasStoragePermission()) {
            AppUtils.setPermissionPending(getActivityContext(), false);
        }
        checkDailyUpdate();
        AppUtils.setBooleanPref(getActivityContext(), "show_progress", true);
        AppUtils.setIntPreference(getActivityContext(), "direct_position", 5);

        ideasRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        tvAdvertising = (TextView) findViewById(R.id.tvAdvertising);
        tvAdvertising.setOnClickListener(this);


        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(SplashActivity.this);
        // Horizontal orientation makes the recycler a single row that scrolls sideways.
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ideasRecycler.setLayoutManager(horizontalLayoutManager);
        ideasRecycler.setItemAnimator(new DefaultItemAnimator());

        // Offline, the list is never requested and tvAdvertising is hidden. Online, tvAdvertising
        // is shown at once, before any response arrives.
        if (AppUtils.isNetworkAvailable(activity)) {
            loadMoreApps();
            tvAdvertising.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
            tvAdvertising.setVisibility(View.GONE);
        }

    }



    @Override
    public void onDestroy() {

        try {
            AppCleaner.clean(getActivityContext());
            handler.removeCallbacks(splashRunnable);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        if(facebookInterstitialAd!=null) {
            facebookInterstitialAd.destroy();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Keeps the capture target, so a result that arrives after the activity was recreated still
     * finds the photo.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageFile != null) {
            outState.putString("image_file", imageFile.getAbsolutePath());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Constants.REQUEST_MY_WORKS) {
            if (hasStoragePermission()) {
                openMyWorks();
            }
        } else if (requestCode == Constants.REQUEST_GALLERY) {
            if (hasStoragePermission()) {
                openGallery();
            }
        } else if (requestCode == Constants.REQUEST_CAMERA) {
            if (hasStoragePermission()) {
                openCamera();
            }
        } else if (requestCode == Constants.REQUEST_IDEAS) {
            if (hasStoragePermission()) {
                openIdeaDialog();
            }
        }
    }

    @Override
    public void showInterstitialSafely() {

        facebookInterstitialAd = new InterstitialAd(this, "");
        facebookInterstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                facebookInterstitialAd.show();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

            }
        });
        facebookInterstitialAd.loadAd();
    }

    /**
     * Storage permission is required before capture. Without it, the permission is requested with
     * REQUEST_CAMERA, which returns here once granted.
     */
    public void openCamera() {
        if (!hasStoragePermission()) {
            requestStoragePermission(Constants.REQUEST_CAMERA);
        } else {
            try {
                captureFromCamera();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Same gate for the gallery, returning here through REQUEST_GALLERY.
     */
    public void openGallery() {
        if (!hasStoragePermission()) {
            requestStoragePermission(Constants.REQUEST_GALLERY);
        } else {
            try {
                pickFromGallery();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Same gate, returning through REQUEST_MY_WORKS, which is also the request code used to start
     * MyWorksActivity.
     */
    public void openMyWorks() {
        if (!hasStoragePermission()) {
            requestStoragePermission(Constants.REQUEST_MY_WORKS);
        } else {
            try {
                Intent intent = new Intent(getActivityContext(), MyWorksActivity.class);
                startActivityForResult(intent, Constants.REQUEST_MY_WORKS);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }


}

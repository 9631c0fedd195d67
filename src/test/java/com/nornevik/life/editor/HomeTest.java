/*
 * Exercises the home and exit screens under Robolectric. LocalServer starts before each test and
 * answers the "more apps" list requests; two tests instead aim server.url at a bare loopback
 * server. home() launches SplashActivity with the package launch intent. The helpers read started
 * intents from the activity's shadow, feed permission grants back as a request-permissions result,
 * and check the loader dialog. Preferences written at launch (screen info, dates, counters) and
 * ImageLoader's memory and disk caches are read back directly to check the weekly clean.
 */
package com.nornevik.life.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nornevik.life.editor.Activity.Edit_photo;
import com.nornevik.life.editor.Activity.ExitMoreApp;
import com.nornevik.life.editor.Activity.MyApplication;
import com.nornevik.life.editor.Activity.MyWorksActivity;
import com.nornevik.life.editor.Activity.SplashActivity;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.nornevik.life.editor.Idea.ideaGrid;
import com.nornevik.life.editor.server.LocalServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The home screen (SplashActivity) and the exit screen (ExitMoreApp), with the local server
 * standing in for the remote "more apps" lists.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Prefix of every store link; a link is checked as STORE plus the app's package name.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    /**
     * Both storage permissions, revoked together after each simulated grant.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        // The server is stopped in stopServer after every test, whatever its outcome.
        server = TestSupport.startServer();
        TestSupport.putPublicFoldersOnExternalStorage();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void startStoresValuesCleansWeeklyAndShowsMoreApps() throws Exception {
        // An entry is placed in each ImageLoader cache before launch; since last_user_update is
        // unset, launch must clear both.
        Bitmap cached = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ImageLoader.getInstance().getMemoryCache().put("old", cached);
        assertTrue(ImageLoader.getInstance().getDiskCache().save("http://old", cached));
        SplashActivity home = home();

        DisplayMetrics dm = home.getResources().getDisplayMetrics();
        // The screen_information format, e.g. a 320x470 screen at 160 dpi gives " (320 X 470
        // Dpi-160)".
        assertEquals(" (" + dm.widthPixels + " X " + dm.heightPixels + " Dpi-" + dm.densityDpi + ")",
                AppUtils.getStringPref(app, "screen_information", null));
        assertEquals(today(0), AppUtils.getStringPref(app, "last_user_ad_update_date", null));
        assertTrue(AppUtils.getBooleanPref(app, "show_progress", false));
        assertEquals(5, AppUtils.getIntPref(app, "direct_position", 0));
        int width = home.getWindowManager().getDefaultDisplay().getWidth();
        View logo = home.findViewById(R.id.menu_logo);
        // Layout in percentages of display width, with integer division: a width of 320 gives a
        // logo 64 wide at x 96, and the more-apps button at y 345.
        assertEquals(width * 20 / 100, logo.getLayoutParams().width);
        assertEquals(width * 30 / 100, (int) logo.getX());
        assertEquals(width * 108 / 100, (int) home.findViewById(R.id.img_more_app).getY());
        // last_user_update was never set ("01-01-2016"): the caches are cleared and the stamp moves.
        assertEquals(today(0), AppUtils.getStringPref(app, "last_user_update", null));
        assertNull(ImageLoader.getInstance().getMemoryCache().get("old"));
        assertFalse(ImageLoader.getInstance().getDiskCache().get("http://old").exists());

        assertEquals(View.VISIBLE, home.findViewById(R.id.tvAdvertising).getVisibility());
        RecyclerView row = home.findViewById(R.id.recyclerView);
        // Waits up to 10000 for the server's list to bind; it must hold four apps, the first
        // titled Anime Face Maker.
        assertTrue(TestSupport.idleUntil(() -> row.getChildCount() > 0, 10000));
        assertEquals(4, row.getAdapter().getItemCount());
        assertEquals("Anime Face Maker", ((TextView) row.getChildAt(0).findViewById(R.id.title)).getText().toString());
        row.getChildAt(0).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Tapping an app opens its store page with ACTION_VIEW.
        assertEquals(STORE + "com.example.animefacemaker", store.getDataString());
    }

    @Test
    public void weeklyCleanWaitsMoreThanSevenDays() {
        Bitmap cached = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ImageLoader.getInstance().getMemoryCache().put("recent", cached);
        // Exactly seven days back is not enough: the stamp must keep its value and the cache entry
        // must survive.
        AppUtils.savePreference(app, "last_user_update", today(-7));
        home();
        assertEquals(today(-7), AppUtils.getStringPref(app, "last_user_update", null));
        assertNotNull(ImageLoader.getInstance().getMemoryCache().get("recent"));
    }

    @Test
    public void galleryPickOpensEditor() throws Exception {
        TestSupport.grantStorage();
        File picture = picture("picked.jpg");
        // The provider registered under the media authority is set to resolve the picked uri to
        // picture.
        TestSupport.MediaStoreProvider.picture = picture;
        Robolectric.setupContentProvider(TestSupport.MediaStoreProvider.class, "media");
        SplashActivity home = home();
        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(292, pick.requestCode);

        // The gallery returns media id 7, and the editor must receive picture's absolute path as
        // image_uri.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEditorOpened(home, picture.getAbsolutePath());

        // a later pick that resolves to no file does not open the earlier picture again
        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_gallery).performClick();
        pick = shadowOf(home).getNextStartedActivityForResult();
        // No provider is registered for this authority, so the pick resolves to no file: a message
        // dialog shows and the editor is not started again.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.cloud/photo/1")));
        assertEquals(app.getString(R.string.Picture_not_exist_in_memory_card), TestSupport.latestDialogMessage());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    @Config(shadows = TestSupport.MediaScannerShadow.class)
    public void refreshGalleryKeepsTheScannedPicture() throws Exception {
        File picture = picture("saved.jpg");
        TestSupport.MediaStoreProvider.picture = picture;
        Robolectric.setupContentProvider(TestSupport.MediaStoreProvider.class, "media");
        ((MyApplication) app).refreshGallery(picture);
        TestSupport.answerScans(picture.getAbsolutePath(), Uri.parse("content://media/external/images/media/9"));
        assertTrue(picture.exists());
    }

    @Test
    public void cameraCaptureOpensEditor() throws Exception {
        TestSupport.grantStorage();
        // The camera feature is switched on so the camera row launches a capture rather than the
        // not-found dialog.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        controller.get().findViewById(R.id.img_lets_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(191, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture writes to a content uri under the app's .provider authority.
        assertEquals("com.nornevik.life.editor.provider", output.getAuthority());

        // The JPEG's bytes are written through the content resolver into the output uri.
        byte[] photo = Files.readAllBytes(picture("shot.jpg").toPath());
        try (OutputStream os = app.getContentResolver().openOutputStream(output)) {
            os.write(photo);
        }
        // Android recreates the home screen while the camera is in front
        SplashActivity home = controller.recreate().get();
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        String path = assertEditorOpened(home, null);
        assertArrayEquals(photo, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void eachStorageActionAsksThenCarriesOn() throws Exception {
        // Storage is not granted at start, so every action first requests permission with its own
        // code; grantAfterRequest grants it and revokes it again before the next action.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        SplashActivity home = home();
        ShadowActivity shadow = shadowOf(home);

        home.findViewById(R.id.img_save_photo).performClick();
        grantAfterRequest(home, Constants.REQUEST_MY_WORKS);
        assertEquals(MyWorksActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_gallery).performClick();
        grantAfterRequest(home, Constants.REQUEST_GALLERY);
        assertEquals(Intent.ACTION_GET_CONTENT, shadow.getNextStartedActivity().getAction());

        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_camera).performClick();
        grantAfterRequest(home, Constants.REQUEST_CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadow.getNextStartedActivity().getAction());

        home.findViewById(R.id.img_ideas).performClick();
        // The ideas request is not checked on click but polled for up to 2000.
        assertTrue(TestSupport.idleUntil(() -> shadow.getLastRequestedPermission().requestCode == Constants.REQUEST_IDEAS, 2000));
        grantAfterRequest(home, Constants.REQUEST_IDEAS);
        // After the grant the ideas dialog, with its ll_hug row, must be showing.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ll_hug));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ideasRowsOpenTheirCategory() throws Exception {
        TestSupport.grantStorage();
        SplashActivity home = home();
        // Parallel arrays: row i must start ideaGrid with url_path paths[i], e.g. ll_english gives
        // "English".
        int[] rows = {R.id.ll_love, R.id.ll_english, R.id.ll_hug, R.id.ll_hindi};
        String[] paths = {"love", "English", "hug", "Hindi"};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(R.id.img_ideas).performClick();
            // The interstitial stand-in's posted failure opens the dialog.
            assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing(), 2000));
            Dialog ideas = ShadowDialog.getLatestDialog();
            ideas.findViewById(rows[i]).performClick();
            // Picking a row dismisses the dialog before ideaGrid is started for result with
            // REQUEST_IDEAS.
            assertFalse(ideas.isShowing());
            ShadowActivity.IntentForResult grid = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(ideaGrid.class.getName(), grid.intent.getComponent().getClassName());
            assertEquals(paths[i], grid.intent.getStringExtra("url_path"));
            assertEquals(Constants.REQUEST_IDEAS, grid.requestCode);
        }
    }

    @Test
    public void myWorksOpens() {
        TestSupport.grantStorage();
        SplashActivity home = home();
        // With storage granted, imgSavedPhoto starts MyWorksActivity for result directly, with no
        // permission request.
        home.findViewById(R.id.imgSavedPhoto).performClick();
        ShadowActivity.IntentForResult works = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MyWorksActivity.class.getName(), works.intent.getComponent().getClassName());
        assertEquals(Constants.REQUEST_MY_WORKS, works.requestCode);
    }

    @Test
    public void menuSharesRatesAndOpensMoreApps() {
        SplashActivity home = home();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.imgMenu).performClick();
        // Menu positions: 0 shares via a chooser, 1 rates through a market: link, and 2 opens the
        // developer page with the loader showing.
        pickMenuItem(0);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Gacha Photo Editor", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the app's own store link.
        assertEquals(STORE + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        home.findViewById(R.id.imgMenu).performClick();
        pickMenuItem(1);
        assertEquals("market://details?id=" + app.getPackageName(), shadow.getNextStartedActivity().getDataString());

        home.findViewById(R.id.imgMenu).performClick();
        pickMenuItem(2);
        assertReturnClearsLoader(home, "https://play.google.com/store/apps/developer?id=Nornevik");
    }

    @Test
    public void moreAppsAndRateUsButtons() {
        SplashActivity home = home();
        home.findViewById(R.id.img_more_app).performClick();
        assertReturnClearsLoader(home, "https://play.google.com/store/apps/developer?id=Nornevik");

        home.findViewById(R.id.img_rate_us).performClick();
        // Rate us sets app_open_count to -1 before its link is started.
        assertEquals(-1, AppUtils.getIntPref(app, "app_open_count", 0));
        assertReturnClearsLoader(home, "market://details?id=" + app.getPackageName());
    }

    @Test
    public void backOpensExitScreen() {
        SplashActivity home = home();
        home.onBackPressed();
        // Back starts ExitMoreApp and finishes home.
        assertEquals(ExitMoreApp.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitScreenListsAppsInThreeColumns() throws Exception {
        ExitMoreApp exit = exitScreen();
        RecyclerView grid = exit.findViewById(R.id.recyclerView);
        // The exit grid lays out three columns.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(TestSupport.idleUntil(() -> grid.getChildCount() > 0, 10000));
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("Anime Face Maker", ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Cell 2, the third app, must open com.example.stickerstudio's store page.
        grid.getChildAt(2).performClick();
        Intent store = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "com.example.stickerstudio", store.getDataString());
    }

    @Test
    public void exitScreenYesLeavesNoGoesHome() {
        ExitMoreApp exit = exitScreen();
        // Back on the exit screen is ignored; No starts SplashActivity without finishing, and only
        // Yes finishes.
        exit.onBackPressed();
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.tvNo).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.tvYes).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void offlineShowsToastsAndRequestsNothing() throws Exception {
        List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        // The bare server records every request, so any list fetch made while offline would show
        // up in requests.
        HttpServer bare = bareServer(requests);
        System.setProperty("server.url", "http://127.0.0.1:" + bare.getAddress().getPort());
        try {
            // A null active network is how offline is set up here.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            SplashActivity home = home();
            assertEquals("Please cheked your internet connection!!", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, home.findViewById(R.id.tvAdvertising).getVisibility());
            String offline = app.getString(R.string.connection_not_available);
            home.findViewById(R.id.img_more_app).performClick();
            assertEquals(offline, ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            home.findViewById(R.id.img_rate_us).performClick();
            assertEquals(offline, ShadowToast.getTextOfLatestToast());
            // Offline, neither more apps nor rate us starts anything.
            assertNull(shadowOf(home).getNextStartedActivity());

            home.onBackPressed();
            // Offline, back finishes home without starting the exit screen.
            assertTrue(home.isFinishing());
            assertNull(shadowOf(home).getNextStartedActivity());

            ShadowToast.reset();
            ExitMoreApp exit = Robolectric.buildActivity(ExitMoreApp.class).setup().get();
            assertEquals("Please cheked your internet connection!!", ShadowToast.getTextOfLatestToast());
            // No request may reach the server within 500; idleUntil must time out.
            assertFalse(TestSupport.idleUntil(() -> !requests.isEmpty(), 500));
            assertNull(((RecyclerView) exit.findViewById(R.id.recyclerView)).getAdapter());
        } finally {
            bare.stop(0);
        }
    }

    @Test
    public void missingPictureAndMissingCameraShowMessages() throws Exception {
        TestSupport.grantStorage();
        // The camera feature is off, and the provider points at a file that was never written.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        TestSupport.MediaStoreProvider.picture = new File(app.getExternalFilesDir(null), "gone.jpg");
        Robolectric.setupContentProvider(TestSupport.MediaStoreProvider.class, "media");
        SplashActivity home = home();

        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_camera).performClick();
        // The camera row shows the camera_not_found message instead of starting a capture.
        assertEquals(app.getString(R.string.camera_not_found), TestSupport.latestDialogMessage());
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_gallery).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        // A pick that resolves to a missing file shows Picture_not_exist_in_memory_card and starts
        // nothing.
        assertEquals(app.getString(R.string.Picture_not_exist_in_memory_card), TestSupport.latestDialogMessage());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void listResponsesWithoutTheirArrayShowNothing() throws Exception {
        List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        HttpServer bare = bareServer(requests);
        System.setProperty("server.url", "http://127.0.0.1:" + bare.getAddress().getPort());
        try {
            SplashActivity home = home();
            ExitMoreApp exit = Robolectric.buildActivity(ExitMoreApp.class).setup().get();
            // Both screens must reach the bare server, two requests in all, within 10000.
            assertTrue(TestSupport.idleUntil(() -> requests.size() == 2, 10000));
            // The condition is always false, so this just idles for 300, letting the "{}" replies
            // be parsed before the adapters are checked.
            TestSupport.idleUntil(() -> false, 300);
            assertTrue(requests.containsAll(Arrays.asList("POST /moreapps/apps.php", "GET /moreapps/list.php")));
            assertNull(((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter());
            // A reply without its array leaves each list with no adapter at all.
            assertNull(((RecyclerView) exit.findViewById(R.id.recyclerView)).getAdapter());
        } finally {
            bare.stop(0);
        }
    }

    private SplashActivity home() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume; the intent is the one a launcher sends.
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /** The exit screen, started with the intent home's back key sends. */
    private ExitMoreApp exitScreen() {
        SplashActivity home = home();
        home.onBackPressed();
        // ExitMoreApp is built from the intent home queued on back.
        return Robolectric.buildActivity(ExitMoreApp.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** A JPEG in the public Pictures folder, where a gallery or camera keeps its photos. */
    private static File picture(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // An 8x8 transparent JPEG; the camera test copies its bytes verbatim.
        return TestSupport.writePicture(new File(dir, name), 8, 8, Color.TRANSPARENT);
    }

    /** Checks Edit_photo was started for 9824 with image_uri (path, when given); returns image_uri. */
    private static String assertEditorOpened(SplashActivity home, String path) {
        // The editor must be started for result 9824, and image_uri must point at a file that
        // exists.
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Edit_photo.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(9824, edit.requestCode);
        String imageUri = edit.intent.getStringExtra("image_uri");
        if (path != null) {
            assertEquals(path, imageUri);
        }
        assertTrue(new File(imageUri).exists());
        return imageUri;
    }

    /** The request was made with code; the user grants it and Android reports back. */
    private void grantAfterRequest(SplashActivity home, int code) {
        // The last request must carry code. Its REQUEST_PERMISSIONS intent must be the only one
        // queued.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        Intent asked = shadowOf(home).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        assertNull(shadowOf(home).getNextStartedActivity());
        TestSupport.grantStorage();
        // The result carries the requested names and an int array of zeros, and 0 is
        // PackageManager.PERMISSION_GRANTED, so the activity sees each permission granted.
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[request.requestedPermissions.length]));
        // Taken back for the next action; Android now shows the rationale for a declined request.
        shadowOf(app).denyPermissions(STORAGE);
        // The rationale flag is set on the first storage permission, and the grant taken back,
        // before the next action asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
    }

    /** The AppLinks intent was started for 111 with the loader on; coming back turns it off. */
    private static void assertReturnClearsLoader(SplashActivity home, String url) {
        // The link must go out for result 111 while the loader dialog is showing; a
        // RESULT_CANCELED return must dismiss it.
        ShadowActivity.IntentForResult link = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(url, link.intent.getDataString());
        assertEquals(111, link.requestCode);
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        shadowOf(home).receiveResult(link.intent, Activity.RESULT_CANCELED, null);
        assertFalse(loader.isShowing());
    }

    /** Clicks the item at position of the shown support PopupMenu. */
    private void pickMenuItem(int position) {
        // The popup's content view is a ListView; an item view is built from its adapter so the
        // click has a view to pass.
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String today(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // Formats today shifted by days as dd-MM-yyyy; today(-7) on the 8th gives the 1st's date.
        return new SimpleDateFormat("dd-MM-yyyy").format(day.getTime());
    }

    /** A loopback server that notes each request and answers "{}", a list without its array. */
    private static HttpServer bareServer(List<String> requests) throws Exception {
        // Port 0 binds any free loopback port, which the callers read back through getAddress.
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/", exchange -> {
            // Each request is noted as method and path, e.g. "GET /moreapps/list.php".
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] body = "{}".getBytes();
            // Every request gets status 200 with the two-byte body "{}".
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bare.start();
        return bare;
    }
}

/*
 * Robolectric tests drive the saved-pictures browser (MyWorksActivity), the full-size viewer
 * (ImageViewsActivity), the share screen (SharePhoto) and twenty photo-list adapters against PNGs
 * written into the public Pictures save folder. saveFiles gives each picture a colour that cycles
 * red, green, blue by index and a modification time one minute older per index, so a test can tell
 * which file a view shows by the centre pixel it draws. The main looper is paused, so tests poll
 * with TestSupport.idleUntil before asserting on images that load later. Media scans are kept by
 * MediaScannerShadow and answered by hand, apps are installed through the shadow package manager,
 * and started intents are read back from ShadowActivity instead of being launched.
 */
package com.nornevik.life.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nornevik.life.editor.Activity.ImageViewsActivity;
import com.nornevik.life.editor.Activity.MyWorksActivity;
import com.nornevik.life.editor.Activity.SharePhoto;
import com.nornevik.life.editor.Activity.SplashActivity;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.nornevik.life.editor.CommonDataUtils.stickerview.model.FileInfo;
import com.nornevik.life.editor.TestSupport.MediaScannerShadow;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs W1-W4 (MyWorksActivity), V1-V6 (ImageViewsActivity) and S1-S4 (SharePhoto). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerShadow.class)
public class WorksTest {

    /**
     * Application context, used to build intents, read strings and reach the package manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set afresh in setUp, after storage is redirected, so it points into this test's external
     * storage.
     */
    private File folder;

    @Before
    public void setUp() {
        // Must come before saveFolder: it moves the public directories into external storage and
        // empties FileProvider's root cache, so the content Uris checked in assertSendsFile
        // resolve against this test's files.
        TestSupport.putPublicFoldersOnExternalStorage();
        folder = TestSupport.saveFolder();
        // The shadow's lists are static, so without clearing them scans from an earlier test would
        // stay; missingFileFailsToLoadAndIsNotSetAsWallpaper asserts the list is empty.
        MediaScannerShadow.clear();
    }

    /**
     * Runs after every test so the image loader does not keep caches or threads from the
     * activities of the finished test.
     */
    @After
    public void tearDown() {
        // UIL is a process-wide singleton; MyApplication sets it up again for the next test.
        ImageLoader.getInstance().destroy();
    }

    // ---- MyWorksActivity ----

    @Test
    public void myWorksShowsFirstPageOfNine() throws Exception {
        // Without this grant My Works lists nothing, as
        // withoutStoragePermissionNothingIsListedOrDeleted shows.
        TestSupport.grantStorage();
        // Ten files means nine fill page 1 and one spills onto page 2.
        List<File> files = saveFiles(10);
        MyWorksActivity works = startMyWorks();

        // Slot 0 showing red (colorOf(0)) proves the list is sorted newest first, since file 0 has
        // the latest modification time.
        assertTrue(TestSupport.idleUntil(() -> shows(works, R.id.image01, colorOf(0)), 10000));
        // Slots 0 to 8 carry files 0 to 8 as FileInfo tags; file 9 is held back for page 2.
        for (int slot = 0; slot < 9; slot++) {
            assertEquals(files.get(slot).getAbsolutePath(), tagPath(works, slot));
        }
        assertEquals("1", text(works, R.id.txt_page));
        // The "no media" view stays hidden while any picture is listed.
        assertEquals(View.GONE, works.findViewById(R.id.imgNoMedia).getVisibility());
    }

    @Test
    public void myWorksPagesNextAndPrevious() throws Exception {
        TestSupport.grantStorage();
        List<File> files = saveFiles(10);
        MyWorksActivity works = startMyWorks();
        // Waits until the listing has tagged slot 0, so paging starts from a loaded page; the
        // result is not asserted here.
        TestSupport.idleUntil(() -> tagPath(works, 0) != null, 5000);

        works.findViewById(R.id.frm_next).performClick();
        // colorOf(9) is RED (9 % 3 == 0), the same colour file 0 shows on page 1, so the path
        // check on the next line is what tells the pages apart.
        assertTrue(TestSupport.idleUntil(() -> shows(works, R.id.image01, colorOf(9)), 10000));
        assertEquals(files.get(9).getAbsolutePath(), tagPath(works, 0));
        // Page 2 has only one picture (10 - 9), so slot 1 has no tag and shows the transparent
        // drawable.
        assertNull(tagPath(works, 1));
        assertEquals(R.drawable.transperent_full, resIdOf(works, R.id.image02));
        assertEquals("2", text(works, R.id.txt_page));

        works.findViewById(R.id.frm_previous).performClick();
        // Asserted straight after the click with no idling: going back to page 1 is expected to
        // retag the slots synchronously.
        assertEquals(files.get(0).getAbsolutePath(), tagPath(works, 0));
        assertEquals("1", text(works, R.id.txt_page));
    }

    @Test
    public void myWorksOpensPictureInViewer() throws Exception {
        TestSupport.grantStorage();
        List<File> files = saveFiles(10);
        MyWorksActivity works = startMyWorks();
        TestSupport.idleUntil(() -> tagPath(works, 0) != null, 5000);
        works.findViewById(R.id.frm_next).performClick();

        works.findViewById(R.id.image01).performClick();
        // The viewer is started for a result with request code 555, which is what lets My Works
        // reload when it returns.
        ShadowActivity.IntentForResult started = shadowOf(works).getNextStartedActivityForResult();
        assertEquals(555, started.requestCode);
        assertEquals(ImageViewsActivity.class.getName(), started.intent.getComponent().getClassName());
        // start is the picture's overall index as a string: page 2, slot 0 gives 9 * 1 + 0 = 9;
        // total is the count of all ten files.
        assertEquals("9", started.intent.getStringExtra("start"));
        assertEquals("10", started.intent.getStringExtra("total"));
        // FrameCategory carries the chosen picture as Gson JSON of FileInfo.
        FileInfo info = new Gson().fromJson(started.intent.getStringExtra("FrameCategory"), FileInfo.class);
        assertEquals(files.get(9).getAbsolutePath(), info.path);
    }

    @Test
    public void myWorksReloadsOnReturnFromViewer() throws Exception {
        TestSupport.grantStorage();
        List<File> files = saveFiles(10);
        MyWorksActivity works = startMyWorks();
        TestSupport.idleUntil(() -> tagPath(works, 0) != null, 5000);
        works.findViewById(R.id.frm_next).performClick();
        works.findViewById(R.id.image01).performClick();
        // Kept so receiveResult can be matched to the same start.
        Intent viewer = shadowOf(works).getNextStartedActivityForResult().intent;

        // the viewer deleted the only picture of page 2
        assertTrue(files.get(9).delete());
        // Reload is expected even for RESULT_CANCELED, so My Works must not depend on the result
        // code.
        shadowOf(works).receiveResult(viewer, Activity.RESULT_CANCELED, null);
        // With file 9 gone page 2 is empty, so My Works is expected to fall back to page 1, where
        // the nine remaining files fill slots 0 to 8.
        TestSupport.idleUntil(() -> "1".equals(text(works, R.id.txt_page)), 5000);

        assertEquals("1", text(works, R.id.txt_page));
        assertEquals(files.get(0).getAbsolutePath(), tagPath(works, 0));
        assertEquals(files.get(8).getAbsolutePath(), tagPath(works, 8));
    }

    // ---- ImageViewsActivity ----

    @Test
    public void viewerShowsPicture() throws Exception {
        TestSupport.grantStorage();
        saveFiles(3);
        // Index 1 is the green picture; opening it through My Works uses the exact intent the app
        // builds.
        ImageViewsActivity viewer = openViewer(1);

        assertTrue(TestSupport.idleUntil(() -> shows(viewer, R.id.imgFullPhoto, colorOf(1)), 10000));
        // The download slot shows a delete icon: in this viewer frmDownload deletes the picture.
        assertEquals(R.drawable.ic_delete, resIdOf(viewer, R.id.imgDownload));
        assertTrue(viewer.findViewById(R.id.frmShare).isEnabled());
        // Once the picture is shown the loading dialog must be gone.
        assertFalse(TestSupport.loaderShowing());

        // opened with a start index and no item, it shows the picture at that index
        ImageViewsActivity byIndex = Robolectric.buildActivity(ImageViewsActivity.class,
                new Intent(app, ImageViewsActivity.class).putExtra("start", "2").putExtra("total", "3")).setup().visible().get();
        // Index 2 of three files is the blue picture, taken from the start extra alone.
        assertTrue(TestSupport.idleUntil(() -> shows(byIndex, R.id.imgFullPhoto, colorOf(2)), 10000));
    }

    @Test
    public void viewerGoesToNextAndPrevious() throws Exception {
        TestSupport.grantStorage();
        saveFiles(3);
        ImageViewsActivity viewer = openViewer(1);
        // Waits for the first picture so next and previous step from a loaded index.
        TestSupport.idleUntil(() -> shows(viewer, R.id.imgFullPhoto, colorOf(1)), 10000);

        viewer.findViewById(R.id.frm_next).performClick();
        assertTrue(TestSupport.idleUntil(() -> shows(viewer, R.id.imgFullPhoto, colorOf(2)), 10000));
        viewer.findViewById(R.id.frm_previous).performClick();
        viewer.findViewById(R.id.frm_previous).performClick();
        // From index 2, two steps back reach index 0, which is red.
        assertTrue(TestSupport.idleUntil(() -> shows(viewer, R.id.imgFullPhoto, colorOf(0)), 10000));
    }

    @Test
    public void viewerDeleteShowsThePictureInItsPlaceAndClosesWhenNoneLeft() throws Exception {
        TestSupport.grantStorage();
        List<File> files = saveFiles(3);
        ImageViewsActivity viewer = openViewer(0);
        TestSupport.idleUntil(() -> shows(viewer, R.id.imgFullPhoto, colorOf(0)), 10000);

        // Deletes pictures 0 and 1 in turn; after each delete the next index's colour must take
        // the deleted picture's place.
        for (int i = 0; i < 2; i++) {
            viewer.findViewById(R.id.frmDownload).performClick();
            int next = i + 1;
            assertTrue(TestSupport.idleUntil(() -> shows(viewer, R.id.imgFullPhoto, colorOf(next)), 10000));
            assertFalse(files.get(i).exists());
            // The deleted path is passed to the media scanner, so the gallery can drop the entry.
            assertTrue(MediaScannerShadow.paths.contains(files.get(i).getAbsolutePath()));
        }
        // Deleting the last remaining picture leaves nothing to show, so the viewer is expected to
        // finish.
        viewer.findViewById(R.id.frmDownload).performClick();
        assertTrue(TestSupport.idleUntil(viewer::isFinishing, 5000));
        assertFalse(files.get(2).exists());
    }

    @Test
    public void viewerSetAsOpensChooserAfterMediaScan() throws Exception {
        TestSupport.grantStorage();
        List<File> files = saveFiles(1);
        ImageViewsActivity viewer = openViewer(0);
        TestSupport.idleUntil(() -> shows(viewer, R.id.imgFullPhoto, colorOf(0)), 10000);

        viewer.findViewById(R.id.frmSetAsWallpaper).performClick();
        // Set As first scans the file and starts nothing until the scan answers.
        assertEquals(files.get(0).getAbsolutePath(), MediaScannerShadow.paths.get(MediaScannerShadow.paths.size() - 1));
        assertNull(shadowOf(viewer).getNextStartedActivity());

        // Any content Uri works: the chooser must carry whatever Uri the scan callback gives back.
        Uri scanned = Uri.parse("content://media/external/images/media/7");
        // Calls the kept listener from another thread, then idles the main looper so work the
        // listener posted runs before the check.
        TestSupport.answerScans(files.get(0).getAbsolutePath(), scanned);
        TestSupport.assertSetAsChooser(shadowOf(viewer).getNextStartedActivity(), scanned);
    }

    @Test
    public void viewerShareDialogFollowsInstalledAppsAndShares() throws Exception {
        TestSupport.grantStorage();
        List<File> files = saveFiles(1);
        // Only WhatsApp and Twitter are installed, so only their buttons in the share dialog
        // should be visible.
        install("com.whatsapp");
        install("com.twitter.android");
        ImageViewsActivity viewer = openViewer(0);
        TestSupport.idleUntil(() -> shows(viewer, R.id.imgFullPhoto, colorOf(0)), 10000);

        viewer.findViewById(R.id.frmShare).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.share_facebook).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.share_whatup).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.share_instagram).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.share_gplus).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.share_twitter).getVisibility());

        // Tapping an app closes the dialog, shows the loader and sends straight to that package
        // with request code 111.
        dialog.findViewById(R.id.share_whatup).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(TestSupport.loaderShowing());
        ShadowActivity.IntentForResult sent = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(111, sent.requestCode);
        assertEquals("com.whatsapp", sent.intent.getPackage());
        assertSendsFile(sent.intent, files.get(0));

        // V6: the share target returns
        shadowOf(viewer).receiveResult(sent.intent, Activity.RESULT_OK, null);
        // Receiving the result for code 111 must dismiss the loader.
        assertFalse(TestSupport.loaderShowing());

        viewer.findViewById(R.id.frmShare).performClick();
        // share_other sends through a chooser; the wrapped send has no package, so any app can
        // take it.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_other).performClick();
        sent = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(111, sent.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, sent.intent.getAction());
        Intent send = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(send.getPackage());
        assertSendsFile(send, files.get(0));
    }

    // ---- SharePhoto ----

    @Test
    public void sharePhotoShowsSavedPicture() throws Exception {
        // No storage grant here: the share screen is expected to load the picture from its path
        // extra without one.
        List<File> files = saveFiles(1);
        SharePhoto share = startShare(files.get(0));

        ImageView photo = share.findViewById(R.id.img_share);
        assertTrue(TestSupport.idleUntil(() -> photo.getDrawable() != null, 10000));
        // With ads on by default, one banner view is added to the container.
        assertEquals(1, ((ViewGroup) share.findViewById(R.id.banner_container)).getChildCount());
        // the banner's failed load only logs
        assertNull(ShadowToast.getLatestToast());

        // with ads turned off no banner is loaded
        AppUtils.setBooleanPref(app, Constants.KEY_AD_STATUS, false);
        // The pref is stored before this activity is created, so it reads ads as off.
        SharePhoto noAds = startShare(files.get(0));
        assertEquals(0, ((ViewGroup) noAds.findViewById(R.id.banner_container)).getChildCount());
    }

    @Test
    public void sharePhotoSharesToInstalledApp() throws Exception {
        List<File> files = saveFiles(1);
        // Only Instagram is installed, so only its button should be visible.
        install("com.instagram.android");
        SharePhoto share = startShare(files.get(0));

        assertEquals(View.GONE, share.findViewById(R.id.share_facebook).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.share_whatup).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.share_gplus).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.share_twitter).getVisibility());
        View instagram = share.findViewById(R.id.share_instagram);
        assertEquals(View.VISIBLE, instagram.getVisibility());

        instagram.performClick();
        // An installed app's button sends directly to its package instead of through a chooser.
        ShadowActivity.IntentForResult sent = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(111, sent.requestCode);
        assertEquals("com.instagram.android", sent.intent.getPackage());
        assertSendsFile(sent.intent, files.get(0));
    }

    @Test
    public void sharePhotoSharesThroughChooserAndClearsLoaderOnReturn() throws Exception {
        List<File> files = saveFiles(1);
        SharePhoto share = startShare(files.get(0));

        share.findViewById(R.id.share_other).performClick();
        // The loader appears as soon as the share starts, before any result comes back.
        assertTrue(TestSupport.loaderShowing());
        ShadowActivity.IntentForResult sent = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(111, sent.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, sent.intent.getAction());
        assertSendsFile(sent.intent.getParcelableExtra(Intent.EXTRA_INTENT), files.get(0));

        shadowOf(share).receiveResult(sent.intent, Activity.RESULT_OK, null);
        // As in the viewer, the result for code 111 clears the loader.
        assertFalse(TestSupport.loaderShowing());
    }

    @Test
    public void sharePhotoGoesBackAndHome() throws Exception {
        List<File> files = saveFiles(1);
        SharePhoto back = startShare(files.get(0));
        back.findViewById(R.id.imgBack).performClick();
        // Back only finishes the screen.
        assertTrue(back.isFinishing());

        SharePhoto home = startShare(files.get(0));
        home.findViewById(R.id.imgHome).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // Exact equality: the restart of the app must use these two flags and no others, so the
        // old task is cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        assertTrue(home.isFinishing());
    }

    // ---- photo-list adapters ----

    @Test
    public void photoAdaptersShowTheirPaths() throws Exception {
        // Each name is loaded by reflection, so each adapter needs a Context constructor, a
        // setPhotos(ArrayList) method and rows holding an ImageView with id img.
        String[] adapters = {"PhotoAdapter", "PhotoAlbumAdapter", "PhotoBrowserAdapter", "PhotoCarouselAdapter",
                "PhotoCollageAdapter", "PhotoFilmAdapter", "PhotoGalleryAdapter", "PhotoGridAdapter", "PhotoGridAdapter2",
                "PhotoListAdapter", "PhotoListAdapter2", "PhotoMosaicAdapter", "PhotoPickerAdapter", "PhotoPickerAdapter2",
                "PhotoPreviewAdapter", "PhotoSlideAdapter", "PhotoStripAdapter", "PhotoStripAdapter2", "PhotoThumbAdapter",
                "PhotoTileAdapter"};
        // Two real pictures plus one path with no file, giving three rows: red, green, then a
        // placeholder.
        ArrayList<String> paths = new ArrayList<>();
        for (File file : saveFiles(2)) {
            paths.add(file.getPath());
        }
        // Never written, so loading this row fails.
        paths.add(new File(folder, "gone.png").getPath());
        // A bare activity hosts each list; only the adapter under test differs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        for (String name : adapters) {
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity));
            // Replacing the content view gives each adapter a fresh list with no rows left from
            // the previous one.
            activity.setContentView(list);
            // A missing class or constructor throws here and fails the test.
            Object adapter = Class.forName("com.nornevik.life.editor.adapter." + name).getConstructor(Context.class).newInstance(activity);
            list.setAdapter((RecyclerView.Adapter<?>) adapter);
            adapter.getClass().getMethod("setPhotos", ArrayList.class).invoke(adapter, paths);
            // The adapter name as the message tells which adapter failed.
            assertTrue(name, TestSupport.idleUntil(() -> {
                // idleFor moves the paused looper's clock 50 ms ahead so delayed posts such as
                // layout passes and fade steps run; idle alone runs only tasks already due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // layout passes and cross-fades
                return list.getChildCount() == 3 && rowColour(list, 0) == colorOf(0) && rowColour(list, 1) == colorOf(1);
            }, 10000));
            // The row for the missing file is expected to fall back to the app_image_default
            // drawable.
            Drawable placeholder = ((ImageView) list.getChildAt(2).findViewById(R.id.img)).getDrawable();
            assertEquals(name, R.drawable.app_image_default, shadowOf(placeholder).getCreatedFromResId());
        }
    }

    // ---- error paths ----

    @Test
    public void withoutStoragePermissionNothingIsListedOrDeleted() throws Exception {
        // No grant: the listing and the delete must both be refused.
        List<File> files = saveFiles(1);
        MyWorksActivity works = startMyWorks();
        // Without permission My Works shows "no media" and tags no slot.
        TestSupport.idleUntil(() -> works.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, works.findViewById(R.id.imgNoMedia).getVisibility());
        assertNull(tagPath(works, 0));

        // Built from viewerIntent directly, since My Works lists nothing to tap.
        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class,
                viewerIntent(files.get(0), 0, 1)).setup().get();
        // Delete without permission asks for WRITE_EXTERNAL_STORAGE instead of removing the file.
        viewer.findViewById(R.id.frmDownload).performClick();
        assertTrue(Arrays.asList(shadowOf(viewer).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertTrue(files.get(0).exists());
    }

    @Test
    public void emptyFolderShowsNoSavedPhotos() throws Exception {
        TestSupport.grantStorage();
        // Asserting mkdirs makes the test fail if the folder already existed, so the folder is
        // known to be empty.
        assertTrue(folder.mkdirs());
        MyWorksActivity works = startMyWorks();
        TextView noMedia = works.findViewById(R.id.imgNoMedia);
        TestSupport.idleUntil(() -> noMedia.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, noMedia.getVisibility());
        assertEquals(app.getString(R.string.no_download), noMedia.getText().toString());

        // With no pictures, paging and tapping a slot must start nothing.
        works.findViewById(R.id.frm_next).performClick();
        works.findViewById(R.id.image01).performClick();
        assertNull(shadowOf(works).getNextStartedActivity());
    }

    @Test
    public void missingFileFailsToLoadAndIsNotSetAsWallpaper() throws Exception {
        TestSupport.grantStorage();
        // gone.png is never written, so loading fails with a toast and Set As stays disabled.
        ImageViewsActivity gone = Robolectric.buildActivity(ImageViewsActivity.class,
                viewerIntent(new File(folder, "gone.png"), 0, 1)).setup().get();
        assertTrue(TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
        assertEquals(app.getString(R.string.Fail_to_load_image), ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.loaderShowing());
        assertFalse(gone.findViewById(R.id.frmSetAsWallpaper).isEnabled());

        // the picture is removed behind the viewer's back: "Set as" scans and opens nothing
        List<File> files = saveFiles(1);
        ImageViewsActivity viewer = openViewer(0);
        TestSupport.idleUntil(() -> shows(viewer, R.id.imgFullPhoto, colorOf(0)), 10000);
        // Deleted after it loaded, so the viewer still shows it but the file is gone.
        assertTrue(files.get(0).delete());
        viewer.findViewById(R.id.frmSetAsWallpaper).performClick();
        // Relies on setUp having cleared the list and on the first viewer, whose load failed,
        // having scanned nothing.
        assertTrue(MediaScannerShadow.paths.isEmpty());
        assertNull(shadowOf(viewer).getNextStartedActivity());

        // Without an image_uri extra the share screen finishes during setup.
        SharePhoto noExtra = Robolectric.buildActivity(SharePhoto.class,
                new Intent(app, SharePhoto.class)).setup().get();
        assertTrue(noExtra.isFinishing());
    }

    // ---- helpers ----

    /** The colour of the picture saved at index: red, green, blue, red, ... */
    private static int colorOf(int index) {
        // For example colorOf(4) is GREEN, since 4 % 3 == 1.
        return new int[]{Color.RED, Color.GREEN, Color.BLUE}[index % 3];
    }

    /** Saves count PNGs in the save folder, newest first in the returned order. */
    private List<File> saveFiles(int count) throws Exception {
        // Files are named by index with the app's prefix, each 40 by 40 pixels.
        List<File> files = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            File file = TestSupport.writePicture(new File(folder, "Gacha Photo Editor_" + i + ".png"), 40, 40, colorOf(i));
            // Each file is one minute older than the one before, so index 0 sorts first; the call
            // is asserted because sorting depends on it.
            assertTrue(file.setLastModified(now - i * 60000L));
            files.add(file);
        }
        return files;
    }

    private MyWorksActivity startMyWorks() {
        // visible() attaches the window so views are laid out and can be drawn.
        return Robolectric.buildActivity(MyWorksActivity.class,
                new Intent(app, MyWorksActivity.class)).setup().visible().get();
    }

    /** Opens the viewer the way My Works does: taps the slot and starts the intent it sent. */
    private ImageViewsActivity openViewer(int slot) throws Exception {
        MyWorksActivity works = startMyWorks();
        TestSupport.idleUntil(() -> tagPath(works, slot) != null, 5000);
        // Only slots 0 to 2 can be opened through this array.
        works.findViewById(new int[]{R.id.image01, R.id.image02, R.id.image03}[slot]).performClick();
        // The viewer is started for a result, so its intent is taken from that record.
        Intent intent = shadowOf(works).getNextStartedActivityForResult().intent;
        // Also takes the same start off the started-activity record, so later
        // getNextStartedActivity checks, such as the null ones after Set As, do not return it.
        shadowOf(works).getNextStartedActivity();
        return Robolectric.buildActivity(ImageViewsActivity.class, intent).setup().visible().get();
    }

    /**
     * Builds the viewer intent by hand, with start and total as strings as My Works sends them.
     */
    private Intent viewerIntent(File file, int start, int total) {
        FileInfo info = new FileInfo();
        info.path = file.getAbsolutePath();
        return new Intent(app, ImageViewsActivity.class)
                .putExtra("start", "" + start).putExtra("total", "" + total)
                .putExtra("FrameCategory", new Gson().toJson(info));
    }

    private SharePhoto startShare(File file) {
        // image_uri holds a plain file path, not a Uri.
        Intent intent = new Intent(app, SharePhoto.class).putExtra("image_uri", file.getAbsolutePath());
        return Robolectric.buildActivity(SharePhoto.class, intent).setup().visible().get();
    }

    /**
     * Only the package name is set; that is enough for the share buttons to treat the app as
     * installed.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The send carries the FileProvider Uri of the file, readable back through the provider. */
    private void assertSendsFile(Intent send, File file) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The read grant lets the target app open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.nornevik.life.editor.provider", stream.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            // Reading the stream back through the content resolver proves the FileProvider Uri
            // maps to the file, which relies on setUp having cleared the root cache.
            assertEquals(file.length(), in.available());
        }
    }

    /**
     * Nine slots, image01 to image09; an untagged slot gives null.
     */
    private static String tagPath(Activity activity, int slot) {
        int[] ids = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05,
                R.id.image06, R.id.image07, R.id.image08, R.id.image09};
        Object tag = activity.findViewById(ids[slot]).getTag();
        return tag == null ? null : ((FileInfo) tag).path;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int resIdOf(Activity activity, int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        // getCreatedFromResId gives the resource id the drawable was loaded from, so a test can
        // compare it with an R.drawable id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The centre colour of a list row's img as drawn. */
    private static int rowColour(RecyclerView list, int row) {
        // Draws the view instead of reading its drawable, so rows that are still mid cross-fade,
        // which need not hold a BitmapDrawable, still give a colour.
        return TestSupport.centrePixel(TestSupport.renderView(list.getChildAt(row).findViewById(R.id.img)));
    }

    /** True when the image view shows a loaded bitmap of the given colour. */
    private static boolean shows(Activity activity, int id, int color) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        // Placeholders and transition drawables are not BitmapDrawable, so they count as not
        // loaded yet and polling goes on.
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
        return bmp != null && TestSupport.centrePixel(bmp) == color;
    }
}

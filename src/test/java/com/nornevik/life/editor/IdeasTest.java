/*
 * Robolectric tests drive the ideas grid and the full-screen wall against a local image server
 * that is started before each test and stopped after it. A test builds an activity from an intent,
 * clicks its views, then polls with TestSupport.idleUntil until the expected state appears,
 * because images load asynchronously. Each loaded image is identified by decoding the number drawn
 * in its top pixel row, so grid checks compare plain int arrays. openWall chains the steps: it
 * opens a grid, taps a cell, and builds the wall from the intent the grid started. Download
 * results are checked by listing the save folder.
 */
package com.nornevik.life.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.nornevik.life.editor.Activity.MyWorksActivity;
import com.nornevik.life.editor.Activity.SplashActivity;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.nornevik.life.editor.CommonDataUtils.stickerview.model.FileInfo;
import com.nornevik.life.editor.Idea.IdeaWall;
import com.nornevik.life.editor.Idea.ideaGrid;
import com.nornevik.life.editor.server.LocalServer;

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
import java.util.Arrays;
import java.util.List;

/**
 * The ideas screens (ideaGrid, IdeaWall) with the local server standing in for the image host.
 * Each server image shows its number n in the top row of 8 blocks (white = 1), which shownNumber reads.
 */
@RunWith(RobolectricTestRunner.class)
public class IdeasTest {
    /**
     * Ordered image01..image06, so shownNumbers puts cell k's number at index k-1 and expected
     * arrays read in cell order.
     */
    private static final int[] CELLS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};
    private static final int[] SPINNERS = {R.id.progressBar01, R.id.progressBar02, R.id.progressBar03, R.id.progressBar04, R.id.progressBar05, R.id.progressBar06};

    /**
     * A fresh server for each test, created in setUp and released in tearDown.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Started before any activity is built; the wall's URL prefix in G3 is built from this
        // server's baseUrl.
        server = TestSupport.startServer();
        // Empties the recorded scan paths so scans.get(0) in the wallpaper test belongs to that
        // test's own download.
        TestSupport.MediaScannerShadow.clear();
        TestSupport.putPublicFoldersOnExternalStorage();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so a failing test does not leave its server
        // running into the next one.
        TestSupport.stopServer(server);
    }

    /** G1: home, ideas dialog, "hug" row; the grid it starts shows hug images 1..6. */
    @Test
    public void gridFromHomeShowsFirstSixImages() throws Exception {
        TestSupport.grantStorage();
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        home.findViewById(R.id.img_ideas).performClick();
        // The dialog opens asynchronously; the null check comes first so the row lookup never runs
        // on a missing dialog, and the wait gives up after 5000 ms.
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ll_hug) != null, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_hug).performClick();
        // Robolectric only records this start, so the test builds the grid itself from the
        // recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ideaGrid.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("hug", started.intent.getStringExtra("url_path"));
        assertEquals(Constants.REQUEST_IDEAS, started.requestCode);

        ideaGrid grid = Robolectric.buildActivity(ideaGrid.class, started.intent).setup().visible().get();
        assertShows(grid, 1, 2, 3, 4, 5, 6);
        // Checked after assertShows, so each spinner must be hidden once its cell has loaded.
        for (int id : SPINNERS) {
            assertEquals(View.GONE, grid.findViewById(id).getVisibility());
        }
    }

    /** G2: next shows 7..12, previous goes back to 1..6; previous there shows the last page, next then the first. */
    @Test
    public void gridPagesNextAndPrevious() throws Exception {
        // The love category has 90 images, i.e. 15 pages of 6, so previous from page 1 wraps to
        // the last page (85..90) and next from there wraps back to 1..6.
        ideaGrid grid = openGrid("love");
        grid.findViewById(R.id.frm_next).performClick();
        assertShows(grid, 7, 8, 9, 10, 11, 12);
        grid.findViewById(R.id.frm_previous).performClick();
        assertShows(grid, 1, 2, 3, 4, 5, 6);
        grid.findViewById(R.id.frm_previous).performClick();
        assertShows(grid, 85, 86, 87, 88, 89, 90);
        grid.findViewById(R.id.frm_next).performClick();
        assertShows(grid, 1, 2, 3, 4, 5, 6);
    }

    /** G3: a tapped cell starts IdeaWall with its index and the URL prefix. */
    @Test
    public void gridOpensTappedImageInWall() throws Exception {
        ideaGrid grid = openGrid("English");
        // The fifth cell yields position 5, so positions passed to the wall start at 1, not 0.
        grid.findViewById(R.id.frmImage05).performClick();
        Intent wall = shadowOf(grid).getNextStartedActivity();
        assertEquals(IdeaWall.class.getName(), wall.getComponent().getClassName());
        assertEquals(5, wall.getIntExtra("imgposition", 0));
        // The prefix carries the category path plus "1%20(", with the space percent-encoded.
        assertEquals(server.baseUrl() + "/idea/English/1%20(", wall.getStringExtra("imgurl_name"));
    }

    /** I1: the wall shows the image, and a two-finger spread zooms it. */
    @Test
    public void wallShowsImageWithPinchZoom() throws Exception {
        IdeaWall wall = openWall("love", R.id.frmImage03);
        ImageView photo = wall.findViewById(R.id.imgFullPhoto);
        // Cell 3 of the first page must open image 3 in the wall.
        assertEquals(3, shownNumber(photo));
        assertEquals(View.GONE, wall.findViewById(R.id.progress).getVisibility());

        // two fingers spread along the diagonal from 70 to 150 px off the centre (160, 180)
        long down = SystemClock.uptimeMillis();
        // Finger 0 goes down 70 px up-left of the centre (160, 180); finger 1 joins at 70 px
        // down-right, giving a starting gap of 140 px on each axis.
        photo.dispatchTouchEvent(touch(down, 0, MotionEvent.ACTION_DOWN, 90, 110));
        // The pointer index shifted into the action marks pointer 1 as the one going down; without
        // it the event would be read as pointer 0.
        photo.dispatchTouchEvent(touch(down, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 90, 110, 230, 250));
        // d runs 80, 90, ... 150, i.e. 8 moves at times 160..300 ms, growing the gap from 140 px
        // to 300 px per axis, a spread ratio of about 2.14.
        for (int d = 80; d <= 150; d += 10) {
            photo.dispatchTouchEvent(touch(down, 2 * d, MotionEvent.ACTION_MOVE, 160 - d, 180 - d, 160 + d, 180 + d));
        }
        // The lift is sent at the final d = 150 positions, so the last pair of coordinates adds no
        // further spread before pointer 1 leaves.
        photo.dispatchTouchEvent(touch(down, 310, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 30, 310, 330));
        photo.dispatchTouchEvent(touch(down, 320, MotionEvent.ACTION_UP, 10, 30));
        float[] m = new float[9];
        // getValues fills all nine entries of the 3x3 matrix, and MSCALE_X picks the horizontal
        // scale.
        photo.getImageMatrix().getValues(m);
        assertEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());
        // The bound of 1.5 sits below the 2.14 spread ratio, leaving room for any damping in how
        // the view turns the spread into scale.
        assertTrue("zoom " + m[Matrix.MSCALE_X], m[Matrix.MSCALE_X] > 1.5f);
    }

    /** I2: next shows the following image, previous the one before. */
    @Test
    public void wallNextAndPrevious() throws Exception {
        IdeaWall wall = openWall("hug", R.id.frmImage02);
        ImageView photo = wall.findViewById(R.id.imgFullPhoto);
        wall.findViewById(R.id.img_next).performClick();
        assertTrue(TestSupport.idleUntil(() -> shownNumber(photo) == 3, 10000));
        wall.findViewById(R.id.img_previous).performClick();
        // The second tap is sent without waiting, and only ending on image 1 from image 3 shows
        // that both taps took effect.
        wall.findViewById(R.id.img_previous).performClick();
        assertTrue(TestSupport.idleUntil(() -> shownNumber(photo) == 1, 10000));
    }

    /** I3: download saves the image into the save folder; My Works then lists it. */
    @Test
    public void wallDownloadSavesIntoMyWorks() throws Exception {
        IdeaWall wall = openWall("Hindi", R.id.frmImage04);
        File file = download(wall, R.id.frmDownload);
        // The name ends in _04, matching the fourth image opened, after a run of exactly 14
        // digits.
        assertTrue(file.getName().matches("Gacha Photo Editor_\\d{14}_04\\.jpg"));
        // The saved file is decoded and read the same way as the screen, so its content must be
        // image 4 and not just any image.
        assertEquals(4, shownNumber(BitmapFactory.decodeFile(file.getPath())));
        assertEquals("Downloaded successfully", ShadowToast.getTextOfLatestToast());
        // A finished download swaps the buttons: download is hidden and delete is shown.
        assertEquals(View.GONE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmdelete).getVisibility());

        TestSupport.grantStorage();
        // My Works is built after storage is granted so it can list the save folder.
        MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class).setup().visible().get();
        View first = works.findViewById(R.id.image01);
        // The first cell gets its FileInfo tag only once the listing has loaded, so the test polls
        // for up to 5000 ms.
        assertTrue(TestSupport.idleUntil(() -> first.getTag() != null, 5000));
        assertEquals(file.getAbsolutePath(), ((FileInfo) first.getTag()).path);
    }

    /** I4: set as wallpaper downloads, scans, then opens the "Set as:" chooser on the scanned Uri. */
    @Test
    @Config(shadows = TestSupport.MediaScannerShadow.class)
    public void wallSetAsWallpaperOpensChooser() throws Exception {
        IdeaWall wall = openWall("love", R.id.frmImage01);
        wall.findViewById(R.id.frmSetAsWallpaper).performClick();
        List<String> scans = TestSupport.MediaScannerShadow.paths;
        assertTrue(TestSupport.idleUntil(() -> !scans.isEmpty(), 10000));
        String path = scans.get(0);
        assertTrue(new File(path).isFile());
        assertEquals(1, shownNumber(BitmapFactory.decodeFile(path)));

        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Answering the scan with this Uri is what lets the wall go on; the chooser must then
        // carry exactly this Uri.
        TestSupport.answerScans(path, uri);
        TestSupport.assertSetAsChooser(nextStarted(wall).intent, uri);
    }

    /** I5: share downloads, then opens the share chooser for the saved file (request 111). */
    @Test
    public void wallShareSendsDownloadedFile() throws Exception {
        IdeaWall wall = openWall("English", R.id.frmImage06);
        // This button shares rather than downloads; it saves the image first, so the save folder
        // holds the file checked below.
        wall.findViewById(R.id.action_bar_icon_downloand).performClick();
        ShadowActivity.IntentForResult started = nextStarted(wall);
        // The wall starts the chooser for a result with request code 111.
        assertEquals(111, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        File file = savedFiles()[0];
        assertEquals(file.getName(), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The shared stream is a content Uri whose path ends in the saved file's name, not a file
        // Uri.
        assertTrue(stream.getPath().endsWith("/" + file.getName()));
        assertEquals(6, shownNumber(BitmapFactory.decodeFile(file.getPath())));
    }

    /** I6: delete removes the downloaded file and brings the download button back. */
    @Test
    public void wallDeletesDownload() throws Exception {
        IdeaWall wall = openWall("hug", R.id.frmImage01);
        File file = download(wall, R.id.frmDownload);
        wall.findViewById(R.id.frmdelete).performClick();
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
    }

    /** Offline: the grid and the wall show the connection alert and load nothing; download alerts too. */
    @Test
    public void offlineShowsConnectionAlert() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the app's connectivity check report offline before the grid
        // is built.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ideaGrid grid = Robolectric.buildActivity(ideaGrid.class, new Intent(app, ideaGrid.class).putExtra("url_path", "love")).setup().get();
        assertConnectionAlert();
        for (int id : CELLS) {
            // Null tags on every cell show that no image request was made.
            assertNull(grid.findViewById(id).getTag());
        }
        grid.findViewById(R.id.frmImage01).performClick();
        // Tapping a cell still starts the wall while offline; the wall then raises its own alert.
        IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        assertConnectionAlert();
        assertNull(wall.findViewById(R.id.imgFullPhoto).getTag());

        Dialog first = ShadowDialog.getLatestDialog();
        wall.findViewById(R.id.frmDownload).performClick();
        assertConnectionAlert();
        // The download tap must open a new alert, not leave the earlier one as the latest dialog.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertEquals(0, savedFiles().length);
    }

    /** Images the server does not have: the spinners stop and the views stay empty; share claims no success and offers no file. */
    @Test
    public void missingImagesLeaveViewsEmpty() throws Exception {
        // The server has no images for this category, so each request fails.
        ideaGrid grid = openGrid("Tamil");
        // All six spinners must stop even though every load fails; the wait allows up to 10000 ms.
        assertTrue(TestSupport.idleUntil(() -> Arrays.stream(SPINNERS).allMatch(id -> grid.findViewById(id).getVisibility() == View.GONE), 10000));
        // -1 in every cell means no drawable was set at all.
        assertArrayEquals(new int[]{-1, -1, -1, -1, -1, -1}, shownNumbers(grid));

        grid.findViewById(R.id.frmImage01).performClick();
        IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, shadowOf(grid).getNextStartedActivityForResult().intent).setup().visible().get();
        assertTrue(TestSupport.idleUntil(() -> wall.findViewById(R.id.progress).getVisibility() == View.GONE, 10000));
        assertNull(((ImageView) wall.findViewById(R.id.imgFullPhoto)).getDrawable());
        // Share on a missing image must fail quietly: progress00 stops, no toast, the download
        // button stays, no chooser starts and nothing is saved.
        wall.findViewById(R.id.action_bar_icon_downloand).performClick();
        assertTrue(TestSupport.idleUntil(() -> wall.findViewById(R.id.progress00).getVisibility() == View.GONE, 10000));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());
        assertNull(shadowOf(wall).getNextStartedActivityForResult());
        assertEquals(0, savedFiles().length);
    }

    private ideaGrid openGrid(String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ideaGrid.class).putExtra("url_path", category);
        // visible() attaches the window so views are laid out and clickable, as the click-driven
        // tests need.
        return Robolectric.buildActivity(ideaGrid.class, intent).setup().visible().get();
    }

    /** Taps a cell of the first grid page and starts the wall it asks for, waiting for its image. */
    private IdeaWall openWall(String category, int cell) throws Exception {
        ideaGrid grid = openGrid(category);
        grid.findViewById(cell).performClick();
        Intent intent = shadowOf(grid).getNextStartedActivityForResult().intent;
        IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, intent).setup().visible().get();
        ImageView photo = wall.findViewById(R.id.imgFullPhoto);
        // Image numbers start at 1, so a value above 0 means the wall's image has been decoded; -1
        // means nothing is shown yet.
        assertTrue(TestSupport.idleUntil(() -> shownNumber(photo) > 0, 10000));
        return wall;
    }

    private static File download(IdeaWall wall, int button) throws Exception {
        wall.findViewById(button).performClick();
        // The delete button becoming visible is the sign that saving has finished.
        assertTrue(TestSupport.idleUntil(() -> wall.findViewById(R.id.frmdelete).getVisibility() == View.VISIBLE, 10000));
        File[] files = savedFiles();
        // Exactly one file is expected, so the save folder must hold only this test's download.
        assertEquals(1, files.length);
        return files[0];
    }

    private static File[] savedFiles() {
        File[] files = TestSupport.saveFolder().listFiles();
        // listFiles returns null when the folder does not exist, which is read as no saved files.
        return files == null ? new File[0] : files;
    }

    private static ShadowActivity.IntentForResult nextStarted(Activity activity) throws Exception {
        // A one-element array lets the lambda store the intent it polls for, since a lambda cannot
        // assign a local variable.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Each poll takes the next started intent off the queue, so the intent found is returned
        // here and not read again.
        assertTrue(TestSupport.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null, 10000));
        return started[0];
    }

    private static void assertConnectionAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The title is looked up by the appcompat alertTitle id, so the alert must be an appcompat
        // AlertDialog.
        assertEquals("No Internet Connection", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Internet connection is not available. Please try again.", TestSupport.latestDialogMessage());
    }

    private static void assertShows(Activity grid, int... expected) throws Exception {
        // The poll's result is ignored; the assert below then fails with an expected-versus-actual
        // message when the wait times out.
        TestSupport.idleUntil(() -> Arrays.equals(expected, shownNumbers(grid)), 10000);
        assertArrayEquals(expected, shownNumbers(grid));
    }

    private static int[] shownNumbers(Activity grid) {
        int[] numbers = new int[CELLS.length];
        for (int i = 0; i < CELLS.length; i++) {
            numbers[i] = shownNumber((ImageView) grid.findViewById(CELLS[i]));
        }
        return numbers;
    }

    /** The number shown in the view, or -1 when it shows no image. */
    private static int shownNumber(ImageView view) {
        Drawable d = view.getDrawable();
        // A Glide bitmap drawable gets its own branch ahead of the BitmapDrawable test; a null
        // drawable or any other type gives -1.
        if (d instanceof GlideBitmapDrawable) {
            return shownNumber(((GlideBitmapDrawable) d).getBitmap());
        }
        return d instanceof BitmapDrawable ? shownNumber(((BitmapDrawable) d).getBitmap()) : -1;
    }

    /** Reads the 8 blocks of the top row, low bit first. */
    private static int shownNumber(Bitmap bitmap) {
        int n = 0;
        for (int k = 0; k < 8; k++) {
            // x = (2k+1)·width/16 is the centre of block k of 8 equal blocks; at width 320, k = 0
            // samples x = 20 and k = 7 samples x = 300, always at y = 1.
            int pixel = bitmap.getPixel((2 * k + 1) * bitmap.getWidth() / 16, 1);
            // Only the lowest byte (blue) is tested, and above 128 counts as white; for example,
            // white blocks 0 and 2 give n = 1 + 4 = 5, and 8 blocks allow at most 255.
            if ((pixel & 0xFF) > 128) {
                n |= 1 << k;
            }
        }
        return n;
    }

    private static MotionEvent touch(long down, long at, int action, float... xy) {
        // xy holds x,y pairs, one per pointer; an odd trailing value is dropped by the integer
        // division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indices 0..count-1, which is what the pointer index in the
            // action refers to.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Event time is down plus at, so offsets must rise from call to call; meta and button
        // state, device, edge flags, source and flags are all 0, and both precisions are 1.
        return MotionEvent.obtain(down, down + at, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}

/*
 * Drives CropActivity and MagicActivity under Robolectric from the intents their callers send,
 * then checks views, started intents, dialogs, toasts and files in the save folder. Each test
 * builds an activity with an "image_uri" extra, runs the paused main looper with
 * TestSupport.idleUntil or idle, and reads state back. png writes every picture and also sets the
 * shared static MediaStoreProvider.picture, and pick sets it again, so the file written or picked
 * last is the one the provider serves. CropActivity shows its loader until answerScans replies for
 * the scanned path, which is why load must run before a crop is used.
 */
package com.nornevik.life.editor;

import static com.nornevik.life.editor.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.nornevik.life.editor.Activity.CropActivity;
import com.nornevik.life.editor.Activity.MagicActivity;
import com.nornevik.life.editor.Activity.SharePhoto;
import com.nornevik.life.editor.Activity.StickerActivity;
import com.nornevik.life.editor.Activity.StikerEdit;
import com.nornevik.life.editor.Activity.TextActivity;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.nornevik.life.editor.CommonDataUtils.stickerview.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The jobs of CropActivity and MagicActivity, started as their callers start them. The media
 * scanner and the media provider are played by TestSupport's MediaScannerShadow and
 * MediaStoreProvider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.MediaScannerShadow.class)
public class MagicTest {

    /**
     * Content Uri under the "media" authority registered in setUp; pick returns it as the gallery
     * result and load answers file scans with it.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/1");
    /**
     * Fill colour of every picture png writes; comparing rendered or saved pixels with it tells
     * whether an effect changed the photo.
     */
    private static final int SRC = Color.rgb(200, 120, 40);

    @Before
    public void setUp() {
        // Clearing the scanner shadow keeps scan requests recorded by an earlier test from being
        // answered in this one.
        TestSupport.MediaScannerShadow.clear();
        TestSupport.grantStorage();
        // Registering MediaStoreProvider under "media" lets content Uris such as PICKED resolve to
        // the picture the provider holds.
        Robolectric.setupContentProvider(TestSupport.MediaStoreProvider.class, "media");
    }

    @Test
    public void cropShowsPicture() throws Exception {
        // With no ratio chosen, a 300x200 picture crops to width 200, the picture's height, as a
        // square frame would.
        CropActivity crop = crop(png("src.png", 300, 200));
        assertEquals(200, ((CropImageView) crop.findViewById(R.id.cropimageview)).getCroppedBitmap().getWidth());
    }

    @Test
    public void cropRatios() throws Exception {
        CropActivity crop = crop(png("src.png", 300, 200));
        CropImageView view = crop.findViewById(R.id.cropimageview);
        // ids and ratios pair up by index; free crop on 300x200 gives 300 / 200 = 1.5, so it keeps
        // the whole picture, and the 0.02 tolerance absorbs rounding of cropped sizes to whole
        // pixels.
        int[] ids = {R.id.free_crop_btn, R.id.crop_11_btn, R.id.crop_43_btn, R.id.crop_169_btn, R.id.crop_34_btn, R.id.crop_916_btn};
        float[] ratios = {1.5f, 1f, 4 / 3f, 16 / 9f, 3 / 4f, 9 / 16f};
        for (int i = 0; i < ids.length; i++) {
            // The frame is not reset between clicks, so each ratio is measured right after
            // switching from the one before.
            crop.findViewById(ids[i]).performClick();
            Bitmap b = view.getCroppedBitmap();
            assertEquals(ratios[i], b.getWidth() / (float) b.getHeight(), 0.02f);
        }
    }

    @Test
    public void cropDoneOpensMagic() throws Exception {
        // the Pictures copy cannot be made (a file stands where its folder goes): Done says so and stays
        TestSupport.saveFolder().getParentFile().mkdirs();
        // Parent folders are made first so createNewFile succeeds; the plain file then blocks
        // creating the save folder itself.
        assertTrue(TestSupport.saveFolder().createNewFile());
        CropActivity failed = crop(png("src.png", 300, 200));
        failed.findViewById(R.id.btn_done).performClick();
        // Waits up to 5000 ms for the loader to go before reading the dialog it leaves behind.
        assertTrue(TestSupport.idleUntil(() -> !TestSupport.loaderShowing(), 5000));
        assertEquals(failed.getString(R.string.failed_to_save), TestSupport.latestDialogMessage());
        assertFalse(failed.isFinishing());
        assertNull(shadowOf(failed).getNextStartedActivity());
        // Removing the blocking file lets the second CropActivity save normally.
        assertTrue(TestSupport.saveFolder().delete());

        CropActivity crop = crop(png("src.png", 300, 200));
        crop.findViewById(R.id.btn_done).performClick();
        // On success the screen finishes and starts MagicActivity with the path of the copy, 200
        // wide as in cropShowsPicture.
        assertTrue(TestSupport.idleUntil(crop::isFinishing, 5000));
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(MagicActivity.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("image_uri"));
        assertEquals(TestSupport.saveFolder(), out.getParentFile());
        assertEquals(200, BitmapFactory.decodeFile(out.getPath()).getWidth());
    }

    @Test
    public void magicOpens() throws Exception {
        // magic() waits until the 100x50 picture is loaded into the background view.
        MagicActivity magic = magic();
        Bitmap b = shown(magic);
        // The shown bitmap is as wide as the view and keeps the 2:1 shape, e.g. a 400-wide view
        // would show 400x200.
        assertEquals(bg(magic).getWidth(), b.getWidth());
        assertEquals(b.getWidth() / 2, b.getHeight());
    }

    @Test
    public void magicReplacesPhoto() throws Exception {
        MagicActivity magic = magic();
        // pick waits until the shown bitmap is no longer the same object before this read.
        pick(magic, png("photo.png", 40, 30));
        // The shown bitmap takes the picked picture's own width of 40.
        assertEquals(40, shown(magic).getWidth());
    }

    @Test
    public void magicCropsPhoto() throws Exception {
        MagicActivity magic = magic();
        File photo = png("photo.png", 300, 200);
        pick(magic, photo);
        click(magic, R.id.img_crop);
        ShadowActivity.IntentForResult started = shadowOf(magic).getNextStartedActivityForResult();
        // Crop is started for result with code 393 and the path of the last picked photo, not the
        // opening picture.
        assertEquals(393, started.requestCode);
        assertEquals(photo.getPath(), started.intent.getStringExtra("image_uri"));
        // Clearing the recorded intents keeps this one from being read again by a later
        // getNextStartedActivity.
        shadowOf(magic).clearNextStartedActivities();
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class, started.intent);
        // With a calling activity set, Done ends the crop with RESULT_OK and starts nothing,
        // unlike cropDoneOpensMagic.
        shadowOf(controller.get()).setCallingActivity(magic.getComponentName());
        CropActivity crop = load(controller.setup().visible().get(), photo);
        crop.findViewById(R.id.btn_done).performClick();
        assertTrue(TestSupport.idleUntil(crop::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertNull(shadowOf(crop).getNextStartedActivity());
        // The crop's result intent goes back to magic under the same request it was started with.
        shadowOf(magic).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // No ratio button was pressed, and the wait expects the shown bitmap to turn square within
        // 5000 ms.
        assertTrue(TestSupport.idleUntil(() -> shown(magic).getHeight() == shown(magic).getWidth(), 5000));
    }

    @Test
    public void magicAddsEmojiSticker() throws Exception {
        // The controller is kept so the activity can be destroyed at the end.
        ActivityController<MagicActivity> controller = open(png("src.png", 100, 50).getPath());
        MagicActivity magic = controller.get();
        click(magic, R.id.img_emoji);
        ShadowActivity.IntentForResult started = shadowOf(magic).getNextStartedActivityForResult();
        assertEquals(StickerActivity.class.getName(), started.intent.getComponent().getClassName());
        // StickerActivity is only checked as the target with code 333; the picking step is skipped
        // by building StikerEdit directly with an asset path.
        assertEquals(333, started.requestCode);
        StikerEdit edit = Robolectric.buildActivity(StikerEdit.class,
                new Intent().putExtra("sticker_path", "/android_asset/emoji/smiley/smiley_01.png")).setup().visible().get();
        ImageView sticker = edit.findViewById(R.id.img_stiker);
        // The sticker drawable loads asynchronously, so the OK button is pressed only after it
        // appears, up to 10 s.
        assertTrue(TestSupport.idleUntil(() -> sticker.getDrawable() != null, 10000));
        // Magic gets no activity result here, yet a sticker must land on its canvas.
        edit.findViewById(R.id.btn_ok).performClick();
        ViewGroup canvas = magic.findViewById(R.id.canvasView);
        assertTrue(TestSupport.idleUntil(() -> canvas.getChildCount() == 1, 10000));
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
        controller.destroy();
        // After destroy no receiver for "ACTION_DASH" is left registered on the application.
        assertFalse(shadowOf(magic.getApplication()).hasReceiverForIntent(new Intent("ACTION_DASH")));
    }

    @Test
    public void magicAddsTextSticker() throws Exception {
        MagicActivity magic = magic();
        addText(magic, png("text.png", 40, 40));
        // The text picture becomes the canvas's first child as a StickerView.
        assertTrue(((ViewGroup) magic.findViewById(R.id.canvasView)).getChildAt(0) instanceof StickerView);
    }

    @Test
    public void magicSelectsAndDeletesStickers() throws Exception {
        MagicActivity magic = magic();
        File text = png("text.png", 40, 40);
        addText(magic, text);
        addText(magic, text);
        ViewGroup canvas = magic.findViewById(R.id.canvasView);
        View first = canvas.getChildAt(0);
        // Touches at the canvas centre hit the stickers; the test relies on new stickers landing
        // there.
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;
        // drag the selected (second) sticker off the first, then tap the first to select it
        touch(canvas, MotionEvent.ACTION_DOWN, cx, cy);
        touch(canvas, MotionEvent.ACTION_MOVE, cx + 100, cy);
        touch(canvas, MotionEvent.ACTION_UP, cx + 100, cy);
        // The second sticker now sits 100 px to the right, so this tap at the centre reaches only
        // the first.
        touch(canvas, MotionEvent.ACTION_DOWN, cx, cy);
        touch(canvas, MotionEvent.ACTION_UP, cx, cy);
        // only the selected sticker has the delete handle, at its top-left corner
        touch(canvas, MotionEvent.ACTION_DOWN, cx - 20, cy - 20);
        // The touch 20 px up and left of centre, the corner of a 40x40 picture centred there,
        // removes one sticker.
        assertEquals(1, canvas.getChildCount());
        // The survivor is not the first sticker, so the tap had moved the selection to it before
        // deletion.
        assertNotSame(first, canvas.getChildAt(0));
    }

    @Test
    public void magicAppliesFilters() throws Exception {
        MagicActivity magic = magic();
        Bitmap original = shown(magic);
        RecyclerView list = magic.findViewById(R.id.effects_layout);
        // filter opens the effect panel on first use because the list has no adapter yet.
        filter(magic, 3);
        assertEquals(View.VISIBLE, magic.findViewById(R.id.effects_hor).getVisibility());
        // 21 entries: position 0 plus the 20 effects tried below.
        assertEquals(21, list.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            // Of the first four rows only the chosen position 3 shows its selection mark.
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, list.getChildAt(i).findViewById(R.id.iv_selected).getVisibility());
        }
        // Each effect 1 to 20 must replace the bitmap object and move pixel (5, 5) away from SRC.
        for (int n = 1; n <= 20; n++) {
            Bitmap before = shown(magic);
            filter(magic, n);
            assertNotSame(before, shown(magic));
            assertNotEquals(SRC, shown(magic).getPixel(5, 5));
        }
        filter(magic, 0);
        // Position 0 puts back the very bitmap first shown, not a copy of it.
        assertSame(original, shown(magic));
    }

    @Test
    public void magicRemoveAllRestoresPhoto() throws Exception {
        MagicActivity magic = magic();
        Bitmap original = shown(magic);
        addText(magic, png("text.png", 40, 40));
        filter(magic, 2);
        // Removing all clears stickers and the applied filter together.
        click(magic, R.id.img_emojiremove);
        assertEquals(0, ((ViewGroup) magic.findViewById(R.id.canvasView)).getChildCount());
        assertSame(original, shown(magic));
    }

    @Test
    public void magicAdjusts() throws Exception {
        MagicActivity magic = magic();
        // Adjustments are read from the rendered view, since they change what the view draws.
        ImageView bg = bg(magic);
        click(magic, R.id.img_adj);
        assertEquals(View.VISIBLE, magic.findViewById(R.id.ll_adj).getVisibility());
        SeekBar bar = magic.findViewById(R.id.seekbar_adjust);
        int[] tabs = {R.id.ll_img_brightness, R.id.ll_img_contrast, R.id.ll_img_saturation, R.id.ll_img_exposure, R.id.ll_img_hue};
        for (int tab : tabs) {
            click(magic, tab);
            assertEquals(View.VISIBLE, magic.findViewById(R.id.ll_adjustSeekbar).getVisibility());
            // Progress 160 must move the centre pixel away from SRC on each of the five tabs.
            bar.setProgress(160);
            assertNotEquals(SRC, pixel(bg));
            // Cancel returns the view to SRC, so each tab starts from the unadjusted photo.
            click(magic, R.id.img_cancel);
            assertEquals(SRC, pixel(bg));
        }
        click(magic, R.id.ll_img_temp);
        View temp = magic.findViewById(R.id.seekbar_adjustTemp);
        // The temperature control takes a touch, not a progress value; a touch at its right end,
        // width - 1, must change the colour.
        touch(temp, MotionEvent.ACTION_DOWN, temp.getWidth() - 1, 5);
        int warm = pixel(bg);
        assertNotEquals(SRC, warm);
        // After saving, the colour filter is gone but the rendered pixel keeps the adjusted value.
        click(magic, R.id.img_saveEffect);
        assertNull(bg.getColorFilter());
        assertEquals(warm, pixel(bg));
    }

    @Test
    public void magicBrush() throws Exception {
        MagicActivity magic = magic();
        click(magic, R.id.img_magic_brush);
        assertEquals(View.VISIBLE, magic.findViewById(R.id.ll_bursh).getVisibility());
        assertEquals(View.GONE, magic.findViewById(R.id.bottom_menu).getVisibility());
        RecyclerView list = magic.findViewById(R.id.brush_effects_layout);
        // The brush list fills asynchronously, so rows are waited for before clicking the first.
        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() > 0, 5000));
        assertEquals(10, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        // 600 ms of looper time pass after choosing a brush before painting.
        idle(600);
        View overlay = magic.findViewById(R.id.brushoverlay);
        stroke(overlay);
        // painted counts sampled pixels with non-zero alpha, so any stroke mark counts.
        assertTrue(painted(overlay) > 0);
        // Undo of the only stroke leaves the overlay empty.
        click(magic, R.id.layMagicBrushUndo);
        assertEquals(0, painted(overlay));
        stroke(overlay);
        // Delete also clears the overlay after a fresh stroke.
        click(magic, R.id.layMagicBrushDelete);
        assertEquals(0, painted(overlay));
        click(magic, R.id.layMagicBrushDone);
        assertEquals(View.VISIBLE, magic.findViewById(R.id.bottom_menu).getVisibility());
        // After Done, strokes leave no paint, so the overlay no longer draws from touches.
        stroke(overlay);
        assertEquals(0, painted(overlay));
    }

    @Test
    public void magicLocksPhoto() throws Exception {
        MagicActivity magic = magic();
        View bg = bg(magic);
        // In both passes, one lock click each, a drag from (10, 10) to (40, 30) with no ACTION_UP
        // leaves translationX at 30, the 40 - 10 distance.
        for (int i = 0; i < 2; i++) {
            click(magic, R.id.img_lock);
            touch(bg, MotionEvent.ACTION_DOWN, 10, 10);
            touch(bg, MotionEvent.ACTION_MOVE, 40, 30);
            assertEquals(30f, bg.getTranslationX(), 0.1f);
        }
    }

    @Test
    public void magicSavesAndShares() throws Exception {
        MagicActivity magic = magic();
        // With no edits, saving writes the photo unchanged, so the saved centre pixel equals SRC.
        click(magic, R.id.img_save);
        assertTrue(TestSupport.idleUntil(magic::isFinishing, 5000));
        Intent next = shadowOf(magic).getNextStartedActivity();
        assertEquals(SharePhoto.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("image_uri"));
        assertEquals(TestSupport.saveFolder(), out.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(out.getPath());
        assertEquals(SRC, TestSupport.centrePixel(saved));
    }

    @Test
    public void magicBackAsksToSave() throws Exception {
        MagicActivity magic = magic();
        // Back shows the "Save changes?" dialog that saveDialogButton checks.
        magic.onBackPressed();
        saveDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(TestSupport.idleUntil(magic::isFinishing, 5000));
        // Yes saves one file and finishes without starting another screen.
        assertNull(shadowOf(magic).getNextStartedActivity());
        assertEquals(1, TestSupport.saveFolder().list().length);
        MagicActivity other = magic();
        other.findViewById(R.id.img_back).performClick();
        // No finishes at once and writes nothing, so the folder still holds one file.
        saveDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
        assertEquals(1, TestSupport.saveFolder().list().length);
    }

    @Test
    public void magicTakesRemoteConfig() throws Exception {
        MagicActivity magic = magic();
        // Default values of true below only pass if statusCode 1 with disabledAd 0 wrote both
        // prefs as false; the update message shows in a dialog.
        config(magic, "{'statusCode':1,'disabledAd':0,'metaValues':{'updateType':1,'versionCode':2,'updateMessage':'New version'}}");
        assertFalse(AppUtils.getBooleanPref(magic, Constants.KEY_AD_STATUS, true));
        assertFalse(AppUtils.getBooleanPref(magic, Constants.KEY_NO_SERVICE, true));
        assertEquals("New version", TestSupport.latestDialogMessage());
        config(magic, "{'statusCode':3}");
        // The default of false proves statusCode 3 stored the no-service flag as true.
        assertTrue(AppUtils.getBooleanPref(magic, Constants.KEY_NO_SERVICE, false));
        assertEquals(magic.getString(R.string.no_service_available), TestSupport.latestDialogMessage());
    }

    @Test
    public void cropErrors() throws Exception {
        // no picture named: the screen closes
        assertTrue(Robolectric.buildActivity(CropActivity.class).setup().get().isFinishing());
        // a file that is no picture: the load fails with a message
        File bad = png("bad.png", 1, 1);
        // Three bytes replace the PNG, so the file can no longer be decoded.
        Files.write(bad.toPath(), new byte[]{1, 2, 3});
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent().putExtra("image_uri", bad.getPath())).setup().visible().get();
        // The scan must be answered before the load, and so its failure, can happen.
        TestSupport.answerScans(bad.getPath(), PICKED);
        assertTrue(TestSupport.idleUntil(() -> !TestSupport.loaderShowing(), 5000));
        assertEquals(crop.getString(R.string.Fail_to_load_image), TestSupport.latestDialogMessage());
        // an empty crop: Done says the save failed and stays, and nothing is written or opened
        crop.findViewById(R.id.btn_done).performClick();
        assertTrue(TestSupport.idleUntil(() -> !TestSupport.loaderShowing(), 5000));
        assertEquals(crop.getString(R.string.failed_to_save), TestSupport.latestDialogMessage());
        assertFalse(crop.isFinishing());
        assertNull(shadowOf(crop).getNextStartedActivity());
        // A failed save never creates the save folder.
        assertFalse(TestSupport.saveFolder().exists());
        // a folder instead of a file, or a scan that gives no entry: the loading view goes
        Robolectric.buildActivity(CropActivity.class, new Intent().putExtra("image_uri", bad.getParent())).setup().visible();
        assertFalse(TestSupport.loaderShowing());
        assertEquals(crop.getString(R.string.Fail_to_load_image), TestSupport.latestDialogMessage());
        // Clearing stops the earlier scan answer from reaching the next activity.
        TestSupport.MediaScannerShadow.clear();
        Robolectric.buildActivity(CropActivity.class, new Intent().putExtra("image_uri", bad.getPath())).setup().visible();
        // A scan that yields a null Uri ends the load with the same message.
        TestSupport.answerScans(bad.getPath(), null);
        assertTrue(TestSupport.idleUntil(() -> !TestSupport.loaderShowing(), 5000));
        assertEquals(crop.getString(R.string.Fail_to_load_image), TestSupport.latestDialogMessage());
    }

    @Test
    public void magicMissingPicture() throws Exception {
        // Without an "image_uri" extra, MagicActivity finishes straight away.
        assertTrue(Robolectric.buildActivity(MagicActivity.class).setup().get().isFinishing());
        MagicActivity magic = magic();
        String missing = magic.getString(R.string.Picture_not_exist_in_memory_card);
        // crop before a photo was picked
        click(magic, R.id.img_crop);
        assertEquals(missing, ShadowToast.getTextOfLatestToast());
        // No photo had been picked, so crop starts nothing and only toasts.
        assertNull(shadowOf(magic).getNextStartedActivityForResult());
        // the picker names a file that is gone
        ShadowToast.reset();
        File gone = png("gone.png", 1, 1);
        // The file is deleted after png set it as the provider's picture, so the picker names a
        // path with no file.
        gone.delete();
        pick(magic, gone);
        assertEquals(missing, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void magicFilterFailsWithoutPicture() throws Exception {
        // magic() is not used because it would wait for a drawable that never loads.
        MagicActivity magic = open("/sdcard/none.png").get();
        assertTrue(TestSupport.idleUntil(() -> !TestSupport.loaderShowing(), 5000));
        filter(magic, 2);
        assertNull(bg(magic).getDrawable());
        // The failed filter also hides the loader.
        assertFalse(TestSupport.loaderShowing());
    }

    private static CropActivity crop(File f) throws Exception {
        // The intent carries a file path, not a Uri, under "image_uri".
        return load(Robolectric.buildActivity(CropActivity.class,
                new Intent().putExtra("image_uri", f.getPath())).setup().visible().get(), f);
    }

    private static CropActivity load(CropActivity crop, File f) throws Exception {
        // The loader must stay up until the scan is answered.
        assertTrue(TestSupport.loaderShowing());
        TestSupport.answerScans(f.getPath(), PICKED);
        CropImageView view = crop.findViewById(R.id.cropimageview);
        // Loading is done only when the drawable is set and the loader is gone, up to 5000 ms.
        assertTrue(TestSupport.idleUntil(() -> view.getDrawable() != null && !TestSupport.loaderShowing(), 5000));
        return crop;
    }

    private static ActivityController<MagicActivity> open(String path) {
        // setup and visible run the lifecycle to resumed and attach the window, so views have
        // sizes.
        return Robolectric.buildActivity(MagicActivity.class, new Intent().putExtra("image_uri", path)).setup().visible();
    }

    /** MagicActivity on a 100x50 picture, loaded. */
    private static MagicActivity magic() throws Exception {
        // png sets the provider's picture to src.png before the activity starts.
        MagicActivity magic = open(png("src.png", 100, 50).getPath()).get();
        assertTrue(TestSupport.idleUntil(() -> bg(magic).getDrawable() != null, 5000));
        return magic;
    }

    private static ImageView bg(MagicActivity magic) {
        return magic.findViewById(R.id.img_main_background);
    }

    private static Bitmap shown(MagicActivity magic) {
        // Throws if the background holds no drawable or one that is not a BitmapDrawable.
        return ((BitmapDrawable) bg(magic).getDrawable()).getBitmap();
    }

    /** The gallery returns f as a media Uri. */
    private static void pick(MagicActivity magic, File f) throws Exception {
        // The bitmap object is kept so a change can be detected by identity.
        Bitmap before = shown(magic);
        click(magic, R.id.img_add_photo);
        ShadowActivity.IntentForResult started = shadowOf(magic).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        assertEquals(292, started.requestCode);
        // The provider serves f when the picked Uri is opened.
        TestSupport.MediaStoreProvider.picture = f;
        shadowOf(magic).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        // For a missing file the wait is only 100 ms, as the shown bitmap never changes; the
        // result is not checked.
        TestSupport.idleUntil(() -> shown(magic) != before, f.exists() ? 5000 : 100);
    }

    /** TextActivity returns f as its text picture. */
    private static void addText(MagicActivity magic, File f) {
        click(magic, R.id.img_textplus);
        ShadowActivity.IntentForResult started = shadowOf(magic).getNextStartedActivityForResult();
        assertEquals(TextActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(444, started.requestCode);
        // The text picture comes back as a file path under "text_path", not as a Uri.
        shadowOf(magic).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("text_path", f.getPath()));
        // idle(0) runs the work posted by the result without moving the clock.
        idle(0);
    }

    private static void filter(MagicActivity magic, int n) throws Exception {
        RecyclerView list = magic.findViewById(R.id.effects_layout);
        // The first call opens the panel and waits for more than n rows, so row n exists.
        if (list.getAdapter() == null) {
            click(magic, R.id.img_effect);
            assertTrue(TestSupport.idleUntil(() -> list.getChildCount() > n, 5000));
        }
        // Scrolling to n makes sure its row is bound before the click.
        list.scrollToPosition(n);
        idle(50);
        list.findViewHolderForAdapterPosition(n).itemView.performClick();
        // The effect is applied when the loader goes, up to 5000 ms.
        assertTrue(TestSupport.idleUntil(() -> !TestSupport.loaderShowing(), 5000));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // 200 ms of looper time lets work posted by the click run.
        idle(200);
    }

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock and runs tasks due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void stroke(View v) {
        // A 100 px horizontal line from (20, 20) to (120, 20).
        touch(v, MotionEvent.ACTION_DOWN, 20, 20);
        touch(v, MotionEvent.ACTION_MOVE, 120, 20);
        touch(v, MotionEvent.ACTION_UP, 120, 20);
    }

    private static int painted(View v) {
        Bitmap b = TestSupport.renderView(v);
        int n = 0;
        // Every second pixel in both directions is read, so a 200x100 render gives 100 x 50 = 5000
        // samples.
        for (int x = 0; x < b.getWidth(); x += 2) {
            for (int y = 0; y < b.getHeight(); y += 2) {
                n += Color.alpha(b.getPixel(x, y)) != 0 ? 1 : 0;
            }
        }
        return n;
    }

    private static int pixel(ImageView v) {
        // The centre of the drawn view shows colour filters that the bitmap alone would not.
        return TestSupport.centrePixel(TestSupport.renderView(v));
    }

    private static void saveDialogButton(int which) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog title is checked so the wrong dialog is never answered.
        assertEquals("Save changes?", ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        d.getButton(which).performClick();
        idle(0);
    }

    private static void config(MagicActivity magic, String json) {
        String pkg = magic.getPackageName();
        // The config arrives as a local broadcast on the package's ".UPDATE_ACTION" with the JSON
        // in ".SPLASH_DATA".
        LocalBroadcastManager.getInstance(magic).sendBroadcast(
                new Intent(pkg + ".UPDATE_ACTION").putExtra(pkg + ".SPLASH_DATA", json));
        idle(0);
    }

    /** A w x h picture in SRC colour; the media store serves it. */
    private static File png(String name, int w, int h) throws Exception {
        // Pictures go in the public DCIM folder, apart from the save folder the tests count.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        TestSupport.MediaStoreProvider.picture = TestSupport.writePicture(new File(dir, name), w, h, SRC);
        return TestSupport.MediaStoreProvider.picture;
    }
}

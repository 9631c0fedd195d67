/*
 * Drives the photo editor, sticker list, sticker tint screen, emoji picker and text screen under
 * Robolectric. Each activity is started with a real intent, and the tests check the views, files,
 * started intents and broadcasts it produces. The helpers open each screen and then wait, idling
 * the main looper in 20 ms steps, until background work has visibly finished: sticker unpacking,
 * thumbnail loading or preview decoding. Shared state lives on disk. setUp wipes AppLinks.rootPath
 * so every test sees a fresh unpack. Saves land in the save folder as temp.png, or in the app
 * files directory as Nature_1.png. Dialogs are found newest first among those shown, and views by
 * a depth-first walk.
 */
package com.nornevik.life.editor;

import static com.nornevik.life.editor.TestSupport.renderView;
import static com.nornevik.life.editor.TestSupport.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nornevik.life.editor.Activity.CropActivity;
import com.nornevik.life.editor.Activity.Edit_photo;
import com.nornevik.life.editor.Activity.StickerActivity;
import com.nornevik.life.editor.Activity.StickerList;
import com.nornevik.life.editor.Activity.StikerEdit;
import com.nornevik.life.editor.Activity.TextActivity;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppLinks;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.nornevik.life.editor.CommonDataUtils.stickerview.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Jobs of Edit_photo (E), StickerList (L), StikerEdit (K), StickerActivity (P) and TextActivity
 * (T) through the real activities, started with the intents the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File saveFolder = TestSupport.saveFolder();
    /**
     * Path that both the editor and StikerEdit save to; started-intent and broadcast extras are
     * compared against this exact string, so it must match character for character.
     */
    private final String temp = new File(saveFolder, "temp.png").getAbsolutePath();
    /**
     * Where TextActivity writes its PNG; the permission test turns this path into a directory so
     * that the write has somewhere it cannot go.
     */
    private final File textPng = new File(app.getFilesDir(), "Nature_1.png");

    @Before
    public void setUp() {
        // Recursive delete of the unpacked stickers and any sticker.zip, so openEditor's wait for
        // kid_2.png and for the zip to be gone reflects this run's unpacking and not an earlier
        // one.
        deleteAll(new File(AppLinks.rootPath));
    }

    // E1, E2: the photo is shown and the sticker pack is unpacked into rootPath
    @Test
    public void editorShowsPhotoAndUnpacksStickers() throws Exception {
        Edit_photo editor = openEditor(); // it waits until img_main shows the (green) photo
        for (String f : new String[]{"men/hair_style/hair_style_1.png", "women/tshirt/tshirt_2.png", "kid/kid_1.png"}) {
            // One sample file each from the men, women and kid folders, resolved under
            // rootPath/sticker/, serves as evidence that the whole pack was extracted.
            assertTrue(f, new File(AppLinks.rootPath + "sticker/" + f).isFile());
        }
        // After extraction the archive itself must no longer exist in rootPath.
        assertFalse(new File(AppLinks.rootPath + "sticker.zip").exists());
    }

    // E3: the emoji dialog lists emoji1/; a tap opens StikerEdit on that emoji
    @Test
    public void emojiDialogOpensStikerEdit() throws Exception {
        Edit_photo editor = openEditor();
        click(editor, R.id.img_celebrity);
        // The emoji dialog is picked out by containing recyclerViewEmojie rather than by type; a
        // null result here makes the next line throw.
        Dialog dialog = dialog(d -> d.findViewById(R.id.recyclerViewEmojie) != null);
        RecyclerView list = dialog.findViewById(R.id.recyclerViewEmojie);
        // emoji1/ is expected to hold six entries.
        assertEquals(6, list.getAdapter().getItemCount());
        // Cell 1 is tapped next, so at least two cells must be laid out and cell 1's thumbnail
        // loaded; cell 1 maps to emoji_02, as the following assertion shows.
        assertTrue(waitFor(() -> list.getChildCount() > 1 && shows(list.getChildAt(1))));
        list.getChildAt(1).performClick();
        // started() both pops the queued intent and checks that it targets StikerEdit, so a second
        // call would see the next intent, not this one.
        assertEquals("/android_asset/emoji1/emoji_02.png", started(editor, StikerEdit.class).getStringExtra("sticker_path"));
        assertFalse(dialog.isShowing());
    }

    // E4, L1, L2: men, women, other and kids list their folders; a tap opens StikerEdit on the file
    @Test
    public void categoriesListStickersAndOpenStikerEdit() throws Exception {
        Edit_photo editor = openEditor();
        int[] buttons = {R.id.img_men, R.id.img_women, R.id.img_other, R.id.img_kids};
        // Parallel to buttons: button i must list counts[i] stickers whose first file is first[i];
        // for example img_kids lists 2 and its first cell is kid/kid_1.
        int[] counts = {32, 36, 20, 2};
        String[] first = {"men/hair_style/hair_style_1", "women/hairstyle/hairstyle_1", "other/birthday/birthday_1", "kid/kid_1"};
        for (int i = 0; i < buttons.length; i++) {
            click(editor, buttons[i]);
            // StickerList is built from the very intent the editor queued, so whatever extras the
            // editor put on it reach the list as they would in the app.
            StickerList list = Robolectric.buildActivity(StickerList.class,
                    started(editor, StickerList.class)).setup().visible().get();
            RecyclerView grid = list.findViewById(R.id.recyclerViewSticker);
            assertEquals(counts[i], grid.getAdapter().getItemCount());
            assertTrue(waitFor(() -> grid.getChildCount() > 0 && shows(grid.getChildAt(0))));
            grid.getChildAt(0).performClick();
            // Expected path is rootPath + "sticker/" + first[i] + ".png"; for men that is
            // rootPath/sticker/men/hair_style/hair_style_1.png.
            assertEquals(AppLinks.rootPath + "sticker/" + first[i] + ".png",
                    started(list, StikerEdit.class).getStringExtra("sticker_path"));
        }
    }

    // K1-K4, K7: swatches, the colour picker, the opacity and hue bars change the sticker; back closes
    @Test
    public void stikerEditTintsSticker() throws Exception {
        StikerEdit edit = openStikerEdit("/android_asset/emoji1/emoji_01.png");
        ImageView preview = edit.findViewById(R.id.img_stiker);
        // Centre colour of the untinted sticker, kept so img_default can be shown to restore it
        // exactly.
        int original = shownPixel(preview);
        click(edit, R.id.c6);
        // The c6 swatch must turn the centre pixel opaque 0xFF8D5524 and reveal its c6_r marker.
        assertEquals(0xFF8D5524, shownPixel(preview));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.c6_r).getVisibility());
        click(edit, R.id.img_default);
        assertEquals(original, shownPixel(preview));

        click(edit, R.id.img_color_pk);
        Dialog picker = dialog(d -> d instanceof AlertDialog);
        // The picker's red swatch has no id to look up, so it is found by a ColorDrawable
        // background of 0xFFF44336; button1 is the dialog's positive button.
        find(picker.getWindow().getDecorView(), v -> v.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) v.getBackground()).getColor() == 0xFFF44336).performClick();
        picker.findViewById(android.R.id.button1).performClick();
        assertTrue(waitFor(() -> !picker.isShowing()));
        assertEquals(0xFFF44336, shownPixel(preview));
        // After a picker colour, the picker's own marker img_color_pk_r becomes visible.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.img_color_pk_r).getVisibility());

        seek(edit, R.id.seekbar_color, 128);
        // Progress 128 on the opacity bar must give the shown bitmap's centre pixel an alpha of
        // exactly 128.
        assertEquals(128, Color.alpha(shownPixel(preview)));
        // The hue check compares the rendered view, not the drawable's bitmap, so it holds whether
        // hue is applied to the bitmap or as a filter on the view.
        int before = TestSupport.centrePixel(renderView(preview));
        seek(edit, R.id.seekbar_adjust_color, 150);
        assertNotEquals(before, TestSupport.centrePixel(renderView(preview)));
        click(edit, R.id.btn_back);
        // Back must finish StikerEdit.
        assertTrue(edit.isFinishing());

        // a sticker that does not load: a swatch and the opacity bar leave the preview empty
        Intent missing = new Intent(app, StikerEdit.class).putExtra("sticker_path", "/android_asset/emoji1/none.png");
        // Built directly instead of through openStikerEdit, whose wait requires a loaded preview.
        StikerEdit empty = Robolectric.buildActivity(StikerEdit.class, missing).setup().visible().get();
        click(empty, R.id.c6);
        seek(empty, R.id.seekbar_color, 128);
        // The preview must still hold a BitmapDrawable, now with a null bitmap; any other drawable
        // type would fail the cast.
        assertNull(((BitmapDrawable) ((ImageView) empty.findViewById(R.id.img_stiker)).getDrawable()).getBitmap());
    }

    // K6, L3, E5: OK saves the sticker, closes StickerList and places it on the editor's canvas
    @Test
    public void stikerEditOkPlacesStickerOnEditor() throws Exception {
        Edit_photo editor = openEditor();
        // Kids, with only two stickers, gives a short grid; its first cell is tapped without
        // waiting for the thumbnail.
        click(editor, R.id.img_kids);
        StickerList list = Robolectric.buildActivity(StickerList.class,
                shadowOf(editor).getNextStartedActivity()).setup().visible().get();
        RecyclerView grid = list.findViewById(R.id.recyclerViewSticker);
        assertTrue(waitFor(() -> grid.getChildCount() > 0));
        grid.getChildAt(0).performClick();
        // StikerEdit is opened on the path StickerList actually sent, which is kid/kid_1.png under
        // rootPath.
        StikerEdit edit = openStikerEdit(shadowOf(list).getNextStartedActivity().getStringExtra("sticker_path"));

        click(edit, R.id.btn_ok);
        ViewGroup canvas = editor.findViewById(R.id.canvasView);
        // The OK press reaches the editor by broadcast; the editor must then hold exactly one
        // child on canvasView, a StickerView.
        assertTrue(waitFor(() -> canvas.getChildCount() == 1));
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
        assertTrue(new File(temp).isFile());
        assertTrue(edit.isFinishing());
        // Both StikerEdit and the StickerList that launched it must finish.
        assertTrue(list.isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast must carry temp as sticker_path.
        assertEquals(temp, sent.get(sent.size() - 1).getStringExtra("sticker_path"));
    }

    // E5: a sticker saved again at the same path shows its new look; stickers can be moved,
    // selected and deleted with the delete handle
    @Test
    public void stickersCanBeMovedSelectedAndDeleted() throws Exception {
        Edit_photo editor = openEditor();
        ViewGroup canvas = editor.findViewById(R.id.canvasView);
        View frame = editor.findViewById(R.id.layout_main_frame);
        File sticker = new File(app.getCacheDir(), "sticker.png");
        // The same file is written red, then blue, and announced with ACTION_DASH each time, so
        // the second sticker must not reuse the first one's image for the same path.
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            TestSupport.writePicture(sticker, 60, 60, color);
            app.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", sticker.getAbsolutePath()));
            // count is taken before waiting; the lambda needs an effectively final value, and each
            // broadcast must add exactly one child.
            int count = canvas.getChildCount();
            assertTrue(waitFor(() -> canvas.getChildCount() == count + 1));
        }
        // Child 1, added last, is the blue sticker drawn on top.
        View blue = canvas.getChildAt(1);
        int cx = canvas.getWidth() / 2, cy = canvas.getHeight() / 2;
        // Both 60x60 stickers start centred on the canvas, so the centre pixel shows the topmost
        // one, blue.
        assertEquals(Color.BLUE, renderView(canvas).getPixel(cx, cy));
        // drag the blue one (in edit) off the centre, then touch the red one under it to select it
        touch(frame, MotionEvent.ACTION_DOWN, cx, cy);
        touch(frame, MotionEvent.ACTION_MOVE, cx + 100, cy + 100);
        touch(frame, MotionEvent.ACTION_UP, cx + 100, cy + 100);
        assertEquals(Color.BLUE, renderView(canvas).getPixel(cx + 100, cy + 100));
        assertEquals(Color.RED, renderView(canvas).getPixel(cx, cy));
        // A tap at the centre now hits red, which selects it.
        touch(frame, MotionEvent.ACTION_DOWN, cx, cy);
        touch(frame, MotionEvent.ACTION_UP, cx, cy);
        // the red one's delete handle (its top-left corner) removes it
        touch(frame, MotionEvent.ACTION_DOWN, cx - 30, cy - 30);
        touch(frame, MotionEvent.ACTION_UP, cx - 30, cy - 30);
        assertEquals(1, canvas.getChildCount());
        // The survivor must be the very same blue view instance, so red was the one removed.
        assertSame(blue, canvas.getChildAt(0));
    }

    // E6: unlocked, the photo follows the finger; locked, it stays
    @Test
    public void lockDecidesWhetherPhotoMoves() throws Exception {
        Edit_photo editor = openEditor();
        ImageView lock = editor.findViewById(R.id.img_lock);
        View photo = editor.findViewById(R.id.img_main);
        // One click must unlock, which swaps the icon to btn_unlock.
        lock.performClick();
        assertEquals(R.drawable.btn_unlock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        // A drag from (10,10) to (50,40) must translate the photo by the finger's delta: 40 in x,
        // 30 in y.
        touch(photo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(photo, MotionEvent.ACTION_MOVE, 50, 40);
        touch(photo, MotionEvent.ACTION_UP, 50, 40);
        assertEquals(40f, photo.getTranslationX(), 0.01);
        assertEquals(30f, photo.getTranslationY(), 0.01);

        // Locked again: a further drag of (70, 70) must leave translationX at 40.
        lock.performClick();
        assertEquals(R.drawable.btn_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        touch(photo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(photo, MotionEvent.ACTION_MOVE, 80, 80);
        assertEquals(40f, photo.getTranslationX(), 0.01);
    }

    // E7: Next saves the composite and opens CropActivity with its path
    @Test
    public void nextSavesAndOpensCrop() throws Exception {
        Edit_photo editor = openEditor();
        View frame = editor.findViewById(R.id.layout_main_frame);
        click(editor, R.id.img_next);
        // Waits for any started activity, then checks that it is CropActivity carrying image_uri
        // equal to temp.
        assertTrue(waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null));
        assertEquals(temp, started(editor, CropActivity.class).getStringExtra("image_uri"));
        Bitmap saved = BitmapFactory.decodeFile(temp);
        // The composite's width must equal layout_main_frame's, and green at the frame centre
        // shows the photo was drawn there.
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(Color.GREEN, saved.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
    }

    // E8: back after a change asks to save; "save" only toasts, "discard" closes the editor
    @Test
    public void backAfterChangeShowsSaveDialog() throws Exception {
        Edit_photo editor = openEditor();
        // Tapping the photo is what counts as a change here, so that back asks to save.
        click(editor, R.id.img_main);
        editor.onBackPressed();
        Dialog ask = dialog(d -> d instanceof AlertDialog);
        // button1 is the positive button; button2, used below, is the negative one.
        ask.findViewById(android.R.id.button1).performClick();
        assertTrue(waitFor(() -> !ask.isShowing()));
        // Toast text is compared exactly as the app writes it.
        assertEquals("GO Ahed", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        dialog(d -> d instanceof AlertDialog).findViewById(android.R.id.button2).performClick();
        assertTrue(waitFor(editor::isFinishing));
    }

    // No image_uri finishes the editor; a failed save neither opens Crop nor sends the sticker
    @Test
    public void missingPhotoAndFailedSaves() throws Exception {
        // Built without an intent, so image_uri is absent; the activity must already be finishing
        // after setup.
        assertTrue(Robolectric.buildActivity(Edit_photo.class).setup().get().isFinishing());
        assertTrue(waitFor(() -> dialog(d -> true) == null)); // its sticker unpacking still runs
        Edit_photo editor = openEditor();
        StikerEdit edit = openStikerEdit("/android_asset/emoji1/emoji_01.png");
        // Swapping the save folder for a plain file makes every write into it fail, for the editor
        // and StikerEdit alike.
        deleteAll(saveFolder);
        saveFolder.getParentFile().mkdirs();
        assertTrue(saveFolder.createNewFile()); // a file where the save folder should be
        click(editor, R.id.img_next);
        click(edit, R.id.btn_ok);
        // Waits until no dialog shows, so any save still running has ended before anything is
        // checked.
        assertTrue(waitFor(() -> dialog(d -> true) == null));
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(edit.isFinishing());
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // No sticker broadcast may have been sent by the failed OK.
            assertNotEquals("ACTION_DASH", sent.getAction());
        }
    }

    // P1: places comes first; each category frame shows its emoji and tints its icon
    @Test
    public void pickerCategoriesShowTheirEmoji() throws Exception {
        StickerActivity picker = openPicker();
        // image12 on the first page holds places_12, so places is the category shown first.
        assertEquals("places_12.png", picker.findViewById(R.id.image12).getTag());
        ImageView first = picker.findViewById(R.id.image01);
        assertTrue(waitFor(() -> first.getDrawable() instanceof BitmapDrawable));
        // Each category in turn must load its _01 emoji into image01 and tint its own icon
        // 0xFF424242; once another category is chosen, smiley's icon is white again.
        for (String name : new String[]{"smiley", "symbols", "objects", "nature", "places"}) {
            click(picker, id("frm_" + name + "_emoji"));
            assertTrue(name, waitFor(() -> (name + "_01.png").equals(first.getTag())));
            assertEquals(0xFF424242, tint(picker, id("img_" + name + "_emoji")));
        }
        assertEquals(Color.WHITE, tint(picker, R.id.img_smiley_emoji));
    }

    // P2: the arrows page through a category and on into its neighbours
    @Test
    public void pickerArrowsPageAcrossCategories() throws Exception {
        StickerActivity picker = openPicker();
        // Paging from places page one: next shows places_13, so twelve emoji per page; next again
        // moves on to objects_01; then three backs give places_13, places_01 and finally
        // smiley_01.
        String[] expected = {"places_13.png", "objects_01.png", "places_13.png", "places_01.png", "smiley_01.png"};
        int[] arrows = {R.id.frm_next, R.id.frm_next, R.id.frm_previous, R.id.frm_previous, R.id.frm_previous};
        for (int i = 0; i < arrows.length; i++) {
            click(picker, arrows[i]);
            String name = expected[i];
            assertTrue(name, waitFor(() -> name.equals(picker.findViewById(R.id.image01).getTag())));
        }
        // On the page that starts with smiley_01, image05 must carry no tag.
        assertNull(picker.findViewById(R.id.image05).getTag());
    }

    // P3: a tap opens StikerEdit on that emoji (mend 5), which loads it, and the picker closes
    @Test
    public void pickerTapOpensStikerEdit() throws Exception {
        StickerActivity picker = openPicker();
        click(picker, R.id.image03);
        // The path comes from the picker's queued intent, and StikerEdit is then opened on it
        // below.
        String path = started(picker, StikerEdit.class).getStringExtra("sticker_path");
        assertEquals("/android_asset/emoji/places/places_03.png", path);
        assertTrue(picker.isFinishing());
        openStikerEdit(path); // it waits for the emoji to show
    }

    // T1: the text dialog sets the text, opened from the text itself or the keyboard button
    @Test
    public void textDialogSetsText() throws Exception {
        TextActivity text = openText();
        TextView view = text.findViewById(R.id.textView);
        // Tapping the text opens the entry dialog; enterText fills it and confirms.
        view.performClick();
        enterText("Hello");
        assertEquals("Hello", view.getText().toString());
        // The inputKet button opens the same dialog a second time.
        click(text, R.id.inputKet);
        enterText("Hi there");
        assertEquals("Hi there", view.getText().toString());
    }

    // T2, T3: the font list applies the asset font; the style dialog makes it bold, normal, then italic
    @Test
    public void textFontAndStyle() throws Exception {
        TextActivity text = openText();
        TextView view = text.findViewById(R.id.textView);
        // Reset to DEFAULT so the font check below measures a change.
        view.setTypeface(Typeface.DEFAULT);
        click(text, R.id.btn_font);
        assertEquals(View.VISIBLE, text.findViewById(R.id.fontLayout).getVisibility());
        ((AdapterView<?>) text.findViewById(R.id.fontGallery)).performItemClick(null, 0, 0);
        Paint dejaVu = new Paint(view.getPaint());
        dejaVu.setTypeface(Typeface.createFromAsset(app.getAssets(), "fonts/DejaVuSans.ttf"));
        assertEquals(dejaVu.measureText("Hello"), view.getPaint().measureText("Hello"), 0.01);

        // Each style value doubles as the list position, since in Typeface NORMAL is 0, BOLD 1 and
        // ITALIC 2. The dialog's rows must therefore run normal, bold, italic, plus a fourth, and
        // every pick must set exactly that style.
        int[] styles = {Typeface.BOLD, Typeface.NORMAL, Typeface.ITALIC};
        for (int style : styles) {
            click(text, R.id.btn_normal_bold_font);
            AlertDialog dialog = (AlertDialog) dialog(d -> d instanceof AlertDialog);
            ListView items = dialog.getListView();
            assertTrue(waitFor(() -> items.getChildCount() == 4));
            items.performItemClick(items.getChildAt(style), style, style);
            assertTrue(waitFor(() -> !dialog.isShowing()));
            assertEquals(style, view.getTypeface().getStyle());
        }
    }

    // T4: the colour list shows its swatches and sets the start colour, or the end one; the check
    // box draws the gradient
    @Test
    public void textColourAndGradient() throws Exception {
        TextActivity text = openText();
        TextView view = text.findViewById(R.id.textView);
        // "HHHH" gives solid strokes from top to bottom for textColours to sample.
        view.setText("HHHH");
        click(text, R.id.btn_textColor);
        assertEquals(View.VISIBLE, text.findViewById(R.id.colorLayout).getVisibility());
        AdapterView<?> colours = text.findViewById(R.id.colorGallery);
        // Swatches are only drawn once the gallery has been laid out.
        assertTrue(waitFor(() -> colours.getWidth() > 0));
        // Each colour must appear in at least one swatch, sampled at a quarter of its width and
        // half its height.
        for (int colour : new int[]{0xFF000000, 0xFFF44336}) { // colorArray[1] and [2], each on its swatch
            boolean shown = false;
            for (int c = 0; c < colours.getChildCount(); c++) {
                Bitmap item = renderView(colours.getChildAt(c));
                shown |= item.getPixel(item.getWidth() / 4, item.getHeight() / 2) == colour;
            }
            assertTrue(shown);
        }
        // Position 2 sets the start colour: btn_singleColor is tinted 0xFFF44336, and the text is
        // that colour from top to bottom.
        colours.performItemClick(null, 2, 2);
        assertEquals(0xFFF44336, tint(text, R.id.btn_singleColor));
        assertArrayEquals(new int[]{0xFFF44336, 0xFFF44336}, textColours(renderView(view)));

        // In multi-colour mode, position 7 sets the end colour 0xFF2196F3 on btn_multiColor, but
        // the text stays plain red until the check box is ticked.
        click(text, R.id.btn_multiColor);
        colours.performItemClick(null, 7, 7);
        assertEquals(0xFF2196F3, tint(text, R.id.btn_multiColor));
        assertArrayEquals(new int[]{0xFFF44336, 0xFFF44336}, textColours(renderView(view)));
        click(text, R.id.colorCheckBox);
        int[] gradient = textColours(renderView(view));
        assertEquals(0xFFF44336, gradient[0]);
        // With the gradient on, the top stays red while the bottom gains blue, read as a larger
        // blue channel.
        assertTrue(Color.blue(gradient[1]) > Color.blue(0xFFF44336));
    }

    // T5, T6: shadow colour, offset and radius; text size and opacity
    @Test
    public void textShadowSizeAndOpacity() throws Exception {
        TextActivity text = openText();
        TextView view = text.findViewById(R.id.textView);
        click(text, R.id.btn_textStyle);
        assertEquals(View.VISIBLE, text.findViewById(R.id.textStyleLayout).getVisibility());
        ((AdapterView<?>) text.findViewById(R.id.shadowcolorGallery)).performItemClick(null, 1, 1);
        // The expected values fix these points: XY progress 75 gives a shadow dx of 5, and radius
        // progress 20 gives a radius of 4.
        seek(text, R.id.shadwoXYSeekBar, 75);
        seek(text, R.id.shadowRadiosSeekBar, 20);
        assertEquals(Color.BLACK, view.getShadowColor());
        assertEquals(5f, view.getShadowDx(), 0.01);
        assertEquals(4f, view.getShadowRadius(), 0.01);

        seek(text, R.id.seekBar, 50);
        seek(text, R.id.textOpacitySeekBar, 40);
        // Size progress 50 is in sp, so the pixel size is 50 × scaledDensity; opacity progress 40
        // gives an alpha of 0.4.
        assertEquals(50 * app.getResources().getDisplayMetrics().scaledDensity, view.getTextSize(), 0.01);
        assertEquals(0.4f, view.getAlpha(), 0.001);
    }

    // T7, T8: OK returns the rendered PNG; cancel returns RESULT_CANCELED
    @Test
    public void textOkReturnsPngAndCancelCancels() throws Exception {
        TextActivity text = openText();
        ((TextView) text.findViewById(R.id.textView)).setText("Hello");
        click(text, R.id.btn_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        assertEquals(textPng.getAbsolutePath(), shadowOf(text).getResultIntent().getStringExtra("text_path"));
        Bitmap saved = BitmapFactory.decodeFile(textPng.getAbsolutePath());
        // The saved PNG must be as wide as textviewLayout, so it is that layout that is captured.
        assertEquals(text.findViewById(R.id.textviewLayout).getWidth(), saved.getWidth());
        // With no colour chosen, the text is drawn in the default colour.
        assertArrayEquals(new int[]{0xFF009688, 0xFF009688}, textColours(saved)); // colorArray[10]
        assertTrue(text.isFinishing());

        TextActivity other = openText();
        click(other, R.id.btn_cancel);
        // Cancel must set RESULT_CANCELED and finish.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        assertTrue(other.isFinishing());
    }

    // The buttons wait for the storage permission; an empty entry clears the text; a PNG that
    // cannot be written is only logged and its path is still returned
    @Test
    public void textPermissionEmptyTextAndFailedSave() throws Exception {
        // Built without a grant: OK only requests permission with STORAGE_PERMISSION_REQUEST_CODE
        // and does not finish.
        TextActivity text = Robolectric.buildActivity(TextActivity.class).setup().visible().get();
        click(text, R.id.btn_ok);
        assertFalse(text.isFinishing());
        assertEquals(Constants.STORAGE_PERMISSION_REQUEST_CODE, shadowOf(text).getLastRequestedPermission().requestCode);

        // The grant is made without delivering a permission result, and the next OK click works
        // anyway.
        TestSupport.grantStorage();
        TextView view = text.findViewById(R.id.textView);
        view.setText("Hello");
        view.performClick();
        // An empty entry must clear the text rather than be ignored.
        enterText("");
        assertEquals("", view.getText().toString());
        // mkdirs returns true only when it creates the directory, so this also proves Nature_1.png
        // did not exist yet.
        assertTrue(textPng.mkdirs());
        click(text, R.id.btn_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        assertEquals(textPng.getAbsolutePath(), shadowOf(text).getResultIntent().getStringExtra("text_path"));
    }

    /**
     * Grants storage and writes a 200x150 green photo, then starts the editor on it. It waits
     * until the unpack is done (kid_2.png present, zip gone), no dialog shows, and img_main's
     * centre renders green.
     */
    private Edit_photo openEditor() throws Exception {
        TestSupport.grantStorage();
        File photo = TestSupport.writePicture(new File(app.getCacheDir(), "photo.png"), 200, 150, Color.GREEN);
        Intent intent = new Intent(app, Edit_photo.class).putExtra("image_uri", photo.getAbsolutePath());
        Edit_photo editor = Robolectric.buildActivity(Edit_photo.class, intent).setup().visible().get();
        View shown = editor.findViewById(R.id.img_main);
        assertTrue(waitFor(() -> new File(AppLinks.rootPath + "sticker/kid/kid_2.png").isFile()
                && !new File(AppLinks.rootPath + "sticker.zip").exists() && dialog(d -> true) == null
                && TestSupport.centrePixel(renderView(shown)) == Color.GREEN));
        return editor;
    }

    /**
     * Waits until the preview has a drawable and a laid-out width, and until .TEMP/img.png exists
     * in external storage.
     */
    private StikerEdit openStikerEdit(String path) throws Exception {
        Intent intent = new Intent(app, StikerEdit.class).putExtra("sticker_path", path);
        StikerEdit edit = Robolectric.buildActivity(StikerEdit.class, intent).setup().visible().get();
        ImageView preview = edit.findViewById(R.id.img_stiker);
        assertTrue(waitFor(() -> preview.getDrawable() != null && preview.getWidth() > 0
                && new File(Environment.getExternalStorageDirectory(), ".TEMP/img.png").isFile()));
        return edit;
    }

    /**
     * Ready once image01 is tagged places_01.png, the first page of the initial category.
     */
    private StickerActivity openPicker() throws Exception {
        StickerActivity picker = Robolectric.buildActivity(StickerActivity.class).setup().visible().get();
        assertTrue(waitFor(() -> "places_01.png".equals(picker.findViewById(R.id.image01).getTag())));
        return picker;
    }

    /**
     * Storage is granted first, since without it OK only requests permission.
     */
    private TextActivity openText() {
        TestSupport.grantStorage();
        return Robolectric.buildActivity(TextActivity.class).setup().visible().get();
    }

    /** Types into the shown text dialog and presses its OK button. */
    private static void enterText(String value) throws Exception {
        Dialog dialog = dialog(d -> d instanceof AlertDialog);
        ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(value);
        dialog.findViewById(android.R.id.button1).performClick();
        assertTrue(waitFor(() -> !dialog.isShowing()));
    }

    /**
     * Pops the next started intent and fails unless it targets screen; if nothing was started,
     * getComponent on null throws instead.
     */
    private static Intent started(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Whether a list cell's thumbnail has loaded. */
    private static boolean shows(View cell) {
        // Each list cell is expected to hold its thumbnail in an ImageView with id imageview.
        return ((ImageView) cell.findViewById(R.id.imageview)).getDrawable() != null;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * setProgress is called directly, so listeners receive fromUser as false.
     */
    private static void seek(Activity activity, int id, int progress) {
        ((SeekBar) activity.findViewById(id)).setProgress(progress);
    }

    /**
     * Resolves ids built from category names; getIdentifier returns 0 when no such id exists.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static int tint(Activity activity, int id) {
        // The ImageView must carry a PorterDuffColorFilter; none, or another filter type, fails
        // the cast.
        return ((PorterDuffColorFilter) ((ImageView) activity.findViewById(id)).getColorFilter()).getColor();
    }

    /** The centre pixel of the bitmap the sticker preview shows. */
    private static int shownPixel(ImageView view) {
        // The drawable must be a BitmapDrawable, read at its bitmap's centre.
        return TestSupport.centrePixel(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    /** The colours of the topmost and bottommost fully opaque pixels. */
    private static int[] textColours(Bitmap bmp) {
        // 0 doubles as "not found yet"; an opaque pixel always has alpha 0xFF, so it can never be
        // 0. The first opaque pixel in row order therefore sets top, and the last sets bottom.
        int top = 0, bottom = 0;
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                if (Color.alpha(bmp.getPixel(x, y)) == 255) {
                    top = top == 0 ? bmp.getPixel(x, y) : top;
                    bottom = bmp.getPixel(x, y);
                }
            }
        }
        return new int[]{top, bottom};
    }

    /** Idles the main looper, with its clock running on for layout passes, until cond holds. */
    private static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
        return TestSupport.idleUntil(() -> {
            // Advances the paused clock 20 ms per poll, so delayed posts and layout passes run;
            // the poll limit passed to idleUntil is 10000.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return cond.getAsBoolean();
        }, 10000);
    }

    /** The latest showing dialog that matches, or null. */
    private static Dialog dialog(Predicate<Dialog> p) {
        // Searches from the end so the newest match wins; the shown list keeps dismissed dialogs,
        // hence the isShowing check.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && p.test(dialogs.get(i))) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The first view in the tree that matches, or null. */
    private static View find(View v, Predicate<View> p) {
        // Pre-order walk: a matching parent is returned before any of its children.
        if (p.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void deleteAll(File f) {
        // listFiles is null for plain files and missing paths, which ends the recursion; delete
        // then removes the file or the emptied directory, and its result is ignored.
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        f.delete();
    }
}

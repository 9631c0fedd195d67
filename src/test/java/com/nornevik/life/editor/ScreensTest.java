/*
 * Opens each screen once from the intent its caller sends and fails if it has no content view,
 * finishes itself, or logs any throwable within 300 ms of looper time. setUp starts a LocalServer
 * and writes a 60x40 transparent picture in the save folder, whose path fills the "image_uri"
 * extras; tearDown stops the server.
 */
package com.nornevik.life.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.nornevik.life.editor.Activity.CropActivity;
import com.nornevik.life.editor.Activity.Edit_photo;
import com.nornevik.life.editor.Activity.ExitMoreApp;
import com.nornevik.life.editor.Activity.ImageViewsActivity;
import com.nornevik.life.editor.Activity.MagicActivity;
import com.nornevik.life.editor.Activity.MyWorksActivity;
import com.nornevik.life.editor.Activity.SharePhoto;
import com.nornevik.life.editor.Activity.SplashActivity;
import com.nornevik.life.editor.Activity.StickerActivity;
import com.nornevik.life.editor.Activity.StickerList;
import com.nornevik.life.editor.Activity.StikerEdit;
import com.nornevik.life.editor.Activity.TextActivity;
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
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Every screen opens from the intent its caller sends, with no error logged. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * IdeaWall's image address is built from this server's base URL.
     */
    private LocalServer server;
    private String photo;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.grantStorage();
        File file = new File(TestSupport.saveFolder(), "photo.png");
        photo = TestSupport.writePicture(file, 60, 40, Color.TRANSPARENT).getAbsolutePath();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    private void open(Class<? extends Activity> screen, Intent intent) throws Exception {
        // Clearing the log first means only this screen's errors are counted.
        ShadowLog.clear();
        // An explicit component keeps the intent as its caller would send it.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The condition is never true, so this just runs 300 ms of pending work.
        TestSupport.idleUntil(() -> false, 300);
        assertNotNull(screen.getSimpleName(), activity.getWindow().getDecorView().findViewById(android.R.id.content));
        assertFalse(screen.getSimpleName() + " finished", activity.isFinishing());
        List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only entries carrying a throwable count as errors; plain log lines pass.
            if (item.throwable != null) {
                errors.add(item.tag + ": " + item.throwable);
            }
        }
        // Comparing with an empty list puts every error into the failure message.
        assertEquals(screen.getSimpleName(), new ArrayList<String>(), errors);
    }

    @Test
    public void everyScreenOpensFromItsCallersIntent() throws Exception {
        open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        open(ExitMoreApp.class, new Intent());
        open(Edit_photo.class, new Intent().putExtra("image_uri", photo));
        open(StickerList.class, new Intent().putExtra("sticker_type", "kid"));
        open(StickerActivity.class, new Intent());
        // The first file in the emoji1 asset folder stands for any sticker picked there.
        open(StikerEdit.class, new Intent().putExtra("sticker_path", "/android_asset/emoji1/"
                + RuntimeEnvironment.getApplication().getAssets().list("emoji1")[0]));
        open(TextActivity.class, new Intent());
        open(CropActivity.class, new Intent().putExtra("image_uri", photo));
        open(MagicActivity.class, new Intent().putExtra("image_uri", photo));
        open(MyWorksActivity.class, new Intent());
        // "start" and "total" are sent as strings, and the category as JSON holding the photo
        // path.
        open(ImageViewsActivity.class, new Intent().putExtra("start", "0").putExtra("total", "1")
                .putExtra("FrameCategory", "{\"path\":\"" + photo + "\"}"));
        open(SharePhoto.class, new Intent().putExtra("image_uri", photo));
        open(ideaGrid.class, new Intent().putExtra("url_path", "love"));
        // The position is an int, unlike ImageViewsActivity's string extras.
        open(IdeaWall.class, new Intent().putExtra("imgposition", 1)
                .putExtra("imgurl_name", server.baseUrl() + "/idea/love/1%20("));
    }
}

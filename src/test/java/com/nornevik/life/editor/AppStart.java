/*
 * Launches the app's launcher activity under Robolectric against a local server, waits for the
 * home list to fill, saves a PNG of the whole window into target and prints every visible text.
 * The only assertion is that the PNG encode succeeds; the output is there for a person to inspect.
 */
package com.nornevik.life.editor;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornevik.life.editor.Activity.SplashActivity;
import com.nornevik.life.editor.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric the way a user starts it, with the local server
 * standing in for the remote hosts. Run it alone with {@code mvn test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        LocalServer server = TestSupport.startServer();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // setup drives the activity through its start-up lifecycle, and visible makes its
            // window visible so it can be rendered.
            SplashActivity home = Robolectric.buildActivity(SplashActivity.class, launch).setup().visible().get();
            View list = home.findViewById(R.id.recyclerView);
            // The condition is that the recycler view has at least one child, meaning its adapter
            // has bound an item.
            TestSupport.idleUntil(() -> ((ViewGroup) list).getChildCount() > 0, 10000);
            View root = home.getWindow().getDecorView();
            Bitmap bmp = TestSupport.renderView(root);
            // The path is relative, so the file lands in target under the working directory.
            File out = new File("target", "app-start.png");
            try (FileOutputStream os = new FileOutputStream(out)) {
                assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, os));
            }
            System.out.println("Home screen saved to " + out.getAbsolutePath());
            printTexts(root);
        } finally {
            // The server is stopped even when the wait, the render or the assertion fails.
            TestSupport.stopServer(server);
        }
    }

    /**
     * Walks the view tree depth first; TextView subclasses such as buttons print too, and hidden
     * ones are skipped.
     */
    private static void printTexts(View v) {
        if (v instanceof TextView && v.isShown()) {
            System.out.println("shown: " + ((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}

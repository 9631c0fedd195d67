package com.nornevik.life.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornevik.life.editor.server.LocalServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests: Robolectric's main looper is paused, so tests idle it. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs posted main-thread work until cond holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return cond.getAsBoolean();
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the local server on a free loopback port and points server.url at it. */
    public static LocalServer startServer() throws IOException {
        LocalServer server = LocalServer.start(0);
        System.setProperty("server.url", server.baseUrl());
        return server;
    }

    public static void stopServer(LocalServer server) {
        System.clearProperty("server.url");
        server.stop();
    }

    /**
     * As on a device, the public folders lie in external storage (FileProvider's external-path);
     * and as in a new process, FileProvider has no cached roots from an earlier test's storage.
     */
    public static void putPublicFoldersOnExternalStorage() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** The folder the app saves its pictures in. */
    public static File saveFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Gacha Photo Editor");
    }

    /** Writes a width x height picture of one colour to file (JPEG for a .jpg name, else PNG). */
    public static File writePicture(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        Bitmap.CompressFormat format = file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    public static Bitmap renderView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static int centrePixel(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Dispatches a one-finger touch event at (x, y) to the view. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Whether the loading view shows: a shown dialog that holds only a progress bar. */
    public static boolean loaderShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View content = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            if (dialog.isShowing() && content instanceof ProgressBar) {
                return true;
            }
        }
        return false;
    }

    /** The chooser is the "Set as:" one that attaches the image at uri. */
    public static void assertSetAsChooser(Intent chooser, Uri uri) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(uri, attach.getData());
        assertEquals("image/*", attach.getType());
        assertEquals("image/*", attach.getStringExtra("mimeType"));
    }

    /**
     * Answers each kept scan of path with uri from a thread of its own, as Android calls back,
     * then runs the main-thread work the listeners posted.
     */
    public static void answerScans(String path, Uri uri) throws InterruptedException {
        for (int i = 0, count = MediaScannerShadow.paths.size(); i < count; i++) {
            if (MediaScannerShadow.paths.get(i).equals(path)) {
                MediaScannerConnection.OnScanCompletedListener listener = MediaScannerShadow.listeners.get(i);
                Thread binder = new Thread(() -> listener.onScanCompleted(path, uri));
                binder.start();
                binder.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps each media scan's path and listener (under Robolectric the scanner never calls back). */
    @Implements(MediaScannerConnection.class)
    public static class MediaScannerShadow {
        public static final List<String> paths = new ArrayList<>();
        public static final List<MediaScannerConnection.OnScanCompletedListener> listeners = new ArrayList<>();

        @Implementation
        protected static void scanFile(Context context, String[] scanned, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener listener) {
            paths.add(scanned[0]);
            listeners.add(listener);
        }

        public static void clear() {
            paths.clear();
            listeners.clear();
        }
    }

    /**
     * Stands in for the MediaStore provider: every query gives one row whose _data is picture,
     * which it opens too; a delete removes picture, as Android removes a deleted entry's file.
     */
    public static class MediaStoreProvider extends ContentProvider {
        public static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return picture.delete() ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }
}

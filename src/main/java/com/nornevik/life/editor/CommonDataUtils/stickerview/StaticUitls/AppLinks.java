/*
 * Builds and starts outside intents: store pages for the developer and for this package, a
 * plain-text share of the store link, and image shares through a FileProvider content Uri. Both
 * image helpers use imageSendIntent and differ only in pinning the intent to one package or
 * wrapping it in a chooser. rootPath is read elsewhere too, for example by StickerList, which
 * appends a folder name to it.
 */
package com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.nornevik.life.editor.R;

import java.io.File;

/**
 * Store, share and test-device links. Every intent is started for request 111, so the caller's
 * onActivityResult hears the return.
 */
public final class AppLinks {

    public static final String FIRST_TEST_DEVICE = "6D817077F0E742AFC0A58254954B724C";
    public static final String SECOND_TEST_DEVICE = "A30AB034A3C11AA62E39891B72D6781C";
    public static final String THIRD_TEST_DEVICE = "0F990EDB3DFB4DA61846ACE75EA20F85";
    public static final String DEVELOPER_ID = "Nornevik";

    /**
     * Working folder for the downloaded stickers, ending in "/".
     */
    public static String rootPath = Environment.getExternalStorageDirectory() + "/.GachaPhotoEditor/";

    public static final int REQUEST_CODE = 111;
    private static final String PROVIDER_AUTHORITY = "com.nornevik.life.editor.provider";

    private AppLinks() {
    }

    public static void openMoreApps(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=" + DEVELOPER_ID));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void rateApp(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market scheme opens the installed store app. When no activity handles it,
            // startActivityForResult throws ActivityNotFoundException and the web page for the
            // same package is started instead.
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)), REQUEST_CODE);
        }
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivityForResult(Intent.createChooser(intent, "Share via"), REQUEST_CODE);
    }

    public static void shareToApp(Activity activity, String path, String title, String packageName) {
        Intent intent = imageSendIntent(activity, path, title);
        // setPackage sends the intent to that one app only, so the caller must first check that it
        // is installed, for example with AppUtils.isAppInstalled; an ActivityNotFoundException is
        // not caught here.
        intent.setPackage(packageName);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void shareWithChooser(Activity activity, String path, String title) {
        activity.startActivityForResult(Intent.createChooser(imageSendIntent(activity, path, title), title), REQUEST_CODE);
    }

    private static Intent imageSendIntent(Activity activity, String path, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // getUriForFile needs PROVIDER_AUTHORITY to match the manifest's provider and the path to
        // lie under one of its configured roots; otherwise it throws IllegalArgumentException.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, PROVIDER_AUTHORITY, new File(path)));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title);
        // Lets the receiving app read the content Uri without holding a storage permission of its
        // own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}

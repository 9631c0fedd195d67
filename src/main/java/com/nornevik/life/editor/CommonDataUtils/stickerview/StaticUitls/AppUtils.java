/*
 * Static helpers used across the app. Every preference helper reads or writes the default
 * SharedPreferences file, and the ad gates are built on them. Counters such as Common_Counter,
 * direct_count and rotate_count are stored there as ints; one helper increments each counter and
 * another tests it, so the caller decides whether to increment before or after checking. The file
 * helpers share saveFolder, and every save or delete ends in scanMediaFile, which needs the
 * application to be MyApplication.
 */
package com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import com.nornevik.life.editor.Activity.MyApplication;
import com.nornevik.life.editor.CommonDataUtils.stickerview.model.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

/**
 * Shared helpers: preferences (all in the default preference file), ad gates, files, views,
 * dates and packages.
 */
public final class AppUtils {

    /**
     * Holds the application context only, set by init, so no activity is kept alive after it
     * finishes.
     */
    private static Context appContext;

    private AppUtils() {
    }

    /**
     * Also turns LogUtils output on or off; both values are static, so the last call wins.
     */
    public static void init(boolean debug, Context context) {
        LogUtils.enabled = debug;
        appContext = context.getApplicationContext();
    }

    // Preferences

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringPref(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static boolean getBooleanPref(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static int getIntPref(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    /**
     * apply writes to disk in the background, but the next get in this process already sees the
     * new value.
     */
    public static void setBooleanPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setIntPreference(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void savePreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Commits the preference file, e.g. right after "Common_Counter" is reset.
     */
    public static void savePreferences(Context context) {
        prefs(context).edit().commit();
    }

    public static void setPermissionPending(Context context, boolean pending) {
        setBooleanPref(context, "permission_pending", pending);
    }

    // Ads gates. Nothing in the app writes "ads_purchased".

    public static boolean isAdsEnabled(Context context) {
        // Defaults to true, so ads stay on until ad_status is written as false.
        return getBooleanPref(context, Constants.KEY_AD_STATUS, true);
    }

    public static boolean isAdsPurchased(Context context) {
        return getBooleanPref(context, "ads_purchased", false);
    }

    public static boolean isAdsBlocked(Context context) {
        return getBooleanPref(context, Constants.KEY_NO_SERVICE, false);
    }

    public static boolean shouldShowAds(Context context) {
        // Ads show only when all three hold; a false ad_status, a true ads_purchased or a true
        // no_service each turns them off.
        return isAdsEnabled(context) && !isAdsPurchased(context) && !isAdsBlocked(context);
    }

    /**
     * No further state is kept, so this only reads the shared counter.
     */
    public static void refreshInterstitialState(Context context) {
        getIntPref(context, "Common_Counter", 0);
    }

    public static void incrementInterstitialCount(Context context) {
        // Reads the counter and writes it back one higher, so a stored 2 becomes 3; a missing key
        // counts as 0.
        setIntPreference(context, "Common_Counter", getIntPref(context, "Common_Counter", 0) + 1);
    }

    public static boolean canShowInterstitial(Context context) {
        // True for 0, 3, 6 and so on: with the counter at 0 the first check passes, and after that
        // two of every three checks fail.
        return getIntPref(context, "Common_Counter", 0) % 3 == 0;
    }

    public static void incrementDirectAdCount(Context context) {
        setIntPreference(context, "direct_count", getIntPref(context, "direct_count", 0) + 1);
    }

    public static boolean canShowDirectAd(Context context) {
        // direct_position defaults to 5, so counts 0 to 4 give false and 5 or more give true until
        // resetDirectAdCount sets the count back to 0.
        return getIntPref(context, "direct_count", 0) >= getIntPref(context, "direct_position", 5);
    }

    public static void resetDirectAdCount(Context context) {
        setIntPreference(context, "direct_count", 0);
    }

    public static void incrementRotateCount(Context context) {
        setIntPreference(context, "rotate_count", getIntPref(context, "rotate_count", 0) + 1);
    }

    public static boolean canRotateAd(Context context) {
        // Applies the same every-third rule as canShowInterstitial, on its own counter.
        return getIntPref(context, "rotate_count", 0) % 3 == 0;
    }

    /**
     * 1 is Google and 2 is Facebook.
     */
    public static int getBannerAdProvider(Context context) {
        return getIntPref(context, "banner_ad_provider", 1);
    }

    // Device

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The activity context itself, so dialogs keep its AppCompat theme and window token.
     */
    public static Context getDialogContext(Context context) {
        return context;
    }

    public static void showToast(Context context, String message) {
        ((MyApplication) context.getApplicationContext()).showToast((Activity) context, message);
    }

    public static boolean hasCamera(Context context) {
        // Any camera counts, front or back.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static Typeface getTitleTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getTextTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logException(e);
            // 0 stands for a failed lookup of the app's own package.
            return 0;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details, since only whether the package exists matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * With the system property "server.url" set, the url's path and query move to that server.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("server.url");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // One trailing slash is dropped because the encoded path already begins with one.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        // The url's scheme and host are replaced and any fragment is dropped; the query keeps its
        // encoding.
        return server + uri.getEncodedPath() + (query != null ? "?" + query : "");
    }

    // Views and files

    /**
     * Draws the view into a new bitmap of its size; null when it has no size.
     */
    public static Bitmap getBitmapFromView(View view) {
        // A view has no size before layout, and Bitmap.createBitmap throws for a zero width or
        // height.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        // ARGB_8888 keeps transparency at 4 bytes a pixel, so a 1080 by 1920 view takes 8,294,400
        // bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static File saveFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Gacha Photo Editor");
    }

    public static String getStoragePath(Context context, boolean create) {
        File folder = saveFolder();
        if (create) {
            // The mkdirs result is ignored; the path is returned whether or not the folder exists.
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Writes name.format in the save folder (PNG for "png", else JPEG at quality), replacing any
     * earlier file, and media-scans it. Returns its path, or null on failure.
     */
    public static String saveBitmapToFile(Context context, Bitmap bitmap, String name, int quality, String format) {
        try {
            // A name of edit with format jpg gives edit.jpg; FileOutputStream truncates any file
            // already there.
            File file = new File(getStoragePath(context, true), name + "." + format);
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless and ignores quality; for JPEG, quality runs from 0 to 100.
                bitmap.compress("png".equals(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                // Closing in finally releases the file handle even when compress throws.
                out.close();
            }
            scanMediaFile(context, file);
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * The images directly in the save folder, newest first.
     */
    public static ArrayList<FileInfo> getSavedFiles() {
        ArrayList<FileInfo> result = new ArrayList<>();
        File[] files = saveFolder().listFiles();
        if (files == null) {
            return result;
        }
        ArrayList<File> images = new ArrayList<>();
        for (File file : files) {
            // Lower-casing lets .PNG and .JPG match too; other file types and subfolders are
            // skipped.
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                images.add(file);
            }
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are reversed for a descending sort, so the largest modification
                // time comes first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : images) {
            FileInfo info = new FileInfo();
            info.path = file.getAbsolutePath();
            result.add(info);
        }
        return result;
    }

    public static void deleteFile(Context context, File file) {
        file.delete();
        // The scan runs after the delete whatever its result, so the gallery can drop the entry.
        scanMediaFile(context, file);
    }

    /**
     * Casts the application context, so this needs MyApplication to be the application class.
     */
    public static void scanMediaFile(Context context, File file) {
        ((MyApplication) context.getApplicationContext()).refreshGalleryLogOnly(file);
    }

    /**
     * A new IMG_yyyyMMdd_HHmmss_*.jpg in the public Pictures directory.
     */
    public static File createImageFile() throws IOException {
        // Uses the default locale and time zone. createTempFile adds random digits before .jpg, so
        // two calls in the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return File.createTempFile("IMG_" + timeStamp + "_", ".jpg", dir);
    }

    // Dates

    public static String formatDate(long millis, String pattern) {
        // Uses the device's default time zone and locale.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * The date re-formatted from one pattern to another; the input itself if it does not parse.
     */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            // SimpleDateFormat parses leniently by default, so out-of-range fields roll over
            // instead of failing.
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Whole days from one yyyy-MM-dd date to another; 0 if either does not parse.
     */
    public static int daysBetween(String fromYmd, String toYmd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // UTC keeps every day at exactly 86,400,000 ms, so a daylight-saving change cannot shorten
        // a span and truncate it to one day fewer.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // The division truncates toward zero, and the result is negative when toYmd is
            // earlier; dates one day apart give 86,400,000 / 86,400,000 = 1.
            return (int) ((format.parse(toYmd).getTime() - format.parse(fromYmd).getTime()) / (24L * 60 * 60 * 1000));
        } catch (ParseException e) {
            LogUtils.logException(e);
            return 0;
        }
    }
}

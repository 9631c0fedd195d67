/*
 * Forwards banner calls to the MyApplication instance, which app finds by checking the context's
 * application context with instanceof, so callers need no cast. Every method looks the application
 * up again on each call and keeps no state of its own. clean does nothing beyond destroyAd.
 */
package com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.view.View;

import com.nornevik.life.editor.Activity.MyApplication;

/**
 * Bridge to the banner shared through MyApplication. Without MyApplication every member does
 * nothing and returns false or null.
 */
public final class AppCleaner {

    private AppCleaner() {
    }

    /**
     * Checks getApplicationContext rather than the context itself, so an activity or a service
     * context gives the same result.
     */
    private static MyApplication app(Context context) {
        if (context.getApplicationContext() instanceof MyApplication) {
            return (MyApplication) context.getApplicationContext();
        }
        return null;
    }

    public static View getAdView(Context context) {
        MyApplication app = app(context);
        return app != null ? app.getAdView(context) : null;
    }

    public static boolean isAdAvailable(Context context) {
        MyApplication app = app(context);
        // Returns MyApplication.isAdLoading as it is.
        return app != null && app.isAdLoading();
    }

    public static void requestAd(Context context) {
        MyApplication app = app(context);
        if (app != null) {
            app.loadAd(context);
        }
    }

    public static boolean isAdManagerEnabled(Context context) {
        MyApplication app = app(context);
        // Returns MyApplication.hasAdView as it is.
        return app != null && app.hasAdView();
    }

    public static void pauseAd(Context context) {
        MyApplication app = app(context);
        if (app != null) {
            app.pauseAd();
        }
    }

    public static void resumeAd(Context context) {
        MyApplication app = app(context);
        if (app != null) {
            app.resumeAd();
        }
    }

    public static void destroyAd(Context context) {
        MyApplication app = app(context);
        if (app != null) {
            app.destroyAd(context);
        }
    }

    public static void clean(Context context) {
        destroyAd(context);
    }
}

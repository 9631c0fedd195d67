package com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls;

import android.os.SystemClock;

/**
 * A single timer: running while less than the given time has passed since start.
 */
public final class ExitTimer {

    private static long startTime;
    private static long duration;

    private ExitTimer() {
    }

    public static void start(long ms) {
        startTime = SystemClock.elapsedRealtime();
        duration = ms;
    }

    public static boolean isRunning() {
        return SystemClock.elapsedRealtime() - startTime < duration;
    }
}

// Stand-in for the AdMob SDK (com.google.android.gms.ads); no ad is ever served.
package com.google.android.gms.ads;

/**
 * Banner sizes.
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}

// Stand-in for the Facebook Audience Network SDK (com.facebook.ads); no ad is ever served.
package com.facebook.ads;

/**
 * Banner sizes.
 */
public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}

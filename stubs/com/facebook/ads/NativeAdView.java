// Stand-in for the Facebook Audience Network SDK (com.facebook.ads); no ad is ever served.
package com.facebook.ads;

/**
 * Holds the native ad view types.
 */
public class NativeAdView {

    public enum Type {
        HEIGHT_120
    }
}

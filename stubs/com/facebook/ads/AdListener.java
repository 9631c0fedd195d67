// Stand-in for the Facebook Audience Network SDK (com.facebook.ads); no ad is ever served.
package com.facebook.ads;

/**
 * Ad event callbacks.
 */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}

// Stand-in for the AdMob SDK (com.google.android.gms.ads); no ad is ever served.
package com.google.android.gms.ads;

/**
 * Ad event callbacks. The methods do nothing, so subclasses may call super.
 */
public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}

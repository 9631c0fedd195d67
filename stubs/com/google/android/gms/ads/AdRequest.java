// Stand-in for the AdMob SDK (com.google.android.gms.ads); no ad is ever served.
package com.google.android.gms.ads;

/**
 * An ad request, made with its Builder.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

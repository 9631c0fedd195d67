// Stand-in for the Facebook Audience Network SDK (com.facebook.ads); no ad is ever served.
package com.facebook.ads;

/**
 * An ad error; only its message is kept.
 */
public class AdError {

    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

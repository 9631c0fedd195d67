// Stand-in for SimpleCropView 1.1.4's callback.LoadCallback (com.isseiaoki:simplecropview), which is not served.
package com.isseiaoki.simplecropview.callback;

/**
 * Told on the main thread whether CropImageView.startLoad decoded the image.
 */
public interface LoadCallback {
    void onError();

    void onSuccess();
}

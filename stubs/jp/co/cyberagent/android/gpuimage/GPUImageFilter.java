// Stand-in for GPUImage 1.4.1's GPUImageFilter (jp.co.cyberagent.android:gpuimage), which is not served.
package jp.co.cyberagent.android.gpuimage;

/**
 * Base filter: leaves the pixels as they are. Subclasses change the ARGB pixels in place.
 */
public class GPUImageFilter {

    void apply(int[] pixels) {
    }
}

// Stand-in for GPUImage 1.4.1's GPUImageLookupFilter (jp.co.cyberagent.android:gpuimage), which is
// not served: the same 512x512, 8x8-tile lookup as its shader, run on the CPU at intensity 1.0.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Maps each colour through a lookup table image. The blue channel picks two of the 64 tiles, red and
 * green the place inside each tile; the two samples are mixed and the source alpha is kept.
 */
public class GPUImageLookupFilter extends GPUImageFilter {
    private Bitmap lut;

    public GPUImageLookupFilter() {
    }

    public void setBitmap(Bitmap lut) {
        this.lut = lut;
    }

    @Override
    void apply(int[] pixels) {
        int width = lut.getWidth();
        int height = lut.getHeight();
        int[] table = new int[width * height];
        lut.getPixels(table, 0, width, 0, 0, width, height);
        float[] first = new float[3];
        float[] second = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            float r = ((color >> 16) & 0xff) / 255f;
            float g = ((color >> 8) & 0xff) / 255f;
            float blue = (color & 0xff) / 255f * 63f;
            int quad1 = (int) Math.floor(blue);
            int quad2 = (int) Math.ceil(blue);
            float mix = blue - quad1;
            sample(table, width, height, quad1, r, g, first);
            sample(table, width, height, quad2, r, g, second);
            int result = color & 0xff000000;
            for (int c = 0; c < 3; c++) {
                int value = Math.round(first[c] + (second[c] - first[c]) * mix);
                result |= value << (16 - 8 * c);
            }
            pixels[i] = result;
        }
    }

    /**
     * Reads the tile for {@code quad} at (r, g), filtered linearly between the four nearest texels as
     * the GPU samples it, into {@code out} (0..255 per channel).
     */
    private static void sample(int[] table, int width, int height, int quad, float r, float g, float[] out) {
        float x = (quad % 8) * 0.125f + 0.5f / 512f + (0.125f - 1f / 512f) * r;
        float y = (quad / 8) * 0.125f + 0.5f / 512f + (0.125f - 1f / 512f) * g;
        float u = x * width - 0.5f;
        float v = y * height - 0.5f;
        int left = (int) Math.floor(u);
        int top = (int) Math.floor(v);
        float fx = u - left;
        float fy = v - top;
        int right = Math.min(left + 1, width - 1);
        int bottom = Math.min(top + 1, height - 1);
        left = Math.max(left, 0);
        top = Math.max(top, 0);
        int topLeft = table[top * width + left];
        int topRight = table[top * width + right];
        int bottomLeft = table[bottom * width + left];
        int bottomRight = table[bottom * width + right];
        for (int c = 0; c < 3; c++) {
            int shift = 16 - 8 * c;
            float upper = ((topLeft >> shift) & 0xff) * (1 - fx) + ((topRight >> shift) & 0xff) * fx;
            float lower = ((bottomLeft >> shift) & 0xff) * (1 - fx) + ((bottomRight >> shift) & 0xff) * fx;
            out[c] = upper * (1 - fy) + lower * fy;
        }
    }
}

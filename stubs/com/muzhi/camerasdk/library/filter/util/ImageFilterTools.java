// Stand-in for the camera SDK's filter factory (not served): each filter type is one colour
// matrix, a saturation, a scale of each channel and an offset added to each, applied on the CPU.
package com.muzhi.camerasdk.library.filter.util;

import android.content.Context;
import android.graphics.ColorMatrix;

import com.muzhi.camerasdk.library.filter.GPUImageFilter;

public class ImageFilterTools {

    public enum FilterType {
        NORMAL(1f, 1f, 1f, 1f, 0),
        I_1977(1.1f, 1.1f, 0.95f, 1.05f, 15),
        I_AMARO(1.2f, 1.05f, 1.05f, 1f, 20),
        I_BRANNAN(0.7f, 1.1f, 1.05f, 0.85f, 10),
        I_EARLYBIRD(0.8f, 1.15f, 1f, 0.8f, 20),
        I_HEFE(1.3f, 1.1f, 1f, 0.9f, 0),
        I_HUDSON(0.9f, 0.9f, 1f, 1.2f, 10),
        I_INKWELL(0f, 1f, 1f, 1f, 0),
        I_LOMO(1.5f, 1.1f, 1.1f, 1f, -10),
        I_LORDKELVIN(1.1f, 1.3f, 1f, 0.7f, 10),
        I_NASHVILLE(0.9f, 1.15f, 0.95f, 1.05f, 25),
        I_SIERRA(0.8f, 1f, 1f, 0.95f, 30),
        I_SUTRO(0.6f, 0.95f, 0.85f, 0.95f, -15),
        I_TOASTER(1.1f, 1.25f, 0.95f, 0.85f, 5),
        I_VALENCIA(0.9f, 1.1f, 1.05f, 0.95f, 20),
        I_WALDEN(1f, 1.1f, 1.1f, 0.85f, 25),
        I_XPROII(1.3f, 1f, 1.15f, 0.85f, -5);

        final float saturation, red, green, blue, offset;

        FilterType(float saturation, float red, float green, float blue, float offset) {
            this.saturation = saturation;
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.offset = offset;
        }
    }

    /**
     * The context is not used here; the SDK's own filters load their texture images through it.
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(type.saturation);
        matrix.postConcat(new ColorMatrix(new float[]{
                type.red, 0, 0, 0, type.offset,
                0, type.green, 0, 0, type.offset,
                0, 0, type.blue, 0, type.offset,
                0, 0, 0, 1, 0}));
        return new GPUImageFilter(matrix);
    }
}

// Stand-in for the camera SDK's GPU filter, which renders with OpenGL and is not served: a filter
// here is one colour matrix, applied to a bitmap on the CPU.
package com.muzhi.camerasdk.library.filter;

import android.graphics.ColorMatrix;

public class GPUImageFilter {
    private final ColorMatrix colorMatrix;

    public GPUImageFilter(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }
}

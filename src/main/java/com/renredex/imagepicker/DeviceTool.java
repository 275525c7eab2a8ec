/*
 * Chooses, from a camera's supported sizes, the one whose width-to-height ratio is nearest the
 * surface's long-to-short ratio, preferring the larger area among near ties. Picture and preview
 * sizes use the same rule.
 */
package com.renredex.imagepicker;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

/**
 * Picks the camera sizes for a portrait surface: the camera's sizes are landscape.
 */
public class DeviceTool {

    public static Point findBestPictureSizeValue(List<Camera.Size> sizes, Point surface) {
        return findBest(sizes, surface);
    }

    public static Point findBestPreviewSizeValue(List<Camera.Size> sizes, Point surface) {
        return findBest(sizes, surface);
    }

    //宽高比最接近的尺寸中取最大的
    private static Point findBest(List<Camera.Size> sizes, Point surface) {
        // Returns null for a null or empty size list or a surface without positive sides, so
        // callers must handle null.
        if (sizes == null || sizes.isEmpty() || surface.x <= 0 || surface.y <= 0) {
            return null;
        }
        // Long side over short: a 1080x1920 portrait surface gives about 1.78, which matches
        // landscape sizes such as 1920x1080.
        double ratio = (double) Math.max(surface.x, surface.y) / Math.min(surface.x, surface.y);
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (best == null) {
                best = size;
                continue;
            }
            double diff = Math.abs((double) size.width / size.height - ratio);
            double bestDiff = Math.abs((double) best.width / best.height - ratio);
            // Ratios within 0.01 count as equal and the larger area wins. For example, 1280x720
            // and 1920x1080 both give 1.78, so 1920x1080 is kept.
            if (diff < bestDiff - 0.01 || (Math.abs(diff - bestDiff) <= 0.01 && size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return new Point(best.width, best.height);
    }
}

/*
 * Applies a filter's colour matrix by drawing the bitmap, through a ColorMatrixColorFilter paint,
 * onto a new bitmap of the same size.
 */
package com.renredex.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.muzhi.camerasdk.library.filter.GPUImageFilter;

public class GPUImageUtil {

    //滤镜处理后的新图片，原图不变
    public static Bitmap getGPUImageFromBitmap(Context context, Bitmap bitmap, GPUImageFilter filter) {
        // The result always uses four bytes per pixel, whatever the source's config.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(filter.getColorMatrix()));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}

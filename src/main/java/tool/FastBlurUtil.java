/*
 * Blurs a bitmap by handing it and radius to BlurBitmapUtil.blurBitmap with a null first argument.
 */
package tool;

import android.graphics.Bitmap;

public class FastBlurUtil {

    //模糊图片，radius为像素半径
    public static Bitmap doBlur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        return BlurBitmapUtil.blurBitmap(null, bitmap, radius);
    }
}

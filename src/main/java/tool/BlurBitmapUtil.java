/*
 * Blurs a bitmap by averaging each channel over a box, done as a horizontal pass and then a
 * vertical pass over a copied pixel array; the result is a new ARGB_8888 bitmap.
 */
package tool;

import android.content.Context;
import android.graphics.Bitmap;

public class BlurBitmapUtil {

    //模糊图片：水平、垂直两次均值模糊，radius为像素半径
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        // Rounded, with at least 1: 0.3 gives 1 and 2.6 gives 3.
        int r = Math.max(1, Math.round(radius));
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The inner call walks rows (step 1, rows width apart); the outer call walks columns (step
        // width, columns 1 apart).
        pixels = blur(blur(pixels, width, height, r, 1, width), width, height, r, width, 1);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    //沿一个方向求均值：step为相邻像素的间隔，line为相邻行的间隔
    private static int[] blur(int[] in, int width, int height, int r, int step, int line) {
        int[] out = new int[in.length];
        int lines = step == 1 ? height : width;
        int length = step == 1 ? width : height;
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                // The window is cut off at the edges, so edge pixels average fewer values: with r
                // of 2, pixel 0 averages pixels 0 to 2 and n is 3.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = in[l * line + k * step];
                    // The unsigned shift keeps alpha from turning negative.
                    a += p >>> 24;
                    red += (p >> 16) & 0xFF;
                    green += (p >> 8) & 0xFF;
                    blue += p & 0xFF;
                    n++;
                }
                // Integer division drops fractions; results go to a separate array so later pixels
                // still read unblurred input.
                out[l * line + i * step] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | (blue / n);
            }
        }
        return out;
    }
}

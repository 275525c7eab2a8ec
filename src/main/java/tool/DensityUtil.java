/*
 * Converts pixels to dp, rounding to nearest: 101 px at density 3 gives 34.
 */
package tool;

import android.content.Context;

public class DensityUtil {

    public static int px2dip(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

/*
 * Converts screen units with the display metrics: sp2px scales by font scale, and px2dp divides by
 * density, so 3 px at density 1.5 gives 2 dp.
 */
package tool;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class Utils {

    //sp转px
    public static float sp2px(Resources resources, int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }

    //px转dp
    public static float px2dp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}

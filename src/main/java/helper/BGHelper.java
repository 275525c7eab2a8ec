/*
 * Both methods give a color int for a sex code: exactly "M" gives blue #3d98ff, and any other
 * value gives red. The context is ignored, and a null sex throws NullPointerException.
 */
package helper;

import android.content.Context;
import android.graphics.Color;

public class BGHelper {

    public static int setBackground(Context context,String sex) {
        /**
         * 颜色直接以int返回，不依赖资源文件
         */
        return sex.equals("M") ? Color.parseColor("#3d98ff") : Color.RED;
    }

    public static int getColor(Context context,String sex) {
        return sex.equals("M") ? Color.parseColor("#3d98ff") : Color.RED;
    }
}

/*
 * Small device helpers: app version name, status bar height and dp-to-pixel conversion.
 */
package tool;

import android.app.Activity;
import android.content.Context;

public class DeviceTool {

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any lookup failure gives "".
            return "";
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's own status_bar_height dimension; an id of 0 means it was not
        // found.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dip2px(Context context, int dip) {
        // Adds 0.5 before truncating to round: 10 dp at density 2.75 is 27.5 and gives 28.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

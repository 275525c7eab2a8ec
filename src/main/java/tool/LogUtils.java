/*
 * Keeps a global debug flag taken from the app's debuggable setting. APP_DBG stays false until
 * init runs.
 */
package tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class LogUtils {

    public static boolean APP_DBG = false;

    public static void init(Context context){
        APP_DBG = LogUtils.isApkDebugable(context);
    }

    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit of the application flags. Any exception makes the
            // method return false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return false;
    }
}

/*
 * Reads a channel name from the application's manifest meta-data, giving "" when it cannot.
 */
package tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {

    //渠道号，来自manifest的UMENG_CHANNEL，没有时返回""
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An app with no meta-data has a null bundle, handled here as a missing key.
            Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
            // toString turns non-string values, such as a number the manifest stored as an
            // integer, into text.
            return channel == null ? "" : channel.toString();
        } catch (Exception e) {
            // Any lookup failure gives "" as well, the same as a missing key.
            return "";
        }
    }
}

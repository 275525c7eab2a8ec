/*
 * Draws the activity's decor view into an ARGB bitmap and saves it as a timestamped PNG in the
 * screenshot folder.
 */
package tool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;

public class ScreenShot {

    //截取当前界面保存为png，返回路径，失败返回""
    public static String shoot(Activity activity) {
        try {
            View view = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            FileUtils fileUtils = new FileUtils("screenshot");
            String path = fileUtils.getFilePath() + System.currentTimeMillis() + ".png";
            FileUtils.saveBitmap(path, bitmap);
            // Success is judged by a non-empty file. A view with zero size makes createBitmap
            // throw, and the catch then returns "".
            return new File(path).length() > 0 ? path : "";
        } catch (Exception e) {
            return "";
        }
    }
}

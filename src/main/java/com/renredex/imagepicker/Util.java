/*
 * Small helpers for saving a bitmap through FileUtils, asking the media scanner to index one file,
 * and converting dp to pixels.
 */
package com.renredex.imagepicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

import tool.FileUtils;

public class Util {

    public static boolean saveBitmap(String path, Bitmap bitmap) {
        return FileUtils.saveBitmap(path, bitmap);
    }

    //通知媒体库扫描
    public static void scanner(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    public static int dp2px(Context context, int dp) {
        // Rounds to nearest for positive input: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, cut to
        // 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

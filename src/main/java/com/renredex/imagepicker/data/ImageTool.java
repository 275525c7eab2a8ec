package com.renredex.imagepicker.data;

import android.graphics.BitmapFactory;

public class ImageTool {

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        return tool.ImageTool.calculateInSampleSize(options, reqWidth, reqHeight);
    }
}

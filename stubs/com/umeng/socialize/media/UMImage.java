// Stand-in for the social share SDK: the image of a share, a web address or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final String url;
    private final Bitmap bitmap;

    public UMImage(Context context, String url) {
        this.url = url;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.url = null;
        this.bitmap = bitmap;
    }

    /** The web address of the image, or null for a bitmap. */
    public String getUrl() {
        return url;
    }

    /** The bitmap of the image, or null for a web address. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}

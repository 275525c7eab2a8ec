/*
 * Shows either an image loaded through the ImageLoader singleton or a file decoded directly, and
 * clearBitmap frees what it showed.
 */
package view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The image of a pager page, that zooms and pans: a remote image through the image loader, or a
 * local file.
 */
public class DragImageView extends PhotoView {

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData(Activity activity, View page, String url) {
        // The loader must have been initialised beforehand. It loads asynchronously and sets the
        // image on this view when done.
        ImageLoader.getInstance().displayImage(url, this);
    }

    public void initViewPageData(Activity activity, View page, String file) {
        // Decodes at full size on the calling thread. A missing or unreadable file gives null,
        // which clears the image.
        setImageBitmap(BitmapFactory.decodeFile(file));
    }

    //释放图片
    public void clearBitmap() {
        Drawable drawable = getDrawable();
        // The drawable is detached before its bitmap is recycled, so the view never draws a
        // recycled bitmap.
        setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}

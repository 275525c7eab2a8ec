package view;

import android.content.Context;

/**
 * A picture page that zooms with two fingers and pans with one.
 */
public class PictureView extends PhotoView {

    public PictureView(Context context) {
        super(context);
    }
}

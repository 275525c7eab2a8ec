package view;

import android.content.Context;
import android.util.AttributeSet;

import com.renredex.imagepicker.widget.TouchImageView;

/**
 * A photo that zooms with two fingers and pans with one.
 */
public class PhotoView extends TouchImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

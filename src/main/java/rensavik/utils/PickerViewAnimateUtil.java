package rensavik.utils;

import android.view.Gravity;

import com.syletix.health.R;

public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * Get default animation resource
     *
     * @param gravity check for top or bottom
     * @param isInAnim check for in or out
     */
    public static int getAnimationResource(int gravity, boolean isInAnim){
        switch (gravity){
            case Gravity.BOTTOM:
                return isInAnim ? R.anim.slide_in_bottom: R.anim.slide_out_bottom;
            case Gravity.LEFT:
            case Gravity.RIGHT:
            case Gravity.TOP:
            case Gravity.FILL:
            case Gravity.CENTER:
            default:
                return INVALID;
        }
    }
}

/*
 * Exposes a shimmering text view to React Native. Each view is inflated from a layout, its
 * ShimmerTextView gets a new Shimmer started at once, and the "text" prop sets the text it shows.
 */
package altedex;

import android.view.View;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.syletix.health.R;

public class KGShimmerText extends SimpleViewManager<View> {

    @Override
    public String getName() {
        return "KGShimmerTextView";
    }

    private Shimmer shimmer;
    private ShimmerTextView shimmerTextView;
    private View view;

    /**
     * The fields hold only the latest instance; setText finds the text in the view it is given.
     */
    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        view = View.inflate(reactContext, R.layout.shimmer_layout, null);
        shimmerTextView = (ShimmerTextView) view.findViewById(R.id.shimmer);
        shimmer = new Shimmer();
        shimmer.start(shimmerTextView);
        return view;
    }

    @ReactProp(name = "text")
    public void setText(View view, String text) {
        // Null or empty text is skipped, so the view keeps whatever text it showed before.
        if (text == null || text.equals("")) {
            return;
        }
        ((ShimmerTextView) view.findViewById(R.id.shimmer)).setText(text);

    }


}

/*
 * Exposes AngleView to React Native as "RCTAngleView". The "angle" prop is a percentage string
 * that is converted to whole degrees.
 */
package component;

import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.google.android.exoplayer.ExoPlayer;

import view.AngleView;

public class DemoManager extends SimpleViewManager<AngleView> {
    /**
     * Set on every view creation and read by start.
     */
    private ThemedReactContext context;
    @Override
    public String getName() {
        return "RCTAngleView";
    }

    @Override
    protected AngleView createViewInstance(ThemedReactContext reactContext) {
        context=reactContext;
        return new AngleView(reactContext);
    }
    @ReactProp(name = "angle")
    public void setAngle(AngleView angleView, String angle){
        int infactangle=0;
        if(angle!=null&&!angle.equals("")){
            // Percent times 3.6, then truncated. For example, "25" gives 25 × 0.01 × 360 = 90. A
            // null or empty value gives 0.
            infactangle=(int)(Integer.parseInt(angle)*0.01*360);
        }
        angleView.setAngle(infactangle);
    }

    @ReactMethod
    public void start(int number){
        AngleView angleView=(AngleView)context.getCurrentActivity().findViewById(number);
        ExoPlayer.Factory.newInstance(4, 1000, 1000);
    }
}

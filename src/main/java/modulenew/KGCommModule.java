/*
 * Lets JavaScript lock the current activity to landscape or portrait; each call does nothing when
 * no activity is attached, and neither call uses the stored application context.
 */
package modulenew;

import android.content.pm.ActivityInfo;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class KGCommModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactApplicationContext;
    public KGCommModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactApplicationContext = reactContext;
    }

    @Override
    public String getName() {
        return "KGCommModule";
    }


    @ReactMethod
    public void setLandSpace(){
        if(getCurrentActivity() != null) {
            // The requested orientation stays in force until another call changes it, and this
            // module has no call that restores the earlier setting.
            getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    @ReactMethod
    public void setPortraitSpace(){
        if(getCurrentActivity() != null) {
            getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}

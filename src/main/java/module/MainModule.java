/*
 * Lets JS lock the current activity to landscape with landView or to portrait with portraitView,
 * under the name "MainModule". Both do nothing when no activity is attached, and landView resolves
 * its promise with "" in either case.
 */
package module;

import android.content.pm.ActivityInfo;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class MainModule extends ReactContextBaseJavaModule {
    public MainModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "MainModule";
    }

    @ReactMethod
    public void landView(Promise promise) {
        if(getCurrentActivity()!=null){
            getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if(promise!=null){
            // The promise resolves as soon as the orientation has been requested, not after the
            // screen has rotated.
            promise.resolve("");
        }
    }

    @ReactMethod
    public void portraitView() {
        if(getCurrentActivity()!=null){
            getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}

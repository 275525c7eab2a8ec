/*
 * Lets JavaScript open LocalVideoActivity for a video url, with the url passed in the "uri" extra.
 * The JavaScript callback goes into a static field so that code outside this module can invoke it
 * later.
 */
package modulenew;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.syletix.health.LocalVideoActivity;

public class KGDynamicFullPlayViewManager extends ReactContextBaseJavaModule {

    @Override
    public String getName() {
        return "DynamicFullPlayViewManager";
    }

    private ReactApplicationContext reactContext;

    public KGDynamicFullPlayViewManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * Static and shared: each fullScreenPlay call overwrites it, even when no activity is attached
     * and nothing is launched.
     */
    public static Callback callback;
    @ReactMethod
    public void fullScreenPlay(String url, ReadableMap vedioData,Callback callback) {
        KGDynamicFullPlayViewManager.callback = callback;
        //必须要检查
        if (this.getCurrentActivity() != null) {
            Intent intent2 = new Intent(this.getCurrentActivity(), LocalVideoActivity.class);
            intent2.putExtra("uri", url);
            getCurrentActivity().startActivity(intent2);
        }
    }

}

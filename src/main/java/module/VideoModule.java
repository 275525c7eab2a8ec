/*
 * Lets JavaScript open one of two native video screens and passes the given address as an intent
 * extra. Each call builds its intent from the stored application context but launches it only
 * through the current activity, so no screen opens while no activity is attached.
 */
package module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.syletix.health.LivePlayerActivity;
import com.syletix.health.LocalVideoActivity;

public class VideoModule extends ReactContextBaseJavaModule {

    private Context context;

    public VideoModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        return "VideoModule";
    }


    @ReactMethod
    public void liveVideo(String  url){
        Intent i = new Intent(context, LivePlayerActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("url", url);
        // getCurrentActivity is null when the app has no attached activity, and the call then
        // returns without launching anything or reporting back.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.startActivity(i);
        }
    }



    @ReactMethod
    public void recoredVideo(String url) {
        // Same as liveVideo but opens LocalVideoActivity, which reads the address from "uri".
        Intent i = new Intent(context, LocalVideoActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("uri", url);
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.startActivity(i);
        }
    }
}

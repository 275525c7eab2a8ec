/*
 * Exposes two JS calls under the name "ExitModule". exitApp sends the current activity's task to
 * the background rather than finishing it. backPress reads the base activity class name of the top
 * running task and resolves with an empty string whether or not an activity is attached.
 * currentActivity is refreshed on each host resume, while the bridge methods call
 * getCurrentActivity directly.
 */
package module;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.ArrayList;
import java.util.List;

public class ExitAppModule  extends ReactContextBaseJavaModule implements LifecycleEventListener {
    private Activity currentActivity;

    public ExitAppModule(ReactApplicationContext reactContext){
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ExitModule";
    }

    @ReactMethod
    public void exitApp(){

        if(getCurrentActivity()!=null){
            // With false, the task is moved only when this activity is the root of its task;
            // otherwise the call returns false and the app stays in front.
            getCurrentActivity().moveTaskToBack(false);
        }
    }

    @Override
    public void onHostResume() {
        currentActivity=getCurrentActivity();
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }

    @ReactMethod
    public void backPress(Promise promise) {
        if(getCurrentActivity()!=null){

            List<String>  arr=new ArrayList<String>();
            ActivityManager activityManager = (ActivityManager) getCurrentActivity().getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningTasks(1) returns at most one task, so this loop runs zero or one times and
            // queries the list again on each pass.
            for (int i = 0; i < activityManager.getRunningTasks(1).size();i++) {
                String name = activityManager.getRunningTasks(1).get(i).baseActivity.getClassName();
                arr.add(name);
            }
            // The promise carries no data, so JS only learns that the call finished.
            promise.resolve("");
        }else{
            promise.resolve("");
        }
    }
}

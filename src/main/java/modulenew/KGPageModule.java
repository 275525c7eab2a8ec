/*
 * Forwards host lifecycle changes to JavaScript as an event tagged with the page name set by
 * initPage. The constructor registers a React lifecycle listener whose resume, pause and destroy
 * callbacks call onStart, onStop and onDestroy. Each of these emits a map with page and enm
 * fields.
 */
package modulenew;

import com.bumptech.glide.manager.LifecycleListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class KGPageModule extends ReactContextBaseJavaModule implements LifecycleListener {

    private ReactApplicationContext reactContext;
    /**
     * Empty until initPage runs. The module holds a single name, so the last page to call initPage
     * tags every later event.
     */
    private String pageNm = "";

    public KGPageModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        reactContext.addLifecycleEventListener(new LifecycleEventListener() {
            @Override
            public void onHostResume() {
                onStart();
            }

            @Override
            public void onHostPause() {
                onStop();
            }

            @Override
            public void onHostDestroy() {
                onDestroy();
            }
        });
    }

    @Override
    public String getName() {
        return "KGPageModule";
    }

    @ReactMethod
    public void initPage(String page){
        pageNm = page;
    }

    @Override
    public void onStart() {
        postEvent("start");
    }

    @Override
    public void onStop() {
        postEvent("stop");
    }

    @Override
    public void onDestroy() {
        // JavaScript listeners must compare enm against this exact string.
        postEvent("destory");
    }

    void postEvent(String message){
        WritableMap post = Arguments.createMap();
        post.putString("page",pageNm);
        post.putString("enm",message);

        this.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("event", post);
    }

}

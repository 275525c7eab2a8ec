/*
 * Lets native code push "notification" events to JS through the static send method. The static
 * reactContext is set by the most recent construction of this module, so send works from any
 * caller once the module exists and targets that latest context.
 */
package module;

import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class NotificationModule extends ReactContextBaseJavaModule{

    /**
     * Static, so it is shared across instances; the constructor's this.reactContext writes this
     * one field.
     */
    private static ReactContext reactContext;

    public NotificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext=reactContext;
    }
    @Override
    public String getName() {
        return "notification";

    }

    /**
     * Emits the caller's map unchanged under the event name "notification".
     */
    public static void send(WritableMap map){
        if(reactContext==null){
            // Before any module exists there is no JS to tell, so the message is only logged.
            Log.e("reactContext","reactcontext======null");
            return;
        }
        sendEvent(reactContext,"notification",map);
    }

    private static void sendEvent(ReactContext reactContext,
                                  String eventName,
                                  @Nullable WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}

/*
 * Exposes to JavaScript, under the module name KGUmengPush, one method that hands
 * MainApplication.token to a callback.
 */
package module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.syletix.health.MainApplication;

public class DeviceTokenModule extends ReactContextBaseJavaModule {
    public DeviceTokenModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "KGUmengPush";
    }

    @ReactMethod
    public void  getDeviceToken(Callback callback){
        // The static token is read at call time, so the callback gets whatever value
        // MainApplication holds at that moment.
        String    device_token= MainApplication.token;
        callback.invoke(device_token);
    }

}

/*
 * Exposes "MeasureTool" to JS. testEvent registers a broadcast receiver on the application context
 * for the action "com.helloword.Brocastor". Each matching broadcast makes the receiver emit a
 * "testEvent" device event carrying {"asd": [123, "123"]}. measureLayout resolves "success"
 * straight away, and startActivity does nothing.
 */
package module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.IllegalViewOperationException;

public class MeasureModule extends ReactContextBaseJavaModule {
    private Callback callback = null;

    public MeasureModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "MeasureTool";
    }

    @ReactMethod
    public void measureLayout(Promise promise) {
        try {

            promise.resolve("success");
        } catch (IllegalViewOperationException e) {
            promise.reject("404", "failed");
        }
    }

    @ReactMethod
    public void startActivity(){

    }

    private void initBrocast(){
        // Every call registers another receiver instance; after two testEvent calls, one broadcast
        // emits "testEvent" twice.
        IntentFilter  intent=new IntentFilter("com.helloword.Brocastor");
        getReactApplicationContext().registerReceiver(new StepBrocastReceiver(),intent);
    }

    @ReactMethod
    public void testEvent(){
        initBrocast();
    }

    /**
     * An inner class so onReceive can reach the module's React context to emit to JS.
     */
    class StepBrocastReceiver extends  BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The payload is fixed, and nothing is read from the received intent.
            WritableMap params = Arguments.createMap();
            WritableArray arr=Arguments.createArray();
            arr.pushInt(123);
            arr.pushString("123");
            params.putArray("asd",arr);
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("testEvent", params);
        }
    }

}

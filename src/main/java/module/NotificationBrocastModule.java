/*
 * Lets JS send a named event back to JS listeners through the device event emitter, under the
 * module name "Notification". broadcast copies the readable map into a writable one before
 * emitting it. handler and handlerArray call each other to copy nested maps and arrays, choosing
 * the copy by ReadableType name. Numbers always become doubles, and null values match no branch,
 * so they are dropped.
 */
package module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class NotificationBrocastModule extends ReactContextBaseJavaModule {
    private   ReactApplicationContext reactApplicationContext;
    public NotificationBrocastModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactApplicationContext = reactContext;
    }

    @Override
    public String getName() {
        return "Notification";
    }

    @ReactMethod
    public void broadcast(String name, ReadableMap info) {
        WritableMap event = handler(info);
        // The copy is emitted under the event name the caller chose.
        this.reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(name, event);
    }

    /**
     * For example, {a: 1, b: [true, {c: "x"}], d: null} gives {a: 1.0, b: [true, {c: "x"}]}; the
     * null key is left out.
     */
    WritableMap handler(ReadableMap info) {
        WritableMap event = Arguments.createMap();
        ReadableMapKeySetIterator  item = info.keySetIterator();
        while (item.hasNextKey()){
            String key =  item.nextKey();
            ReadableType type = info.getType(key);
            String  typeName = type.name();
            // Each type name is distinct, so at most one of these branches runs for a key.
            if(typeName.equals("String")){
                event.putString(key, info.getString(key));
            }
            if(typeName.equals("Number")){
                event.putDouble(key, info.getDouble(key));
            }
            if(typeName.equals("Array")){
                event.putArray(key,handlerArray(key, info.getArray(key)));
            }
            if(typeName.equals("Map")){
                event.putMap(key,handler(info.getMap(key)));
            }
            if(typeName.equals("Boolean")){
                event.putBoolean(key, info.getBoolean(key));
            }
        }
        return event;
    }

    /**
     * The key argument is only passed on to nested calls. Null elements are skipped, so [1, null,
     * 2] becomes [1.0, 2.0].
     */
    WritableArray handlerArray(String key,ReadableArray array){
        WritableArray marray =Arguments.createArray();
        for(int i=0;i<array.size();i++){
            ReadableType type = array.getType(i);
            final String   typeName = type.name();
            if(typeName.equals("String")){
                marray.pushString(array.getString(i));
            }
            if(typeName.equals("Number")){
                marray.pushDouble(array.getDouble(i));
            }
            if(typeName.equals("Array")){
                marray.pushArray(handlerArray(key, array.getArray(i)));
            }
            if(typeName.equals("Map")){
                marray.pushMap(handler(array.getMap(i)));
            }
            if(typeName.equals("Boolean")){
                marray.pushBoolean(array.getBoolean(i));
            }
        }
        return  marray;
    }
}

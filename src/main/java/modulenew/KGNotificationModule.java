/*
 * Lets JavaScript emit a named device event that JavaScript listeners receive with a payload.
 * broadcast copies the incoming map into a new writable map through handler and handlerArray,
 * which call each other for nested maps and arrays. It then emits the copy under the given name
 * through the device event emitter.
 */
package modulenew;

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

public class KGNotificationModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactContext;
    public KGNotificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "KGNotification";
    }

    @ReactMethod
    public void broadcast(String name, ReadableMap info){
        // A null info still emits, with an empty map as the payload.
        WritableMap post =Arguments.createMap();
        //遍历数组
        if(info !=null){
          post =  handler(info);
        }
        this.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(name, post);
    }

    /**
     * Copies each key by its ReadableType name. A null value matches none of the five names, so
     * that key is absent from the copy. Numbers all go through putDouble, so an integer 3 is
     * stored as the double 3.0.
     */
    WritableMap handler(ReadableMap info){
        WritableMap post  = Arguments.createMap();
        ReadableMapKeySetIterator item = info.keySetIterator();
        while(item.hasNextKey()){
            String key = item.nextKey();
            ReadableType type = info.getType(key);
            String typeName = type.name();
            if(typeName.equals("String")){
                post.putString(key,info.getString(key));
            }
            if(typeName.equals("Number")){
                post.putDouble(key,info.getDouble(key));
            }
            if(typeName.equals("Array")){
                post.putArray(key,handlerArray(key,info.getArray(key)));
            }
            if(typeName.equals("Map")){
                post.putMap(key,handler(info.getMap(key)));
            }
            if(typeName.equals("Boolean")){
                post.putBoolean(key,info.getBoolean(key));
            }
        }
        return post;
    }

    /**
     * Same per-type copy for arrays, keeping element order. Null elements are skipped, so later
     * elements shift down one index. key is only passed along to nested calls.
     */
    WritableArray handlerArray(String key,ReadableArray array){
        WritableArray marray = Arguments.createArray();
        for(int i = 0;i<array.size();i++){
            ReadableType type = array.getType(i);
            String typeName = type.name();
            if(typeName.equals("String")){
                marray.pushString(array.getString(i));
            }
            if(typeName.equals("Number")){
                marray.pushDouble(array.getDouble(i));
            }
            if(typeName.equals("Array")){
                marray.pushArray(handlerArray(key,array.getArray(i)));
            }
            if(typeName.equals("Map")){
                marray.pushMap(handler(array.getMap(i)));
            }
            if(typeName.equals("Boolean")){
                marray.pushBoolean(array.getBoolean(i));
            }
        }
        return marray;
    }






}

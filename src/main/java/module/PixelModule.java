/*
 * Reports display metrics to JS as "PixelModule". getFont resolves {fontScale: scaledDensity} and
 * getScale resolves {scale: density}, both read from the application context's resources at call
 * time.
 */
package module;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class PixelModule  extends ReactContextBaseJavaModule {
    private Context context;
    public PixelModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }
    @Override
    public String getName() {
        return "PixelModule";
    }

    @ReactMethod
    public void getFont(Promise promise){
        WritableMap params=Arguments.createMap();
        // scaledDensity is density times the user's font scale, so density 2.0 with a font scale
        // of 1.15 gives 2.3.
        params.putDouble("fontScale",context.getResources().getDisplayMetrics().scaledDensity);
        promise.resolve(params);
    }

    @ReactMethod
    public void getScale(Promise  promise){
        WritableMap params=Arguments.createMap();
        // density is the dp-to-pixel factor: 1.0 at 160 dpi and 3.0 at 480 dpi.
        params.putDouble("scale",context.getResources().getDisplayMetrics().density);
        promise.resolve(params);
    }


}

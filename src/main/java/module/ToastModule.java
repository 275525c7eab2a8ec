/*
 * Shows a toast from JS under the name "ToastModule" and exports the SHORT and LONG duration
 * constants. show uses the position string to place the toast at the bottom, center or top, and
 * always uses LENGTH_LONG.
 */
package module;

import android.view.Gravity;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class ToastModule extends ReactContextBaseJavaModule {
    private static final String DURATION_SHORT = "SHORT";
    private static final String DURATION_LONG = "LONG";

    public  ToastModule(ReactApplicationContext reactContext){
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ToastModule";
    }

    /**
     * JS reads these values as constants on the module object.
     */
    @Override
    public  Map<String,Object> getConstants(){
        Map<String,Object>  constants=new HashMap<>();
        constants.put(DURATION_SHORT, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG, Toast.LENGTH_LONG);
        return constants;

    }

    @ReactMethod
    public void show(String message, String position){
        Toast  toast = Toast.makeText(getReactApplicationContext(), message, Toast.LENGTH_LONG);
        // "bottom" places the toast 100 px above the bottom edge and "center" centers it. Any
        // other string, "top" included, places it 100 px below the top.
        if(position.equals("bottom")){
            toast.setGravity(Gravity.BOTTOM, 0, 100);
        }else if(position.equals("center")){
            toast.setGravity(Gravity.CENTER, 0, 0);
        }else{
            toast.setGravity(Gravity.TOP, 0, 100);
        }
        toast.show();
    }
}

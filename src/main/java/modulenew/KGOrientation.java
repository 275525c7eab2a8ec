/*
 * Exposes screen orientation control to JavaScript as Orientation. The lock methods set the
 * current activity's requested orientation. unlockAllOrientations instead starts an
 * OrientationEventListener that snaps sensor readings to 0, 90, 180 or 270 degrees and emits
 * orientationDidChange only when the snapped angle changes. removeLockAllOrientations disables
 * that listener. unlockAllOrientations does not itself change the requested orientation.
 */
package modulenew;

import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.OrientationEventListener;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class KGOrientation extends ReactContextBaseJavaModule {
    private static final String DEBUG_TAG = "screenTag";
    private ReactApplicationContext reactContext;
    /**
     * Last snapped angle that was sent, starting at 0. It outlives each listener, so a new
     * listener sends nothing for a reading that snaps to the angle already stored.
     */
    private int angle = 0;
    public KGOrientation(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "Orientation";
    }

    @ReactMethod
    public void lockToLandscapeLeft(){
        if(getCurrentActivity()!=null) {
            //设置横竖屏幕旋转角度
            getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @ReactMethod
    public void lockToPortrait(){
        if(getCurrentActivity()!=null) {
            //设置横竖屏幕旋转角度
            getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @ReactMethod
    public void lockToSensorLandscape(){
        if(getCurrentActivity()!=null) {
            //设置横竖屏幕旋转角度
            getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }
    private OrientationEventListener mOrientationListener;

    @ReactMethod
    public void unlockAllOrientations(){
        // Each call replaces the listener, disabling the one before, so removeLockAllOrientations
        // stops them all.
        removeLockAllOrientations();
        mOrientationListener = new OrientationEventListener(getCurrentActivity(),
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (rotation == ORIENTATION_UNKNOWN)
                    return;
                int newAngle=0;
                // Only readings within a 10-degree window on each side of the four axes are
                // snapped; anything between returns and keeps the previous state. Example: 355 and
                // 5 give 0, 85 gives 90, and 45 or exactly 10 is ignored.
                if (rotation > 350 || rotation < 10) {
                    newAngle = 0;
                } else if (80 < rotation && rotation < 100) {
                    newAngle = 90;
                } else if (170 < rotation && rotation < 190) {
                    newAngle = 180;
                } else if (260 < rotation && rotation < 280) {
                    newAngle = 270;
                }else {
                    return;
                }
                if(angle !=newAngle){
                    angle = newAngle;
                    //发送消息
                    WritableMap post = Arguments.createMap();
                    String orientation = "";
                    // 0 and 180 both report PORTRAIT, a sensor angle of 90 reports LANDSCAPE-RIGHT
                    // and 270 reports LANDSCAPE-LEFT.
                    if(angle ==0||angle ==180){
                        orientation = "PORTRAIT";
                    }else{
                        if(angle ==90){
                            orientation = "LANDSCAPE-RIGHT";
                        }else if(angle ==270){
                            orientation = "LANDSCAPE-LEFT";
                        }else{
                            orientation = "LANDSCAPE";
                        }
                    }

                    post.putString("orientation",orientation);
                    sendEvent(post);
                }
            }
        };
        // On a device whose sensor cannot report orientation the listener stays disabled and no
        // events are sent.
        if (mOrientationListener.canDetectOrientation()) {
            Log.v(DEBUG_TAG, "Can detect orientation");
            mOrientationListener.enable();
        } else {
            Log.v(DEBUG_TAG, "Cannot detect orientation");
            mOrientationListener.disable();
        }
    }

    /**
     * JavaScript subscribes to orientationDidChange on the device event emitter to receive the map
     * with the orientation key.
     */
    void sendEvent(WritableMap param){
        this.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("orientationDidChange", param);
    }

    //取消监听
    @ReactMethod
    public void removeLockAllOrientations(){
        // Does nothing when no listener has been created yet.
        if(mOrientationListener!=null){
            mOrientationListener.disable();
        }
    }

}

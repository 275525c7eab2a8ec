/*
 * Exposes device and app utilities to React Native JavaScript: the app version and API level
 * through callbacks, a device identifier through a promise, an HTTP update check followed by an
 * update flow chosen by level, a fixed notification, screen orientation tracking, and clearing the
 * window background. Most methods read getCurrentActivity() at call time, so their effect depends
 * on an activity being attached. The map that checkVersion resolves carries the level and url
 * values that updateAppVersion takes as arguments. addScreenListener and removeScreenListener
 * share the mOrientationListener field, and the listener writes the angle field.
 */
package modulenew;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.syletix.health.R;

import helper.AppTool;
import helper.HttpClientAndroid;
import helper.UpdateManager;

import org.json.JSONException;
import org.json.JSONObject;

import tool.ChannelUtil;
import tool.DeviceTool;
import tool.DownService;

public class KGDevice extends ReactContextBaseJavaModule {
    @Override
    public String getName() {
        // JavaScript reaches this module under this name through NativeModules.
        return "KGDevice";
    }

    private ReactApplicationContext reactContext;

    public KGDevice(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void getVersion(Callback c) {
        String ver = DeviceTool.getAppVersionName(getCurrentActivity());
        c.invoke(ver);
    }

    @ReactMethod
    public void getUUID(Promise promise) {
        // The result is the IMEI text directly followed by the Android ID, with no separator; if
        // either value is null, string concatenation puts the text "null" in its place.
        String androidid = Settings.System.getString(this.reactContext.getContentResolver(),Settings.Secure.ANDROID_ID);
        String imei = ((TelephonyManager) this.reactContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        promise.resolve(imei + androidid);
    }

    @ReactMethod
    public void checkVersion(final Promise promise)
    {
        // post() runs on a background thread, and its response goes through publishProgress so
        // that parsing and promise resolution happen in onProgressUpdate on the UI thread; the
        // Double result is always null.
        AsyncTask<String, String, Double> task = new AsyncTask<String, String, Double>() {
            @Override
            protected Double doInBackground(String... strings) {
                String data = post();
                publishProgress(data);
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                try {
                    // Only a response containing the substring "status" is parsed; any other text
                    // resolves null, which JavaScript sees the same way as "no update".
                    if (values.length > 0 && values[0].contains("status")) {
                        JSONObject o = new JSONObject(values[0]);
                        // The "data" field is read as a string and parsed again, so it works
                        // whether the server sends a nested object or a JSON-encoded string; a
                        // missing key throws JSONException and rejects the promise with code
                        // "exception".
                        JSONObject data = new JSONObject(o.getString("data"));
                        String uri = data.getString("url");
                        if(uri!=null&&!uri.equals(""))
                        {
                            // Example: data {"url":"...","ver":2,"version":"1.2"} resolves to
                            // {level: 2, version: "1.2", url: "..."}, while an empty url resolves
                            // null.
                            WritableMap map = Arguments.createMap();
                            map.putInt("level",data.getInt("ver"));
                            map.putString("version",data.getString("version"));
                            map.putString("url",uri);
                            promise.resolve(map);
                        } else {
                            // no update
                            promise.resolve(null);
                        }
                    } else {
                        promise.resolve(null);
                    }
                } catch (JSONException e) {
                    promise.reject("exception", e.getMessage());
                }
            }

            // Builds the query "vsn=<local version>" and appends "&channel=<channel>" when the
            // channel text is non-empty; if getChannel returns null, the + "" turns it into the
            // text "null", which is non-empty and so still appended.
            String post() {
                String version = AppTool.getLocalVersion(getCurrentActivity());
                //渠道ID
                String channel = ChannelUtil.getChannel(getCurrentActivity()) + "";

                String urlParameters = "vsn=" + version;
                if (!channel.equals("")) {
                    urlParameters += "&channel=" + channel;
                }
                String res = HttpClientAndroid.sendGet("https://www.health-service.example/api_v2/mem/get_health_version", urlParameters);
                return res;

            }
        };
        // The argument is not read by doInBackground.
        task.execute("");
    }

    /**
     * Kept on the instance so the anonymous download callbacks can reach the same UpdateManager;
     * each accepted updateAppVersion call replaces both fields.
     */
    private UpdateManager update;
    private Display display ;

    @ReactMethod
    public void updateAppVersion(int level,final String url)
    {
        // Nothing happens when no activity is attached, when the static UpdateManager.isDown flag
        // is set, or when the url is null or empty, so a repeated call during a running update is
        // dropped.
        if(getCurrentActivity()!=null&&!UpdateManager.isDown&&url!=null&&!url.equals(""))
        {
            WindowManager windowManager = this.getCurrentActivity().getWindowManager();
            display = windowManager.getDefaultDisplay();
            update = new UpdateManager(this.getCurrentActivity());
            // The dialog size is derived from the screen: on a 1080×1920 display W is 980 and H is
            // 860 pixels.
            final int W = display.getWidth() - 100;
            final int H = display.getHeight() / 2 - 100;
                UpdateManager.IDownCallback dl =null;
                final  String turl = url;
                // Level 2 shows UpdateManager's download dialog and level 3 starts DownService
                // with the url as the "uri" extra; any other level hands checkUpdateInfo a null
                // callback.
                if (level == 2) {
                    dl =  new UpdateManager.IDownCallback() {
                        @Override
                        public void handler() {
                            update.showDownloadDialog(W, H, null);
                        }
                    };
                }
                else if (level == 3) {
                    dl = new UpdateManager.IDownCallback() {
                        @Override
                        public void handler() {
                            Intent serviceIntent = new Intent(getCurrentActivity(), DownService.class);
                            serviceIntent.putExtra("uri", turl);
                            getCurrentActivity().startService(serviceIntent);
                        }
                    };
                }
                update.checkUpdateInfo(turl, W, H, null, dl);


        }
    }

    @ReactMethod
    public void sendMesssage() {
        // Posts a fixed notification with a determinate progress bar at 20 of 100 and badge number
        // 12; the PendingIntent wraps an empty Intent under request code 1.
        NotificationManager mNotificationManager = (NotificationManager) getCurrentActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.getCurrentActivity());
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getCurrentActivity().getResources(),
                R.mipmap.logo));
        mBuilder.setContentText("通知内容");
        mBuilder.setProgress(100, 20, false);
        mBuilder.setSmallIcon(R.mipmap.logo);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(getCurrentActivity(), 1, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setNumber(12);
        mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        Notification notification = mBuilder.build();
        // Assignment replaces any flags the builder set with auto-cancel alone, so a tap dismisses
        // the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Using the fixed id 1 means each call replaces the previously shown notification instead
        // of adding another.
        mNotificationManager.notify(1, notification);

    }


    private OrientationEventListener mOrientationListener; // 屏幕方向改变监听器

    @ReactMethod
    public void addScreenListener() {
        // Each call builds a new listener and stores it in the field, so removeScreenListener
        // reaches only the most recent one.
        mOrientationListener = new OrientationEventListener(getCurrentActivity(),
                SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int rotation) {
                // The sensor reports ORIENTATION_UNKNOWN when the device lies close to flat, and
                // that reading leaves angle as it was.
                if (rotation == ORIENTATION_UNKNOWN)
                    return;
                // Readings snap to 0, 90, 180 or 270 only inside bands that run up to, but do not
                // include, 10 degrees on either side; readings between bands return early, so the
                // last snapped value is held. Example: 355 gives 0, 85 gives 90, 45 is ignored.
                int newRot = 0;
                // 监听角度变化在350~10之间，认为是正向
                if (rotation > 350 || rotation < 10)
                    newRot = 0;
                    // 监听角度变化在81~99之间，认为是90度
                else if (rotation > 80 && rotation < 100)
                    newRot = 90;
                    // 监听角度变化在171~189之间，认为是反向
                else if (rotation > 170 && rotation < 190)
                    newRot = 180;
                    // 监听角度变化在261~279之间，认为是270度
                else if (rotation > 260 && rotation < 280)
                    newRot = 270;
                else
                    return;
                if (angle != newRot) {
                    angle = newRot;
                }
            }

        };

        // The listener is enabled only when the device has a sensor that can report orientation.
        if (mOrientationListener.canDetectOrientation()) {
            Log.v(DEBUG_TAG, "Can detect orientation");
            mOrientationListener.enable();
        } else {
            Log.v(DEBUG_TAG, "Cannot detect orientation");
            mOrientationListener.disable();
        }
    }

    /**
     * Last snapped orientation in degrees; it stays 0 until the first reading falls inside a band.
     */
    private int angle = 0;
    private static final String DEBUG_TAG = "screenTag";

    @ReactMethod
    public void removeScreenListener() {
        // The null check covers a call made before addScreenListener has ever run.
        if (mOrientationListener != null)
            mOrientationListener.disable();
    }

    @ReactMethod
    public void setMediaPlayer(String fileName) {
    }

    @ReactMethod
    public void getVersionLevel(Callback callback) {
        try {
            // Build.VERSION.SDK holds the API level as text; if it is empty or fails to parse, the
            // exception is swallowed and the callback never runs.
            String osLevel = Build.VERSION.SDK;//获取API level
            if (osLevel != null && !osLevel.equals("")) {
                int level = Integer.parseInt(osLevel);
                callback.invoke(level);
            }
        } catch (Exception e) {
        }

    }
    @ReactMethod
    public void setBackGround(){
        // Window changes have to run on the UI thread, so the work is posted there, and the
        // activity is checked again inside the Runnable because it can be gone by the time it
        // runs. Passing null removes the window's background drawable.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(getCurrentActivity()!=null){
                    getCurrentActivity().getWindow().setBackgroundDrawable(null);
                }
            }
        });
    }
}

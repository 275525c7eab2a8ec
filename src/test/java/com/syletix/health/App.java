package com.syletix.health;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.synotix.MainActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import constant.Cons;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a person and JavaScript use it: MainActivity launched under Robolectric, with the
 * calls that JavaScript would make. Every method returns the outcome lines it caused.
 */
public class App {
    public static final int WIDTH = 480;
    public static final int HEIGHT = 800;
    public static final String ANDROID_ID = "5f3a9c2e7b1d4a60";
    public static final String IMEI = "352099001761481";

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final Deque<Boolean> forResult = new ArrayDeque<>();
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    public final ReactInstanceManager host;
    private int seen;
    public View lastView;
    /** The services that the app started, which the device runs. */
    public final List<Service> services = new ArrayList<>();
    /** The outcomes of the start. */
    public final List<String> started;

    public App() {
        // The device plays any media it is given: one second long, ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // the device has one external storage, the one that the app's paths were made from, which
        // is new: the tests of one class share it, so it is emptied and the app starts again on it
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Cons.BASEPATH));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tool.FileUtils.deleteFolderFile(Cons.BASEPATH, false);
        Application application = RuntimeEnvironment.getApplication();
        application.onCreate();
        // the device's Android id and IMEI
        Settings.System.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        // the user has granted the app what it asks for, and the device has an app that shares
        try {
            shadowOf(application).grantPermissions(application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Send");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        DeviceMedia.pictures.clear();
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(mail, send);
        activities.push(Robolectric.buildActivity(MainActivity.class).setup());
        shadowOf((SensorManager) current().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        host = ((ReactActivity) activities.peek().get()).getReactInstanceManager();
        started = idle();
    }

    public Activity current() {
        return activities.peek().get();
    }

    public ActivityController<? extends Activity> controller() {
        return activities.peek();
    }

    /** The constants that JavaScript sees on the module. */
    public String constants(String module) {
        Object constants = ((ReactContextBaseJavaModule) host.getNativeModules().get(module)).getConstants();
        return "constants " + module + ": " + (constants == null ? "{}" : new JSONObject((Map<?, ?>) constants));
    }

    /** Runs the main looper until it is idle, and returns the outcomes not returned yet. */
    public List<String> idle() {
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        settle();
        List<String> lines = new ArrayList<>();
        List<String> outcomes = host.getOutcomes();
        synchronized (outcomes) {
            while (seen < outcomes.size()) {
                lines.add(outcomes.get(seen++));
            }
        }
        return lines;
    }

    /** The device runs the services that the app starts. */
    private void runServices() {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                services.add(Robolectric.buildService(type, service).create().startCommand(0, 1).get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The JSON that an outcome line carries after its label. */
    public static Object json(String line) throws Exception {
        return new JSONTokener(line.substring(line.indexOf(": ") + 2)).nextValue();
    }

    /** Calls "Module.method" with the JSON-valued arguments, as JavaScript does. */
    public List<String> call(String call, String args) throws Exception {
        int dot = call.indexOf('.');
        host.callMethod(call.substring(0, dot), call.substring(dot + 1), new JSONArray(args));
        return idle();
    }

    public List<String> view(String manager, String props) throws Exception {
        lastView = host.createView(manager, new JSONObject(props));
        showSurfaces(lastView);
        if (lastView instanceof WebView) {
            // the device's web engine finishes loading what the props gave it
            WebView web = (WebView) lastView;
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        }
        return idle();
    }

    public List<String> command(String name, String args) throws Exception {
        host.sendCommand(lastView, name, new JSONArray(args));
        return idle();
    }

    /** Lets the main looper and background work run for ms milliseconds. */
    public List<String> waitFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            runServices();
            // the screen redraws what changed
            View screen = current().getWindow().getDecorView();
            if (screen.isDirty() && screen.getWidth() > 0 && screen.getHeight() > 0) {
                screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
        return idle();
    }

    /** Lays out the last view at WIDTH x HEIGHT and draws it. */
    public Bitmap draw() {
        lastView.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        lastView.layout(0, 0, WIDTH, HEIGHT);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        lastView.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void png(String file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(file))) {
            draw().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The device finds itself at lat, lon by GPS. */
    public List<String> location(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) current().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return idle();
    }

    /** Puts a picture of that colour on the device, in its DCIM folder and media store. */
    public File picture(String name, int color) throws Exception {
        return DeviceMedia.picture(new File(Environment.getExternalStorageDirectory(), "DCIM/" + name), color);
    }

    /** The camera app that the current activity started takes a photo and returns it. */
    public List<String> camera() throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(current()).getNextStartedActivityForResult();
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if ("file".equals(output.getScheme())) {
            new File(output.getPath()).getParentFile().mkdirs();
        }
        try (OutputStream out = current().getContentResolver().openOutputStream(output)) {
            out.write(DeviceMedia.jpeg(0xFF808080));
        }
        shadowOf(current()).receiveResult(started.intent, Activity.RESULT_OK, null);
        return idle();
    }

    /** The gallery app that the current activity started returns picture n of the device. */
    public List<String> gallery(int n) {
        ShadowActivity.IntentForResult started = shadowOf(current()).getNextStartedActivityForResult();
        shadowOf(current()).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(DeviceMedia.uriOf(n)));
        return idle();
    }

    /** The media players that the app creates from now on, in order. */
    public static List<MediaPlayer> recordPlayers() {
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        return players;
    }

    /** The push service delivers a message to the device. */
    public List<String> push(JSONObject message) {
        PushAgent.getInstance(current()).deliver(new UMessage(message));
        return idle();
    }

    /** Turns the device to degrees (0, 90, 180 or 270) as its accelerometer reports it. */
    public List<String> rotate(int degrees) throws Exception {
        double radians = Math.toRadians(degrees);
        SensorEvent event = SensorEventBuilder.newBuilder(accelerometer,
                new float[]{(float) (-9.8 * Math.sin(radians)), (float) (9.8 * Math.cos(radians)), 0}).build();
        shadowOf((SensorManager) current().getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(event);
        return idle();
    }

    /** Opens the activity that the current one (or the app) started, and returns it. */
    public Activity next() throws Exception {
        ShadowActivity.IntentForResult forResult = shadowOf(current()).getNextStartedActivityForResult();
        Intent intent = forResult != null ? forResult.intent
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new IllegalStateException("no activity was started");
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.push(Robolectric.buildActivity(type, intent).setup());
        this.forResult.push(forResult != null);
        showSurfaces(current().getWindow().getDecorView());
        idle();
        return current();
    }

    public List<String> click(String id) {
        find(id).performClick();
        return idle();
    }

    public List<String> item(String id, int n) {
        View view = find(id);
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
        } else if (view instanceof ViewPager) {
            ((ViewPager) view).setCurrentItem(n);
        } else {
            // a row of items in a scroll view
            ((ViewGroup) ((ViewGroup) view).getChildAt(0)).getChildAt(n).performClick();
        }
        return idle();
    }

    public List<String> back() {
        current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return idle();
    }

    /** The view with that id name in the popup or dialog in front, or else in the current activity. */
    private View find(String id) {
        Activity activity = current();
        int resId = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = popup != null && popup.isShowing() ? popup.getContentView().findViewById(resId) : null;
        if (view == null && dialog != null && dialog.isShowing()) {
            view = dialog.findViewById(resId);
        }
        if (view == null) {
            view = activity.findViewById(resId);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + id + " in " + activity.getClass().getName());
        }
        return view;
    }

    /** The display makes the surfaces of the shown views. */
    static void showSurfaces(View view) {
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), WIDTH, HEIGHT);
        } else if (view instanceof SurfaceView) {
            SurfaceHolder holder = realSurface((SurfaceView) view);
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The shown view's holder, and whatever the view kept of it, now hold a real surface. */
    private static SurfaceHolder realSurface(SurfaceView view) {
        final Surface surface = new Surface(new SurfaceTexture(false));
        ShadowSurfaceView.FakeSurfaceHolder old = shadowOf(view).getFakeSurfaceHolder();
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        try {
            Field shadowHolder = ShadowSurfaceView.class.getDeclaredField("fakeSurfaceHolder");
            shadowHolder.setAccessible(true);
            shadowHolder.set(shadowOf(view), holder);
            for (Class<?> type = view.getClass(); type != SurfaceView.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    field.setAccessible(true);
                    if (field.get(view) == old) {
                        field.set(view, holder);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (SurfaceHolder.Callback callback : old.getCallbacks()) {
            holder.addCallback(callback);
        }
        return holder;
    }

    /** A finished activity is closed and its result goes to the one that started it. */
    private void settle() {
        while (current().isFinishing() && activities.size() > 1) {
            ActivityController<? extends Activity> done = activities.pop();
            ShadowActivity finished = shadowOf(done.get());
            done.pause().stop().destroy();
            if (forResult.pop()) {
                shadowOf(current()).receiveResult(done.getIntent(), finished.getResultCode(), finished.getResultIntent());
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (current().isFinishing() && !current().isDestroyed()) {
            controller().pause().stop().destroy();
        }
    }
}

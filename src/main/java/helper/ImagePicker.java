/*
 * Wraps the camera and gallery launches around one pending React callback: a launch stores the
 * callback and starts an activity with its request code, and onActivityResult, which the
 * constructor's listener registration routes here, turns the result into a path and answers. The
 * callback is cleared before it is invoked, so each launch answers at most once and results
 * arriving with no pending callback are ignored.
 */
package helper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.io.File;

import tool.FileUtils;

/**
 * Takes a photo with the camera app or picks one from the gallery app, and calls back once with a
 * map of its "path" and "fileName", or of "didCancel" when nothing was taken.
 */
public class ImagePicker implements ActivityEventListener {
    /**
     * These codes tell this picker's results apart from other activities' results reaching the
     * same listener.
     */
    private static final int REQUEST_LAUNCH_CAMERA = 13001;
    private static final int REQUEST_LAUNCH_LIBRARY = 13002;

    private final ReactApplicationContext reactContext;
    private Callback callback;
    private File photo;

    public ImagePicker(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
        reactContext.addActivityEventListener(this);
    }

    public void launchCamera(ReadableMap options, Activity activity, Callback callback) {
        this.callback = callback;
        FileUtils fileUtils = new FileUtils("images");
        fileUtils.createSDDir();
        // Named <current millis>.jpg in the FileUtils "images" folder; EXTRA_OUTPUT asks the
        // camera app to write there, so the camera path comes from this field rather than from the
        // result intent.
        photo = new File(fileUtils.getFilePath() + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        activity.startActivityForResult(intent, REQUEST_LAUNCH_CAMERA);
    }

    public void launchImageLibrary(ReadableMap options, Activity activity, Callback callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_LAUNCH_LIBRARY);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with no pending callback, are left alone.
        if (callback == null || (requestCode != REQUEST_LAUNCH_CAMERA && requestCode != REQUEST_LAUNCH_LIBRARY)) {
            return;
        }
        Callback answer = callback;
        callback = null;
        String path = null;
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LAUNCH_CAMERA) {
            path = photo.getPath();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            path = pathOf(data.getData());
        }
        WritableMap map = Arguments.createMap();
        // A cancelled camera leaves no file at the path, so the existence check turns that case
        // into didCancel as well.
        if (path != null && new File(path).exists()) {
            map.putString("path", path);
            map.putString("fileName", new File(path).getName());
        } else {
            map.putBoolean("didCancel", true);
        }
        answer.invoke(map);
    }

    //图库返回的uri对应的文件路径
    private String pathOf(Uri uri) {
        // file: addresses carry the path directly; others are looked up in the MediaStore DATA
        // column, giving null when the query or its first row is missing.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = reactContext.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}

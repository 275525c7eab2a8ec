/*
 * Bridges JS to image cropping, camera capture and gallery picking as "ImagePickerModule".
 * cropAvatar, camerPicker and imageSinglePicker store their promise in one shared field,
 * cropPromise, and then start an activity. onActivityResult, registered in the constructor,
 * settles that promise by request code: 0 for the crop screen and 2 for the camera.
 * imageSinglePicker sends the picked image on to the crop screen, so the crop result settles its
 * promise. imagePickMultiNoCrop settles its own promise straight from the picker callback.
 */
package module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.ui.activity.ImageCropActivity;

import helper.CommHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import tool.FileUtils;

public class ImagePickerModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    private Activity context;
    /**
     * Request code for the crop screen, matched in onActivityResult; camera capture uses 2
     * instead.
     */
    public final static int REQUESTCODE = 0;
    /**
     * Only one pending promise is held, so starting a second flow before the first returns
     * replaces it and the earlier promise is never settled.
     */
    private Promise cropPromise;


    public ImagePickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = getCurrentActivity();
        reactContext.addActivityEventListener(this);
    }

    @ReactMethod
    public void cropAvatar(String path, Promise promise) {
        context = getCurrentActivity();
        this.cropPromise = promise;
        Intent intent = new Intent(context, ImageCropActivity.class);
        // The crop screen gets the source image path under "key_pic_path". onActivityResult reads
        // its answer from the "result" extra.
        intent.putExtra("key_pic_path", path);
        context.startActivityForResult(intent, REQUESTCODE);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other screens' results come here too, and before any picker ran there is nothing to
        // settle.
        if (cropPromise == null) {
            return;
        }
        switch (requestCode) {
            case REQUESTCODE:
                // A missing data intent rejects with "finish", and a missing or empty "result"
                // rejects with "". Any other value resolves as the cropped image path.
                if (data == null) {
                    cropPromise.reject("error","finish");
                } else {
                    String result = data.getStringExtra("result");
                    if (result == null || result.equals("")) {
                        cropPromise.reject("error","");
                    } else {
                        cropPromise.resolve(result);
                    }
                }
                break;
            case 2:
                // The promise resolves only after a successful capture, with external storage
                // mounted and a stored uri. A cancelled capture rejects with "finish", and a
                // capture with nowhere to keep it rejects with "".
                if (resultCode == Activity.RESULT_OK && requestCode == 2) {
                    String sdStatus = Environment.getExternalStorageState();
                    // CommHelper.uri is the file uri that camerPicker set before launching the
                    // camera, and the promise resolves with its file path.
                    if (sdStatus.equals(Environment.MEDIA_MOUNTED) && CommHelper.uri != null) {
                        String s = CommHelper.uri.getPath();
                        cropPromise.resolve(s);
                    } else {
                        cropPromise.reject("error", "");
                    }
                } else {
                    cropPromise.reject("error", "finish");
                }
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }




    @ReactMethod
    public void camerPicker(Promise promise) {
        context = getCurrentActivity();
        this.cropPromise = promise;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the current time in the pattern yyyyMMdd_hhmmss plus ".jpg", appended
        // to the directory path that FileUtils gives.
        FileUtils fileUtils = new FileUtils("stepic");
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        String date = DateFormat.format("yyyyMMdd_hhmmss", cal).toString();
        String name = date + ".jpg";
        // The uri is kept in the shared CommHelper.uri so the camera branch of onActivityResult
        // can return its path. EXTRA_OUTPUT asks the camera app to write the image to that file.
        CommHelper.uri = Uri.fromFile(new File(fileUtils.getFilePath() + name));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CommHelper.uri);
        // Request code 2 routes the result to the camera branch of onActivityResult.
        this.getCurrentActivity().startActivityForResult(intent, 2);

    }

    @ReactMethod
    public void imageSinglePicker(Promise promise) {
        this.cropPromise = promise;
        this.context = getCurrentActivity();
        // This local shadows the field, so the callback starts the crop screen from the activity
        // that opened the picker.
        Activity context = getCurrentActivity();
        AndroidImagePicker.getInstance().pickSingle(context, true, new AndroidImagePicker.OnImagePickCompleteListener() {
            @Override
            public void onImagePickComplete(List<ImageItem> items) {
                WritableArray imageSets = getImages(items);
                // When an image is picked, the first one's path goes to the crop screen under
                // REQUESTCODE, and cropPromise settles from the crop result. An empty pick rejects
                // this promise at once.
                if (items.size() > 0) {
                    Intent intent = new Intent(context, ImageCropActivity.class);
                    intent.putExtra("key_pic_path", imageSets.getMap(0).getString("path"));
                    context.startActivityForResult(intent, REQUESTCODE);
                } else {
                    promise.reject("error", "faied");
                }

            }
        });

    }

    @ReactMethod
    public void imagePickMultiNoCrop(ReadableArray arr, Promise promise) {
        List<ImageItem> mlist = new ArrayList<ImageItem>();
        //将缓存图片赋值给图片卡片
        for (int i = 0; i < arr.size(); i++) {
            ReadableMap maps = arr.getMap(i);
            ImageItem item = new ImageItem(maps.getString("path"), maps.getString("name"), i, maps.getBoolean("islocal"));
            mlist.add(item);
        }

        Activity context = getCurrentActivity();
        // At most five images can be selected. The entries passed in from JS are handed to the
        // picker before it opens.
        AndroidImagePicker.getInstance().setSelectLimit(5);
        AndroidImagePicker.getInstance().alterSource(mlist);
        AndroidImagePicker.getInstance().pickMulti(context, true, false, new AndroidImagePicker.OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(List<ImageItem> items) {
                        WritableArray imageSets = getImages(items);
                        // getImages always returns an array, so this promise resolves, with an
                        // empty array when nothing was picked.
                        if (imageSets != null) {
                            promise.resolve(imageSets);
                        } else {
                            promise.reject("error", "faied");
                        }

                    }
                }
        );


    }


    @Override
    public String getName() {
        return "ImagePickerModule";
    }

    /**
     * Builds a JS array of {name, path} maps in the picker's order; an empty list gives an empty
     * array.
     */
    WritableArray getImages(List<ImageItem> items) {
        WritableArray array = Arguments.createArray();
        for (ImageItem item : items) {
            WritableMap map = Arguments.createMap();
            map.putString("name", item.name);
            map.putString("path", item.path);
            array.pushMap(map);
        }
        return array;
    }

}

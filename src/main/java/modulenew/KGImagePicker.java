/*
 * Exposes an image-picking bridge to JavaScript. It can show a bottom popup offering gallery,
 * camera or cancel, open a multi-select gallery with preselected photos and filters, launch the
 * camera or a single-image library, download remote images to local files, encode images as
 * base64, probe the camera and microphone, and copy images into a fixed images folder. Each picker
 * entry point stores its JavaScript callback in the static field callback, and the asynchronous
 * handlers later read that field, so most of them compare hash codes to answer only the call that
 * started them. Options read by showImagePicker or showLibPicker are kept in instance fields and
 * read again by onClick, multiplePic and the camera handler, so one of those two entry points must
 * run first. Picked, downloaded and found images are returned as maps with the keys key, data,
 * path, name, selected, islocal, base64 and chose.
 */
package modulenew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.ui.activity.ImagePreviewActivity;
import com.syletix.health.MediaRecorderActivity;
import com.syletix.health.R;

import constant.Cons;

import helper.ImagePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tool.FileUtils;
import tool.ImageTool;

/**
 * Registered as a React Native module and also used as the click listener for the popup rows, so
 * one instance handles both the bridge calls and the taps that follow them.
 */
public class KGImagePicker extends ReactContextBaseJavaModule implements View.OnClickListener{
    private static final int PERMISSIONS_REQUEST_CAMERA = 454;
    static final String PERMISSION_CAMERA = "android.permission.CAMERA";
    static final String PERMISSION_VOICE = "android.permission.RECORD_AUDIO";

    private Context mContext;
    private PopupWindow popupWindow;
    /**
     * Shared by all instances and overwritten by each picker entry point. The asynchronous
     * handlers read it at delivery time instead of capturing it, which is why they compare hash
     * codes first.
     */
    public static Callback callback;
    /**
     * Holds the callback of the last showRecorder call. Within this class only the
     * permission-failure path answers, and it uses the method parameter rather than this field.
     */
    public static Callback recordCallback;
    /**
     * Decides whether the gallery row opens the multi-select picker and whether a camera result is
     * merged with array. It is set by showImagePicker and showLibPicker.
     */
    private  boolean multiple = false;
    /**
     * Selection cap handed to the picker. It is reset to 9 whenever maxSelectedCount is absent, so
     * a previous call's cap never carries over.
     */
    private int limit = 9;
    /**
     * Unlike limit and array, this keeps the previous call's value when needFilter is absent from
     * the options.
     */
    private boolean needFilter = false;
    /**
     * Photos already chosen on the JavaScript side, or null for none. Entries must carry islocal,
     * path, name, chose and data, and also key when merged with a camera result.
     */
    private ReadableArray array;

    private ReactApplicationContext reactApplicationContext;
    private ImagePicker imagePicker;

    /**
     * Keeps the context for later media scans and builds the helper used to launch the camera and
     * the image library.
     */
    public KGImagePicker(ReactApplicationContext reactContext){
        super(reactContext);
        reactApplicationContext = reactContext;
        imagePicker = new ImagePicker(reactApplicationContext);
    }

    @Override
    public String getName() {
        // JavaScript finds the module under this name.
        return "KGImagePicker";
    }

    /**
     * Skips the popup. When takePhotoButtonTitle equals the literal compared below, it opens the
     * multi-select gallery with no preselection, a cap of 9 and filters shown. Any other title
     * launches the camera at once. The option must be present for the comparison to run.
     */
    @ReactMethod
    public void showImagePickerWithBtn(ReadableMap options, final Callback callback){
        // The hash is taken from the parameter, which the static field also holds at this point.
        // The later check therefore passes only if no other picker call has replaced the field in
        // between.
        final int hascodeCallbac = callback.hashCode();
        KGImagePicker.callback = callback;
        if (options.getString("takePhotoButtonTitle").equals("相册")){
            Activity context = getCurrentActivity();
            // The cap is fixed at 9 here, regardless of maxSelectedCount. The picker's source list
            // is emptied so that no earlier selection appears preselected.
            AndroidImagePicker.getInstance().setSelectLimit(9);
            AndroidImagePicker.getInstance().alterSource(new ArrayList<ImageItem>());
            // Static flag read by the preview screen; this branch always shows filters.
            ImagePreviewActivity.showFilter = true;
            AndroidImagePicker.getInstance().pickMulti(context, true, true, new AndroidImagePicker.OnImagePickCompleteListener() {
                @Override
                public void onImagePickComplete(List<ImageItem> items) {
                    // getImages never returns null, so an empty array is still delivered when
                    // every chosen file is missing or empty.
                    WritableArray array = getImages(items);
                    if (array != null) {
                        int finalCallbacHashCode = KGImagePicker.callback.hashCode();
                        // Results reach JavaScript only while the static callback is still the one
                        // this call stored.
                        if (finalCallbacHashCode == hascodeCallbac) {
                            KGImagePicker.callback.invoke(array);
                        }
                    }
                }
            });
        }else{
            // results are dropped if another call has replaced the callback meanwhile
            final int hashcode = KGImagePicker.callback.hashCode();
            // The helper answers with one argument whose string form is JSON holding a NativeMap
            // object with path and fileName. The handler below parses it in that shape.
            imagePicker.launchCamera(Arguments.createMap(), getCurrentActivity(),
                    new Callback() {
                        @Override
                        public void invoke(Object... args) {
                            if (args.length > 0) {
                                try{
                                    int hashcode2 = KGImagePicker.callback.hashCode();
                                    if(hashcode == hashcode2){
                                        JSONObject object = new JSONObject(args[0].toString()).getJSONObject("NativeMap");
                                        String mpath = object.getString("path");
                                        // The photo is recompressed by ImageTool, and the returned
                                        // path is used for key, data and path. It is then scanned
                                        // so the device gallery lists it.
                                        String newPath = ImageTool.compressFile(mpath);
                                        scanner(newPath);
                                        WritableArray marray = Arguments.createArray();
                                        WritableMap map = Arguments.createMap();
                                        // In this branch data holds a path, not base64, which
                                        // agrees with base64 being false.
                                        map.putString("key",newPath);
                                        map.putString("data",newPath);
                                        map.putBoolean("selected",true);
                                        map.putBoolean("islocal",true);
                                        map.putBoolean("base64",false);
                                        map.putString("path", newPath);
                                        map.putString("name", object.getString("fileName"));
                                        map.putInt("chose",0);
                                        marray.pushMap(map);
                                        KGImagePicker.callback.invoke(marray);

                                    }
                                }catch (final JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
        }
    }


    /**
     * Opens the multi-select gallery directly, using the preselected photos and cap from the
     * options. It first opens the camera as an availability probe; if that fails, the callback
     * gets didCancel set to CameraAuth and no picker appears.
     */
    @ReactMethod
    public void showLibPicker(final ReadableMap options, final Callback callback){
        boolean isUseable = isCameraUseable();
        if(isUseable == false){
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("didCancel","CameraAuth");
            callback.invoke(writableMap);
        }else{
            KGImagePicker.callback = callback;
            // multiple is stored for a later camera tap, but this path calls multiplePic whatever
            // its value.
            multiple = options.getBoolean("multiple");

            if(options.hasKey("photos")){
                array = options.getArray("photos");
            }else{
                array = null;
            }

            if(options.hasKey("needFilter")){
                needFilter = options.getBoolean("needFilter");
            }
            if(options.hasKey("maxSelectedCount")){
                limit = options.getInt("maxSelectedCount");
            }else{
                limit = 9;
            }
            multiplePic();
        }
    }


    /**
     * Shows a full-screen popup whose gallery, camera and cancel rows are titled from the options,
     * after the same camera probe as showLibPicker. The taps arrive in onClick, which reads the
     * option fields stored here.
     */
    @ReactMethod
    public void showImagePicker(final ReadableMap options, final Callback callback) {
        boolean isUseable = isCameraUseable();
        if(isUseable == false){
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("didCancel","CameraAuth");
            callback.invoke(writableMap);
        }else{
            KGImagePicker.callback = callback;
            View view = LayoutInflater.from(getCurrentActivity()).inflate(R.layout.image_chose, null);
            TextView xiangce = (TextView) view.findViewById(R.id.xiangce);
            TextView paizhao = (TextView) view.findViewById(R.id.paizhao);
            TextView cancel = (TextView) view.findViewById(R.id.cancel);

            xiangce.setText(options.getString("chooseFromLibraryButtonTitle"));
            paizhao.setText(options.getString("takePhotoButtonTitle"));
            cancel.setText(options.getString("cancelButtonTitle"));
            multiple = options.getBoolean("multiple");

            if(options.hasKey("photos")){
                array = options.getArray("photos");
            }else{
                array = null;
            }
            if(options.hasKey("needFilter")){
                needFilter = options.getBoolean("needFilter");
            }
            if(options.hasKey("maxSelectedCount")){
                limit = options.getInt("maxSelectedCount");
            }else{
                limit = 9;
            }
            LinearLayout bg_cancel = (LinearLayout) view.findViewById(R.id.bg_cancel);
            LinearLayout linear_xiangce = (LinearLayout) view.findViewById(R.id.linear_xiangce);
            LinearLayout linear_paizhao = (LinearLayout) view.findViewById(R.id.linear_paizhao);
            LinearLayout linear_cancel = (LinearLayout) view.findViewById(R.id.linear_cancel);

            // All four views share this instance as listener, and onClick tells them apart by id.
            // bg_cancel closes the popup in the same way as the cancel row.
            bg_cancel.setOnClickListener(this);
            linear_xiangce.setOnClickListener(this);
            linear_paizhao.setOnClickListener(this);
            linear_cancel.setOnClickListener(this);

            KGImagePicker.this.initPopWindow(view, getCurrentActivity());
            // The popup is shown only when an activity is current. Without one the call ends with
            // no answer to JavaScript.
            if (getCurrentActivity() != null) {
                // The backdrop is a translucent grey with alpha 80 of 255. cancelPopWindow
                // replaces it with a fully transparent one before the exit animation.
                ColorDrawable dw = new ColorDrawable(Color.argb(80, 125, 125, 125));
                popupWindow.setBackgroundDrawable(dw);
                // The enter animation is attached to the same content view that cancelPopWindow
                // later animates out.
                popupWindow.getContentView().setAnimation(AnimationUtils.loadAnimation(getCurrentActivity(), R.anim.pop_enter_anim));
                popupWindow.showAtLocation(getCurrentActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    }

    /**
     * Sizes the popup to fill the window and makes it focusable so that it receives touches and
     * key events. The backdrop is set by the caller.
     */
    void initPopWindow(View view, Context context) {
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(view);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
    }


    /**
     * Turns each entry of array into a selected ImageItem, with its list index, filter index and
     * original data. It then hands the list, limit and needFilter to the shared AndroidImagePicker
     * instance and opens multi-select.
     */
    void multiplePic(){
        List<ImageItem> mlist = new ArrayList<ImageItem>();
        if(array != null){
            for(int i = 0 ; i<array.size() ;i++){
                ReadableMap maps = array.getMap(i);
                boolean isloacl = maps.getBoolean("islocal");
                ImageItem item = new ImageItem(maps.getString("path"),maps.getString("name"),i,isloacl);
                item.choseFilterIndex = maps.getInt("chose");
                item.setSelected(true);
                item.realImage = maps.getString("data");
                mlist.add(item);
            }
        }
        Activity context = getCurrentActivity();
        // The picker instance keeps these settings between uses, so each call sets the cap and
        // source again before pickMulti.
        AndroidImagePicker.getInstance().setSelectLimit(limit);
        AndroidImagePicker.getInstance().alterSource(mlist);
        ImagePreviewActivity.showFilter = needFilter;
        AndroidImagePicker.getInstance().pickMulti(context, true, needFilter, new AndroidImagePicker.OnImagePickCompleteListener() {
            @Override
            public void onImagePickComplete(List<ImageItem> items) {

                // Unlike the gallery branch of showImagePickerWithBtn, this has no hash check. The
                // result goes to whichever callback is stored when picking completes.
                WritableArray array = getImages(items);
                if(array != null){
                    KGImagePicker.callback.invoke(array);
                }
            }
        });
    }

    /**
     * Opens the single-image library and answers with one map rather than an array. data holds the
     * base64 JPEG from compressFile, while key and path keep the original file path.
     */
    void singlePic(){
        final int hashcode = KGImagePicker.callback.hashCode();
        imagePicker.launchImageLibrary(Arguments.createMap(), getCurrentActivity(),
                new Callback() {
                    @Override
                    public void invoke(Object... args) {
                        if (args.length > 0) {
                            try{
                                JSONObject object = new JSONObject(args[0].toString()).getJSONObject("NativeMap");
                                WritableMap maps = Arguments.createMap();
                                File selFile = new File(object.getString("path"));
                                // True only when the file exists and is not empty. Otherwise a
                                // toast is shown and JavaScript gets no answer.
                                if(!(selFile.exists()==false||selFile.length()==0)){
                                    maps.putString("key",object.getString("path"));
                                    // compressFile yields an empty string when the file cannot be
                                    // decoded, so data can be empty even though the file exists.
                                    maps.putString("data",compressFile(object.getString("path")));
                                    maps.putBoolean("selected",true);
                                    maps.putBoolean("islocal",true);
                                    maps.putBoolean("base64",false);
                                    maps.putString("path", object.getString("path"));
                                    maps.putString("name", object.getString("fileName"));
                                    maps.putInt("chose",0);
                                    // The hash check runs only after the map is built. A replaced
                                    // callback just causes the result to be dropped.
                                    int hashcode2 = KGImagePicker.callback.hashCode();
                                    if(hashcode == hashcode2){
                                        KGImagePicker.callback.invoke(maps);
                                    }
                                }else{
                                    Toast.makeText(getCurrentActivity(), "文件不存在", Toast.LENGTH_SHORT).show();
                                }
                            }catch (final JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bg_cancel:
                cancelPopWindow();
                break;
            case R.id.linear_xiangce:
                // The popup is dismissed immediately, without the exit animation that
                // cancelPopWindow plays.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if(multiple == false){
                    singlePic();
                }else{
                    multiplePic();
                }
                break;
            case R.id.linear_paizhao:

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                final int hashcode = KGImagePicker.callback.hashCode();
                imagePicker.launchCamera(Arguments.createMap(), getCurrentActivity(),
                        new Callback() {
                            @Override
                            public void invoke(Object... args) {
                                if (args.length > 0) {
                                    try{
                                        int hashcode2 = KGImagePicker.callback.hashCode();
                                        if(hashcode == hashcode2){
                                            JSONObject object = new JSONObject(args[0].toString()).getJSONObject("NativeMap");
                                            String mpath = object.getString("path");
                                            String newPath = ImageTool.compressFile(mpath);
                                            scanner(newPath);
                                            WritableArray marray = Arguments.createArray();
                                            WritableMap map = Arguments.createMap();
                                            map.putString("key",newPath);
                                            // In multi mode data stays the file path. In single
                                            // mode it becomes the compressed base64 from
                                            // compressFile, like the answer from singlePic.
                                            map.putString("data",multiple?newPath:compressFile(newPath));
                                            map.putBoolean("selected",true);
                                            map.putBoolean("islocal",true);
                                            map.putBoolean("base64",false);
                                            map.putString("path", newPath);
                                            map.putString("name", object.getString("fileName"));
                                            map.putInt("chose",0);
                                            if(multiple == false){
                                                if(hashcode == hashcode2) {
                                                    KGImagePicker.callback.invoke(map);
                                                }
                                            }else{
                                                // previously selected photos come first, the new one last
                                                if(array != null){
                                                    for(int i = 0 ; i<array.size() ;i++){
                                                        WritableMap writableMap = Arguments.createMap();
                                                        ReadableMap readableMap = array.getMap(i);
                                                        // Each earlier entry must hold key, data, path,
                                                        // name, chose and islocal. selected is forced to
                                                        // true and base64 to false whatever the entry held.
                                                        // With two photos in array, the answer has three
                                                        // maps and the new photo sits at index 2.
                                                        writableMap.putString("key",readableMap.getString("key"));
                                                        writableMap.putString("data",readableMap.getString("data"));
                                                        writableMap.putBoolean("selected",true);
                                                        writableMap.putBoolean("base64", false);
                                                        writableMap.putString("path", readableMap.getString("path"));
                                                        writableMap.putString("name", readableMap.getString("name"));
                                                        writableMap.putInt("chose",readableMap.getInt("chose"));
                                                        writableMap.putBoolean("islocal",readableMap.getBoolean("islocal"));
                                                        marray.pushMap(writableMap);
                                                    }
                                                }
                                                marray.pushMap(map);
                                                KGImagePicker.callback.invoke(marray);
                                            }
                                        }
                                    }catch (final JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                );
                break;
            case R.id.linear_cancel:
                cancelPopWindow();
                break;
        }
    }

    /**
     * Makes the backdrop transparent at once, plays the exit animation, then dismisses after 200
     * ms through runnable so the animation is visible first. It does nothing when no popup exists
     * or it is hidden.
     */
    void cancelPopWindow(){
        if(popupWindow != null){
            if(popupWindow.isShowing()){
                ColorDrawable dw = new ColorDrawable(Color.argb(0,0,0,0));
                popupWindow.setBackgroundDrawable(dw);
                popupWindow.getContentView().startAnimation(AnimationUtils.loadAnimation(getCurrentActivity(),R.anim.pop_exit_anim));
                popupWindow.getContentView().postDelayed(runnable, 200);
            }
        }
    }

    /**
     * Reads popupWindow only when it runs, so it dismisses whichever popup the field holds at that
     * moment.
     */
    protected  Runnable runnable =new Runnable(){
        @Override
        public void run() {
            popupWindow.dismiss();
        }
    };

    /**
     * Applies ImageTool's angle correction to the file, then broadcasts a media-scan intent so the
     * system media store lists it. Without a current activity the broadcast is skipped, but the
     * correction still happens.
     */
    void scanner(String path){
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        ImageTool.alterImageAngle(path);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        if(getCurrentActivity() != null){
            getCurrentActivity().sendBroadcast(mediaScanIntent);
        }
    }


    /**
     * Converts picker items to result maps and drops items whose file is missing or empty, so the
     * output can be shorter than the input. key always keeps the original path and chose is reset
     * to 0.
     */
    WritableArray getImages(List<ImageItem> items) {
        WritableArray array = Arguments.createArray();
        for (ImageItem item : items) {
            File selFile = new File(item.path);
            if(!(selFile.exists()==false||selFile.length()==0)){
                WritableMap map = Arguments.createMap();
                String newPath = item.path;
                map.putString("key",newPath);
                map.putString("name",item.name);
                map.putBoolean("islocal",true);
                map.putString("data",item.realImage);
                map.putBoolean("selected",true);
                map.putBoolean("base64", false);
                // The original file is used when choseFilterIndex is 0, and realImage otherwise.
                // For example, an item with filter index 2 reports realImage as its path.
                map.putString("path", item.choseFilterIndex== 0?item.path:item.realImage);
                map.putInt("chose", 0);
                array.pushMap(map);
            }
        }
        return array;
    }

    /**
     * Decodes the file and re-encodes it as PNG. PNG is lossless, so the quality argument has no
     * effect and the image keeps its full size.
     */
    String getBase64FromImage(String filepath){
        Bitmap bitmap = BitmapFactory.decodeFile(filepath);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, byteArrayOutputStream);
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Returns an empty string for a null bitmap. Otherwise it returns PNG bytes in base64 with
     * default flags, which insert line breaks into the text.
     */
    String getBase64FromBitmap(Bitmap bitmap){
        String base64 = "";
        if(bitmap == null){
            base64 = "";
        }else{
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 60, byteArrayOutputStream);
            base64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return base64;
    }

    // Downsamples the image, lowers the JPEG quality until it is under 100 KB (or quality reaches 10) and returns it as base64
    private String compressFile(String filepath){
        String base64 = "";
        // A missing file yields an empty string without any decoding.
        if(!new File(filepath).exists()){
            base64 = "";
        }else{
            // The rotation is read from the file before decoding and applied to the decoded
            // bitmap, so the encoded result is upright.
            int angle = ImageTool.getBitmapDegree(filepath);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // The first decode only fills in width and height, which calculateInSampleSize
            // compares against a 720 by 1280 target. The second decode then loads the downsampled
            // bitmap.
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, bitmapOptions);
            int sampleSize = ImageTool.calculateInSampleSize(bitmapOptions, 720, 1280);
            bitmapOptions.inJustDecodeBounds = false;
            bitmapOptions.inSampleSize = sampleSize;
            Bitmap original = BitmapFactory.decodeFile(filepath, bitmapOptions);
            // A file that is no image yields an empty string too.
            if(original == null){
                return base64;
            }
            if(angle > 0){
                original = ImageTool.changeImage(original, angle);
            }
            ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
            int quality = 90;
            original.compress(Bitmap.CompressFormat.JPEG, quality, imageStream);
            // Size is measured in whole kilobytes by integer division, so anything up to 103423
            // bytes counts as 100 and passes. Quality steps 90, 80 and so on down to 10, at most
            // nine encodings. At 10 the result is kept even when it is still larger.
            while (imageStream.toByteArray().length / 1024 > 100 && quality > 10){
                // The stream is cleared before each new encoding so that bytes from attempts do
                // not pile up.
                imageStream.reset();
                quality -= 10;
                original.compress(Bitmap.CompressFormat.JPEG, quality, imageStream);
            }
            byte[] bytes = imageStream.toByteArray();
            try {
                imageStream.close();
            } catch (IOException e) {
            }
            // Recycled only after the bytes have been taken, since the bitmap is no longer needed.
            original.recycle();
            base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        }
        return base64;
    }


    @ReactMethod
    public void getImageBase64(final ReadableMap data, final Callback callback){
        WritableArray array1 = Arguments.createArray();
        if(data.hasKey("images")){
            ReadableArray array = data.getArray("images");
            for (int i = 0;i < array.size();i++){
                array1.pushString(compressFile(array.getString(i)));
            }
            callback.invoke(array1);
        }else if(data.hasKey("webImage")){
            final ReadableArray array = data.getArray("webImage");
            //新开一个线程，从服务器获取图片
            if(array != null){
                Thread thread = new Thread() {
                    public void run() {
                        WritableArray imageArr = Arguments.createArray();
                        for (int i = 0;i < array.size() ; i++){
                            String webImage = array.getString(i);
                            try {
                                URL iconUrl = new URL(webImage);
                                URLConnection conn = iconUrl.openConnection();
                                HttpURLConnection http = (HttpURLConnection) conn;
                                conn.connect();
                                InputStream input = conn.getInputStream();
                                // Any exception for one URL is caught and logged, and that URL is
                                // then missing from the answer. The returned array can therefore
                                // be shorter than the input.
                                Bitmap bitmap = BitmapFactory.decodeStream(input);
                                FileUtils fileUtils = new FileUtils("images");
                                fileUtils.createSDDir();
                                // The file name comes from the URL string's hash code, so the same
                                // URL always maps to the same file. An existing file is reused
                                // without being saved again.
                                int hashCode = webImage.hashCode();
                                String fileNm = hashCode+".png";
                                String filePath = fileUtils.getFilePath()+fileNm;
                                File file1 = new File(filePath);
                                if(!file1.exists()){
                                    file1.createNewFile();
                                    FileOutputStream fileOutputStream = new FileOutputStream(file1);
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, fileOutputStream);
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                }
                                if (input != null) input.close();
                                WritableMap writableMap = Arguments.createMap();
                                writableMap.putString("key",filePath);
                                writableMap.putString("name",fileNm);
                                writableMap.putBoolean("islocal",true);
                                writableMap.putString("data",filePath);
                                writableMap.putBoolean("selected",true);
                                writableMap.putBoolean("base64", false);
                                writableMap.putString("path", filePath);
                                writableMap.putInt("chose",0);
                                scanner(filePath);
                                imageArr.pushMap(writableMap);
                                http.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Invoked from the background thread once every URL has been tried.
                        callback.invoke(imageArr);
                    }
                };
                thread.start();
            }
        }
    }

    @ReactMethod
    public void showRecorder(final Callback callback){
        recordCallback = callback;
        WritableMap writableMap = Arguments.createMap();
        if(getCurrentActivity() != null){
            boolean isUseable = isCameraUseable();
            boolean isVoice = isVoicePermission();
            if(!isUseable || !isVoice){
                if(!isUseable){
                    writableMap.putString("didCancel","CameraAuth");
                }else{
                    writableMap.putString("didCancel","MicrophoneAuth");
                }
                callback.invoke(writableMap);
            }else{
                Intent intent = new Intent(getCurrentActivity(),
                        MediaRecorderActivity.class);
                getCurrentActivity().startActivity(intent);
            }
        }
    }

    /**
     * Opens the default camera and round-trips its parameters, and treats any exception as
     * unusable. The camera is released whenever it was opened, so the probe does not keep the
     * device.
     */
    public boolean isCameraUseable() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        }catch (Exception e){
            canUse = false;
        }
        if (mCamera != null){
            mCamera.release();
        }
        return canUse;
    }

    /**
     * Starts a recording at 22050 Hz, mono, 16-bit, with the minimum buffer size. The microphone
     * counts as unavailable if recording stays stopped or any step throws.
     */
    public boolean isVoicePermission() {
        boolean hasPermission = false;
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(22050,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT));
            record.startRecording();
            if (record.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                hasPermission = false;
            } else {
                hasPermission = true;
            }
        } catch (Exception e) {
        }
        // The recorder is released on every outcome, as the camera is in isCameraUseable.
        if (record != null) {
            record.release();
        }
        return hasPermission;
    }

    @ReactMethod
    public void reNamePic(ReadableArray array,ReadableArray images){
        for (int i = 0;i < array.size(); i++){
            ReadableMap readableMap = array.getMap(i);
            String imagesFolder = Cons.BASEPATH +"images/";
            // A name such as ../x.png resolves outside the folder, so that entry is skipped and
            // the rest continue.
            if(!isInsideFolder(imagesFolder, imagesFolder + images.getString(i))){
                continue;
            }
            if(readableMap.getBoolean("base64")){
                //base64图片
                String filePath = Cons.BASEPATH +"images/"+images.getString(i);
                Bitmap bitmap = ImageTool.convertStringToIcon(readableMap.getString("data"));
                // Data that does not decode to a bitmap writes nothing and triggers no scan.
                if(bitmap != null){
                    FileUtils.saveBitmap(filePath,bitmap);
                    ImageTool.scanner(reactApplicationContext,filePath);
                }
            }else{
                String filePath = readableMap.getString("key");
                File file1 = new File(filePath);
                String newPath = Cons.BASEPATH +"images/"+images.getString(i);
                FileUtils.copyFile(filePath,newPath);
                ImageTool.scanner(reactApplicationContext,newPath);
            }
        }
    }

    @ReactMethod
    public void searchImage(ReadableArray images,Callback succCallback,Callback errCallback){
        WritableArray writableArray = Arguments.createArray();
        for (int i = 0; i < images.size();i++){
            String path = Cons.BASEPATH +"images/"+images.getString(i);
            File file1 = new File(path);
            if(!isInsideFolder(Cons.BASEPATH +"images/", path) || !file1.exists()){
                errCallback.invoke("");
                return;
            }
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("key",path);
            writableMap.putBoolean("base64", false);
            writableMap.putString("path", path);
            writableMap.putString("name",images.getString(i));
            writableMap.putBoolean("islocal",true);
            writableMap.putString("data",path);
            writableMap.putBoolean("selected",true);
            writableMap.putBoolean("base64", false);
            writableMap.putInt("chose",0);
            writableArray.pushMap(writableMap);
        }
        succCallback.invoke(writableArray);
    }

    /**
     * Resolves both paths canonically, which removes dot segments and follows symlinks. It then
     * requires the target to begin with the folder plus a separator, so the folder itself does not
     * count and a sibling such as images2 is rejected. For example, images/../b.png resolves
     * outside and returns false. An I/O error also counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}

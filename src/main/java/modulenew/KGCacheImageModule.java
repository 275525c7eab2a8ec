/*
 * Bridges image and video tasks to JavaScript. It caches remote images on disk under the hash code
 * of their URL, copies or downloads pictures into the gallery, reads QR codes from stored files,
 * and opens native picker, photo, browser and video screens. Downloads run on background threads
 * and report through promises. The module registers for activity results so that the local image
 * browser, opened with request code 111, can return its list through the callback kept from
 * jumpToLocalShow; the static hasjump flag blocks a second browser until that result arrives.
 */
package modulenew;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.zxing.Result;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.syletix.health.LocalImageBrowerActivity;
import com.syletix.health.PhotoViewActivity;
import com.syletix.health.LocalVideoActivity;

import constant.Cons;

import helper.AppTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tool.FileUtils;
import tool.HttpTool;
import tool.ImageTool;

public class KGCacheImageModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private ReactApplicationContext context;
	public KGCacheImageModule(ReactApplicationContext reactContext) {
		super(reactContext);
		context = reactContext;
		// This registration routes onActivityResult to this module; without it the browser's
		// result would never reach the stored callback.
		context.addActivityEventListener(this);
	}

	@Override
	public String getName() {
		return "KGCacheImage";
	}


	/**
	 * Resolves with Cons.LOCALFILE_PRE plus the cached file path, or rejects with code
	 * "exception". The work runs on a new thread because it may download over the network, and the
	 * promise is settled inside the HttpTool callbacks or the catch.
	 */
	@ReactMethod
	public void fetch(final String uri,final Promise promise){
        new Thread(){
            @Override
            public void run() {
                // The cache name is the decimal hash code of the whole URL: a hash of -12345 gives
                // file "-12345" in the images folder. Two URLs with equal hash codes share one
                // file.
                String filenm = ""+uri.hashCode();
                FileUtils fileUtils = new FileUtils("images");
                final String filepath = fileUtils.getFilePath()+filenm;
                File file = new File(filepath);
                // A zero-length file counts as missing, so an empty leftover is downloaded again.
                if(file.exists() && file.length() != 0){
                    promise.resolve(Cons.LOCALFILE_PRE+filepath);
                }else {
                    final FileUtils  utils = new FileUtils("images");
                    utils.createSDDir();
                    final File mfile = utils.createSDFile(filenm);
                    try {
                        FileOutputStream fo = new FileOutputStream(mfile);
                        HttpTool.downLoadData(uri, fo, new HttpTool.IDownCallbak() {
                            @Override
                            public void success() {
                                String filepath = utils.getFilePath()+filenm;
								// A URL containing "gif" anywhere, in any letter case, is returned
								// as downloaded without checking the content.
								if (uri.toLowerCase().contains("gif")) {
									promise.resolve(Cons.LOCALFILE_PRE+filepath);
								} else {
									// Otherwise the bytes are checked. When ImageTool.isGifFile
									// reports true, the decoded bitmap is re-encoded as JPEG at
									// quality 80 and handed to utils.saveMyBitmap under the same
									// name. Every branch resolves the same path.
									boolean isGif = ImageTool.isGifFile(new File(filepath));
									if(isGif){
										Bitmap bitmap = BitmapFactory.decodeFile(filepath);
										ByteArrayOutputStream out = new ByteArrayOutputStream();
										bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
										int compressedLen = out.toByteArray().length;
										Bitmap compressedBm = BitmapFactory.decodeByteArray(out.toByteArray(), 0, compressedLen);
										utils.saveMyBitmap(filenm,compressedBm);
										promise.resolve(Cons.LOCALFILE_PRE+filepath);
									}else {
										promise.resolve(Cons.LOCALFILE_PRE+filepath);
									}
								}
                            }

                            @Override
                            public void fail(String pmsg) {
                                // The partly written file is deleted so that a later fetch does
                                // not take a non-empty fragment as cached.
                                mfile.delete();
                                promise.reject("exception",pmsg);
                            }

                            @Override
                            public void process(int total, int hasread) {

                            }

                            @Override
                            public boolean isrun() {
                                return true;
                            }
                        },0,false);
                    } catch (FileNotFoundException e) {
                        mfile.delete();
                        promise.reject("exception",e.getMessage());
                    }
                }
            }
        }.start();

	}

    /**
     * Uses the same disk cache as fetch but resolves with the bare path without
     * Cons.LOCALFILE_PRE. It skips the GIF check and treats any existing file, even an empty one,
     * as cached.
     */
    @ReactMethod
    public void fetchScacle(final String uri,final Promise promise){
        new Thread(){
            @Override
            public void run() {
                String filenm = ""+uri.hashCode();
                FileUtils fileUtils = new FileUtils("images");
                final String filepath = fileUtils.getFilePath()+filenm;
                File file = new File(filepath);
                if(file.exists()){
                    promise.resolve(filepath);
                }else {
                    final FileUtils  utils = new FileUtils("images");
                    utils.createSDDir();
                    final File mfile = utils.createSDFile(filenm);
                    try {
                        FileOutputStream fo = new FileOutputStream(mfile);
                        HttpTool.downLoadData(uri, fo, new HttpTool.IDownCallbak() {
                            @Override
                            public void success() {
                                promise.resolve(utils.getFilePath()+filenm);
                            }

                            @Override
                            public void fail(String pmsg) {
                                mfile.delete();
                                promise.reject("exception",pmsg);
                            }

                            @Override
                            public void process(int total, int hasread) {

                            }

                            @Override
                            public boolean isrun() {
                                return true;
                            }
                        },0,false);
                    } catch (FileNotFoundException e) {
                        mfile.delete();
                        promise.reject("exception",e.getMessage());
                    }
                }
            }
        }.start();

    }

    /**
     * Expects a local file path, not a URL. It copies the file to the same path with ".png"
     * appended and asks the media scanner to index the copy. The promise resolves with an empty
     * string, and a missing source rejects with an empty code and message.
     */
    @ReactMethod
    public void savePhone(final String uri,Promise promise){
        File file = new File(uri);
		if (file.exists()) {
			String  newuri = uri+".png";
			FileUtils.copyFile(uri,newuri);
			scanner(newuri);
			promise.resolve("");
		} else {
           promise.reject("","");
		}    
    }


    /**
     * ImageTool.alterImageAngle runs on the file before the scan broadcast. The broadcast is sent
     * only while an activity is attached; otherwise the file is not scanned.
     */
    void scanner(final String path){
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
     * Each JavaScript entry becomes a pre-selected ImageItem whose index is its array position,
     * and the list replaces the picker's source before the picker opens. The promise resolves with
     * the name and path of the returned items, and a null list rejects. With no current activity
     * the picker never opens and the promise stays unsettled.
     */
    @ReactMethod
    public void imageMultiPicker(final ReadableArray array,final Promise promise){
        List<ImageItem> mlist = new ArrayList<>();
        for (int i=0;i<array.size();i++){
            ReadableMap maps =  array.getMap(i);
            ImageItem item = new ImageItem(maps.getString("path"),maps.getString("name"),i,maps.getBoolean("islocal"));
            item.setSelected(true);
            item.choseFilterIndex = maps.getInt("chose");
            item.realImage = maps.getString("data");
            mlist.add(item);
        }
        AndroidImagePicker.getInstance().alterSource(mlist);
        if(getCurrentActivity() != null) {
            AndroidImagePicker.getInstance().pickMulti(getCurrentActivity(), true, false, new AndroidImagePicker.OnImagePickCompleteListener() {
                @Override
                public void onImagePickComplete(List<ImageItem> items) {
                   if(items != null){
                       promise.resolve(getImages(items));
                   }else{
                       promise.reject("select","no");
                   }
                }
            });
        }
    }

    WritableArray getImages(List<ImageItem> items){
        WritableArray array = Arguments.createArray();
        for(ImageItem item :items){
            WritableMap map = Arguments.createMap();
            map.putString("name",item.name);
            map.putString("path",item.path);
            array.pushMap(map);
        }
        return array;
    }

    /**
     * Deletes the plain files directly inside the images cache folder and leaves subfolders and
     * their contents in place.
     */
    @ReactMethod
    public void removeCache() {
        FileUtils fileUtils = new FileUtils("images");
        File file = new File(fileUtils.getFilePath());
        if (file.isDirectory()) {
            File[] arr = file.listFiles();
            for(File item : arr){
                if(!item.isDirectory()){
                    item.delete();
                }
            }
        }
    }

    /**
     * type defaults to an empty string when absent, and position is passed on as given. Nothing
     * opens for a missing or empty data array.
     */
    @ReactMethod
    public void jumpPhotoView(final ReadableMap map){
    	int position = map.getInt("position");
    	String type = "";
    	if (map.hasKey("type")) {
    		type = map.getString("type");
    	}	
        ReadableArray array = map.getArray("data");
        if(array != null && array.size() >0){
            Intent intent = new Intent(getCurrentActivity(), PhotoViewActivity.class);
            ArrayList<String> mlist = new ArrayList<>();
            for(int i=0;i<array.size();i++){
                mlist.add(array.getString(i));
            }
            intent.putStringArrayListExtra("data",mlist);
            intent.putExtra("position",position);
            intent.putExtra("type",type);
            getCurrentActivity().startActivity(intent);
        }
    }


    /**
     * Holds the data array of the last jumpToLocalShow call, so that a cancelled browser (result
     * code 0) can hand the original entries back unchanged.
     */
    private ReadableArray array;
    @ReactMethod
    public void jumpToLocalShow(final  ReadableMap map, Callback callback){
        if(!hasjump) {
            this.callback = callback;
			AppTool.reactContext = context;
            int position = map.getInt("position");
            array = map.getArray("data");
            if (array != null && array.size() > 0) {
                Intent intent = new Intent(context, LocalImageBrowerActivity.class);
                List<ImageItem> mlist = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    ImageItem imageItem = new ImageItem();
                    ReadableMap readableMap = array.getMap(i);
                    imageItem.setSelected(readableMap.getBoolean("selected"));
                    imageItem.choseFilterIndex = readableMap.getInt("chose");
                    imageItem.realImage = readableMap.getString("data");
                    imageItem.islocal = readableMap.getBoolean("islocal");
                    imageItem.name = readableMap.getString("name");
                    imageItem.path = readableMap.getString("path");
                    mlist.add(imageItem);
                }
                LocalImageBrowerActivity.mimages = mlist;
                intent.putExtra("position", position);
                // Only a browser that opens holds off later calls until its result.
                if (getCurrentActivity() != null) {
                    hasjump = true;
                    getCurrentActivity().startActivityForResult(intent,111);
                }
            }
        }
    }

    @ReactMethod
    public void jumpVedioView(final String uri){
        Intent intent = new Intent(getCurrentActivity(), LocalVideoActivity.class);
        intent.putExtra("uri",uri);
        getCurrentActivity().startActivity(intent);
    }


    private Callback callback;

    /**
     * Static, so all module instances share it. It is set only when the browser actually starts
     * and cleared by any activity result.
     */
    public static boolean hasjump = false;

    /**
     * hasjump is cleared for every result, whatever its request code, so the browser can open
     * again even after an unrelated activity returns.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        hasjump = false;
        // Result code 1 rebuilds the list from LocalImageBrowerActivity.mimages as the browser
        // left it. Every entry is reported as local, selected and not base64, with chose reset to
        // 0 and key set to the original path. path is realImage when a filter was chosen
        // (choseFilterIndex not 0), otherwise the original path.
        if(requestCode== 111 && resultCode ==1){
             WritableArray marray = Arguments.createArray();
            for(ImageItem imageBean : LocalImageBrowerActivity.mimages){
                WritableMap map = Arguments.createMap();
                map.putBoolean("islocal",true);
                map.putBoolean("base64",false);
                map.putBoolean("selected",true);
                map.putString("data",imageBean.realImage);
                map.putInt("chose",0);
                map.putString("key",imageBean.path);
                map.putString("name",imageBean.name);
                map.putString("path",imageBean.choseFilterIndex == 0?imageBean.path:imageBean.realImage);
                marray.pushMap(map);
            }
            callback.invoke(marray);
        }else if(requestCode== 111 && resultCode ==0){
            WritableArray marray = Arguments.createArray();
			if (array != null && array.size() > 0) {
		        for (int i = 0; i < array.size(); i++) {
		        	WritableMap writableMap = Arguments.createMap();
					ReadableMap readableMap = array.getMap(i);

					writableMap.putBoolean("selected", readableMap.getBoolean("selected"));
					writableMap.putBoolean("base64", readableMap.getBoolean("base64"));
					writableMap.putInt("chose", readableMap.getInt("chose"));
					writableMap.putString("data", readableMap.getString("data"));
					writableMap.putBoolean("islocal", readableMap.getBoolean("islocal"));
					writableMap.putString("key", readableMap.getString("key"));
					writableMap.putString("name", readableMap.getString("name"));
					writableMap.putString("path", readableMap.getString("path"));

					marray.pushMap(writableMap);

		        }
			}
            callback.invoke(marray);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {

	}


	/**
	 * Downloads the URL into the images folder under Cons.BASEPATH as <hash>.gif and has
	 * ImageTool.scanner index it. If a file with that name already exists, the promise resolves at
	 * once, whatever the file's size, and nothing is downloaded.
	 */
	@ReactMethod
	public void saveGIFToPhone(String uri, final Promise promise){
		final String filePath = Cons.BASEPATH  + "images/" + uri.hashCode() + ".gif";
		final File file = new File(filePath);
		if (!file.exists()) {
			try {
				// createNewFile throws IOException when the images folder does not exist, and the
				// catch then rejects the promise.
				file.createNewFile();
				FileOutputStream fileOutputStream = new FileOutputStream(file);

				HttpTool.downLoadDataThread(uri, fileOutputStream, new HttpTool.IDownCallbak() {
					@Override
					public void success() {
						ImageTool.scanner(getCurrentActivity(), filePath);
						promise.resolve("");
					}

					@Override
					public void fail(String pmsg) {
						// nothing half written is kept, so a later call fetches it again
						file.delete();
						promise.reject("error", pmsg);
					}

					@Override
					public void process(int total, int hasread) {

					}

					@Override
					public boolean isrun() {
						return true;
					}
				},0);
			} catch (IOException e) {
				e.printStackTrace();
				promise.reject("error", e.getMessage());
			}
		} else {
			// saved before
			promise.resolve("");
		}
	}

	/**
	 * The file name is the URL's hash code in the images folder under Cons.BASEPATH, and nothing
	 * is downloaded here. The promise rejects when that file is absent or when
	 * ImageTool.parseQRcodeBitmap finds no code in it.
	 */
	@ReactMethod
	public void readQCodeImage(String url, final Promise promise){
		String filenm = ""+url.hashCode();
		final String filePath = Cons.BASEPATH + "images/" + filenm;
		File file = new File(filePath);
		if (file.exists()) {
			Result content = ImageTool.parseQRcodeBitmap(filePath);
			if (content != null) {
				promise.resolve(content.getText());
			} else {
				promise.reject("exception", "no code");
			}
		} else {
			promise.reject("exception", "不存在");
		}
	}

}

/*
 * Gives JavaScript file operations on external storage: cached and resumable downloads, moves,
 * existence and size checks, deletions, image picking and compression, media scanning, video
 * durations and screenshots. Most paths are built with FileUtils from a folder name, "stepic" for
 * pictures and "video" for videos, plus a file name supplied by the caller. The resumable video
 * download in downFile shares two fields with other methods: stopDownFile clears isrun, which the
 * download callback reports, and postListner groups progress into events through mnum. Results go
 * back through promises, except progress, which is emitted as a device event.
 */
package module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.syletix.health.MainApplication;

import helper.SPHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import tool.FileUtils;
import tool.HttpTool;
import tool.ImageTool;
import tool.ScreenShot;

public class DealFileModule extends ReactContextBaseJavaModule {
	private Activity context = getCurrentActivity();
	/**
	 * Reset to true by each downFile call and cleared by stopDownFile; the running download reads
	 * it through its callback's isrun.
	 */
	private boolean isrun=true;
	/**
	 * Bytes reported since the last progress event; postListner adds to it and resets it.
	 */
	private int mnum=0;


	public DealFileModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@Override
	public String getName() {
		return "DealFileModule";
	}

	/**
	 * Resumes a picture download when the local file is shorter than the size stored in SPHelper
	 * under filenm. The existing length is passed as the start offset, and the stream is opened in
	 * append mode, so new bytes go after those already on disk.
	 */
	void checkPicIsFinished(final File file, final String filenm, final String uri, final Promise promise){
		long filelength=getFileSize(file);
	 // The stored value is turned into text and parsed as a long. With no stored entry the default
	 // is 0, so filelength < 0 is false and the existing file is resolved at once.
	 long number=Long.parseLong(SPHelper.getBaseMsg(MainApplication.instance(),filenm,0)+"");
		if(filelength<number){
			try {
					FileOutputStream mfile = new FileOutputStream(file, true);
					HttpTool.downLoadDataThread(uri, mfile, new HttpTool.IDownCallbak() {


						@Override
						public void success() {
							promise.resolve(file.getAbsoluteFile());

						}

						@Override
						public void fail(String pmsg) {
							// A failed resume deletes the whole file, including the part that was
							// already present.
							file.delete();
							promise.reject("exception",pmsg);
						}

						@Override
						public void process(int total, int hasread) {

						}

						@Override
						public boolean isrun() {
							return true;
						}
					},filelength);

			}catch (FileNotFoundException e1){
					e1.printStackTrace();
			}
		}else{
			promise.resolve(file.getAbsoluteFile());
		}
	}


	/**
	 * Runs on its own thread, so the network and disk work stays off the bridge thread that calls
	 * it.
	 */
	@ReactMethod
	public void downLoadFile(final String uri, final Promise promise) {
		new Thread(){
			@Override
			public void run() {
				// The cache name is the decimal hash of the URL, for example a negative hash gives
				// a name such as "-12345". The same URL always maps to the same file, and an
				// existing file is returned without downloading.
				final String filenm=""+uri.hashCode();
				final FileUtils fileUtils = new FileUtils("stepic");
				String filepath=fileUtils.getFilePath()+filenm;
				File file=new File(filepath);
				if(file.exists()){
					promise.resolve(filepath);
				}else{
					fileUtils.createSDDir();
					final File mfile=fileUtils.createSDFile(filenm);
					try {
						FileOutputStream mfile1 = new FileOutputStream(mfile);
						HttpTool.downLoadData(uri, mfile1, new HttpTool.IDownCallbak() {
							@Override
							public void success() {
								promise.resolve(fileUtils.getFilePath()+filenm);

							}

							@Override
							public void fail(String pmsg) {
								// The partly written file is removed, so a later call downloads
								// from the start rather than returning a broken cached copy.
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
						},0l,false);
					}catch (FileNotFoundException e){
						mfile.delete();
						promise.reject("exception",e.getMessage());
					}
				}
			}
		}.start();
	}

	@ReactMethod
	public void moveFile(String srcFileName,String filenm, final Promise promise) {
		FileUtils fileUtils = new FileUtils("stepic");
		fileUtils.createSDDir();
		// The target directory is created first, so the move only depends on the source file. On
		// success the promise gets the new full path.
		boolean success=FileUtils.moveFile(srcFileName, fileUtils.getFilePath(), filenm);
		if(success){
				promise.resolve(fileUtils.getFilePath()+filenm);
		}else{
			promise.reject("exception","");
		}

	}

	@ReactMethod
	public void moveFileToPath(String srcFileName,String toFilePath,String filenm, final Promise promise) {
		File file=new File(toFilePath);
		// File.mkdir creates only the last directory in the path, so toFilePath's parent must
		// already exist.
		file.mkdir();
		boolean success=FileUtils.moveFile(srcFileName, toFilePath, filenm);
		if(success){
			promise.resolve("success");
		}else{
			promise.reject("exception","");
		}
	}

		public void existFile(final String filenm,final String folder, final Promise promise) {
			FileUtils fileUtils = new FileUtils(folder);
			File file=new File(fileUtils.getFilePath()+filenm);
			if(file.exists()){
				promise.resolve(true);
			}else{
				promise.reject("exception","");
			}
	}

	@ReactMethod
	public void loadStoreFile(final String filenm,  final Promise promise) {
		final FileUtils fileUtils = new FileUtils("stepic");
		String filepath=fileUtils.getFilePath()+filenm;
		File file=new File(filepath);
		if(file.exists()){
			promise.resolve(filepath);
		}else{
			promise.reject("","");
		}
	}

	@ReactMethod
	public void movePic(String path, final Promise promise) {
		try {
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			// The image file is processed by ImageTool.alterImageAngle before the scan. The
			// broadcast then asks the media scanner to index the file so it appears in the
			// gallery. Any exception, including the one raised when there is no current activity,
			// rejects with "failed".
			ImageTool.alterImageAngle(path);

			File f = new File(path);
			Uri contentUri = Uri.fromFile(f);

			mediaScanIntent.setData(contentUri);

			getCurrentActivity().sendBroadcast(mediaScanIntent);
			promise.resolve("");
		}catch (Exception e){
			promise.reject("failed", e.getMessage());
		}
	}


	//图片选择
	public static final int REQUESTCODE = 0;
	@ReactMethod
	public void imagePicker(ReadableArray array, final Promise promise){
		List<ImageItem> mlist=new ArrayList<ImageItem>();
		for (int i=0;i<array.size();i++){
			ReadableMap maps=array.getMap(i);
			// Each JavaScript entry becomes an ImageItem whose third argument is its index in the
			// array. The path, name and islocal keys must all be present.
			ImageItem item=new ImageItem(maps.getString("path"),maps.getString("name"),i,maps.getBoolean("islocal"));
			mlist.add(item);
		}
		AndroidImagePicker.getInstance().alterSource(mlist);
		if(getCurrentActivity()!=null) {
			AndroidImagePicker.getInstance().pickMulti(getCurrentActivity(), true, false, new AndroidImagePicker.OnImagePickCompleteListener() {
				@Override
				public void onImagePickComplete(List<ImageItem> items) {
					if (items != null) {
							// Only name and path are returned for each picked item.
							promise.resolve(getImages(items));
					} else {
						promise.reject("select", "no");
					}
				}
			});
		}
	}

	WritableArray getImages(List<ImageItem> items){
		WritableArray array = Arguments.createArray();
		for (ImageItem item: items) {
			WritableMap map = Arguments.createMap();
			map.putString("name", item.name);
			map.putString("path", item.path);
			array.pushMap(map);
		}
		return array;
	}

	//图片压缩
	@ReactMethod
	public void imageCompress(ReadableArray array,final Promise promise){
		WritableArray mlist = Arguments.createArray();
		for (int i = 0; i < array.size(); i++) {
			ReadableMap maps = array.getMap(i);
			// Entries with an empty path or a missing file are skipped, so the result can be
			// shorter than the input and its indexes may not line up with it. A file that decodes
			// to no image still adds an empty string.
			if(!maps.getString("path").equals("")&&(new File(maps.getString("path")).exists())){
				String baseImageStr=compressFile(maps.getString("path"));
				mlist.pushString(baseImageStr);
			}
		}
		promise.resolve(mlist);
	}

	private String compressFile(String filepath){
		int angle =ImageTool.getBitmapDegree(filepath);
		BitmapFactory.Options bitmapOptions=new BitmapFactory.Options();
		// The first decode reads only the dimensions, which calculateInSampleSize uses to choose a
		// reduction factor. The second decode then loads the bitmap at that reduced size.
		bitmapOptions.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(filepath,bitmapOptions);

		int imageHight = 720;
		int imageWidth = 1280; //标准
		int sampleSize=ImageTool.calculateInSampleSize(bitmapOptions,imageHight,imageWidth);
		byte[] bytes;
		bitmapOptions.inJustDecodeBounds=false;
		bitmapOptions.inSampleSize=sampleSize;
		Bitmap original= BitmapFactory.decodeFile(filepath,bitmapOptions);
		// a file that is no image gives an empty string
		if(original==null){
			return "";
		}
		if(angle>0){

			// The bitmap is rotated by the angle recorded for the file, so the compressed copy is
			// oriented upright.
			original=ImageTool.changeImage(original,angle);
		}
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		int beiz=90;
		original.compress(Bitmap.CompressFormat.JPEG,beiz,out);
		// The integer division means the loop goes on only from 101 × 1024 = 103,424 bytes. A
		// 103,000-byte result therefore stops it. The quality falls 90, 80 and so on down to 10,
		// which is never lowered further.
		while(out.toByteArray().length/1024>100&&beiz>10){ //循环判断压缩后图片是否大于100KB
			out.reset();//重置out即清空以前做的数据
			beiz=beiz-10;
			original.compress(Bitmap.CompressFormat.JPEG,beiz,out);
		}
		bytes=out.toByteArray();
		try {
			out.close();
		}catch (IOException e){
			String res="";
			res+=e.getMessage();

		}
		original.recycle();
		// "+" is written as %2B so the Base64 text keeps its plus signs if it is sent URL-encoded.
		return  Base64.encodeToString(bytes,Base64.DEFAULT).replace("+","%2B");
	}

	@ReactMethod
	public void sendMms(String body){

	        // "smsto:" with no number opens the SMS composer with no recipient, with the body
	        // already filled in.
	        Uri smsToUri = Uri.parse("smsto:");
	        Intent mIntent = new Intent( Intent.ACTION_SENDTO, smsToUri );
	        mIntent.putExtra("sms_body", body);// 短信内容
	        getCurrentActivity().startActivity(mIntent);//启动
	}



	@ReactMethod
	public void testException(){


	}

	@ReactMethod
	public void downFile(final String url, final String filenm,final  Promise promise){
		isrun=true;
		final FileUtils utils = new FileUtils("video");
		utils.createSDDir();

		// An existing file is kept, and its size becomes the resume offset. The stream appends, so
		// the download continues from where an earlier or stopped call left off.
		File file2=new File(utils.getFilePath()+filenm);
		if(!file2.exists()){
			file2=utils.createSDFile(filenm);
		}

		final long filelength=getFileSize(file2);
		try {


				FileOutputStream mfile = new FileOutputStream(file2,true);

				HttpTool.downLoadDataThread(url, mfile, new HttpTool.IDownCallbak() {
					@Override
					public void success() {
						postListner(true, 0);
						promise.resolve(utils.getFilePath() + filenm);
					}
					@Override
					public void fail(String pmsg) {
						// Unlike downLoadFile, a failure keeps the partial file so a later
						// downFile can resume it.
						promise.reject("exception",pmsg);
					}
					@Override
					public void process(int total, int hasread) {
							postListner(false,hasread);
					}
					@Override
					public boolean isrun() {
						return isrun;
					}
				},filelength);

		}catch (FileNotFoundException e1){
			promise.reject("exception",e1.getMessage());
		}
	}

	/**
	 * Groups progress into events. Example: reports of 400,000 bytes each emit nothing until the
	 * third brings mnum to 1,200,000, above 1,048,576. That total is then emitted and mnum is
	 * reset. The final call always emits what remains, even 0.
	 */
	void postListner(boolean isfinished,int number){
		mnum+=number;
		if(mnum>1*1024*1024||isfinished){
			getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("progress",mnum);
			mnum=0;
		}
	}
	@ReactMethod
	public void test1(){
		FileUtils utils = new FileUtils("stepic");
		String filepath=utils.getFilePath()+"16102415404163.mp4";
		File file=new File(filepath);
		file.length();
		getFileSize(file);


	}

	/**
	 * Returns 0 for a missing file or on any error. The size comes from FileInputStream.available,
	 * which gives an int.
	 */
	private long getFileSize(File file){
		 long size = 0;
		try {

			if (file.exists()) {
				FileInputStream fis = null;
				fis = new FileInputStream(file);
				size = fis.available();
				fis.close();
			}
		} catch (Exception e) {
		}
		return size;
	}


	@ReactMethod
	public void stopDownFile(){
		// The running downFile callback reports this value from isrun. The next downFile call sets
		// it true again.
		isrun=false;
	}


	@ReactMethod
	public void checkFileSize(ReadableArray array,final Promise promise){
		FileUtils utils = new FileUtils("video");
		utils.createSDDir();
		WritableArray arr= Arguments.createArray();

		for (int i=0;i<array.size();i++){
			ReadableMap maps=array.getMap(i);
			// The video key gives the file name under the video folder, and total is the expected
			// size in bytes.
			File file1=new File(utils.getFilePath()+maps.getString("video"));
			WritableMap params = Arguments.createMap();
			params.putDouble("total",maps.getDouble("total"));
			params.putInt("pid",maps.getInt("pid"));
			params.putString("cover",maps.getString("cover"));
			// The same name is sent under both "vedio" and "video".
			params.putString("vedio",maps.getString("video"));
			params.putString("video",maps.getString("video"));
			params.putString("name",maps.getString("name"));
			params.putInt("id",maps.getInt("id"));

			if(!file1.exists()){
				params.putBoolean("isload",false);
				params.putDouble("loadnum",0);
			}else {
				// Example: total 5,000,000 with 2,000,000 bytes on disk gives isload false and
				// loadnum 2,000,000. Any length at or above total counts as loaded, and loadnum is
				// capped at total.
				if(file1.length()>=maps.getDouble("total")){
					params.putBoolean("isload",true);
					params.putDouble("loadnum",maps.getDouble("total"));
				}else {
					params.putBoolean("isload",false);
					params.putDouble("loadnum",file1.length());
				}
			}
			arr.pushMap(params);
		}
		promise.resolve(arr);
	}

	//本地删除文件
	@ReactMethod
	public void deleteDownFile(ReadableArray array,final Promise promise){
		try {
			for (int i=0;i<array.size();i++){
				FileUtils utils = new FileUtils("video");
				ReadableMap maps=array.getMap(i);
				File file = new File(utils.getFilePath() + maps.getString("video"));
				// Missing files are skipped silently. The promise resolves once the whole list has
				// been processed.
				if (file.exists()) {
					file.delete();
				}
			}
			promise.resolve("");
		}catch (Exception e){
			promise.reject("error",e.getMessage().toString());
		}
	}

	//本地视频查询
	@ReactMethod
	public void findDownFile(ReadableArray array,final Promise promise){
		try {
			FileUtils utils = new FileUtils("video");
			utils.createSDDir();
			WritableArray arr = Arguments.createArray();

			for (int i = 0; i < array.size(); i++) {
				ReadableMap maps = array.getMap(i);
				File file1 = new File(utils.getFilePath() + maps.getString("video"));
				WritableMap params = Arguments.createMap();
				int id = maps.getInt("id");
				params.putInt("id", id);
				params.putInt("times",maps.getInt("times"));
				// Entries with id 0 carry only id and an integer times. For other ids, times is
				// written again as a double, and url and duration are empty and 0 when the file is
				// absent.
				if (id != 0) {
					params.putString("cover", maps.getString("cover"));
					params.putString("video", maps.getString("video"));
					params.putString("name", maps.getString("name"));
					params.putDouble("times", maps.getDouble("times"));
					params.putString("category", maps.getString("category"));
					params.putDouble("size", maps.getDouble("size"));
					if (file1.exists()) {
						params.putString("url", utils.getFilePath() + maps.getString("video"));
						params.putDouble("duration", (double) getDuration(utils.getFilePath() + maps.getString("video")));
					} else {
						params.putString("url","");
						params.putDouble("duration", (double) 0);
					}
				}
				arr.pushMap(params);
			}
			promise.resolve(arr);
		}catch (Exception e){
			promise.reject("error",e.getMessage().toString());
		}
	}

	/*
	 * 本地视频的时长（秒）
	 *
	 * @param path 视频文件的路径
	 */
	long getDuration(String path){
		long duration=0;
		MediaPlayer mp = MediaPlayer.create(getCurrentActivity(), Uri.parse(path));
		if (mp != null) {
			duration = mp.getDuration();
			mp.release();
		}
		// MediaPlayer.create returns null for a file it cannot open, which gives 0. Otherwise
		// milliseconds are truncated to whole seconds, for example 90,500 gives 90.
		return duration/1000;
	}

	@ReactMethod
	public void takeScreenShot(final Promise promise) {
		String res=ScreenShot.shoot(getCurrentActivity());
		// An empty result from ScreenShot.shoot is treated as failure.
		if(res.equals("")){
			promise.reject("error","失败");
		}else{
			promise.resolve(res);
		}
	}
	//获取大小
	@ReactMethod
	public void getDirectorySize(Promise promise){
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/stepic/");
		Long size =FileUtils.getFolderSize(file);
		String formatSize = FileUtils.getFormatSize(size);
		promise.resolve(formatSize);
	}

	@ReactMethod
	public void deleteFolder(Promise promise){
		FileUtils.deleteFolderFile(Environment.getExternalStorageDirectory().getAbsolutePath()+"/stepic/", false);
		// Resolves true whatever FileUtils.deleteFolderFile did.
		promise.resolve(true);
	}


	/**
	 * Scans backwards one byte at a time from the end of the file. At each position it reads one
	 * character and the rest of that line. The first line break followed by a non-empty line
	 * decides the result: true only if that line equals key. Example: for "a\nEND\n", the final
	 * newline is followed by nothing, so the scan moves back to offset 1, where "END" follows.
	 * Offset 0 is never tested, so a file without a line break gives false, as does any I/O error.
	 */
	public static boolean checkLastLine(String src,String key){
		boolean isEnd=false;
		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile(src, "r");
			long len = reader.length();
			long start = reader.getFilePointer();
			long nextend = start + len - 1;
			int c = -1;
			reader.seek(nextend);
			String line;
			while (nextend > start){
				c = reader.read();
				line = reader.readLine();
				if (c == '\n' || c == '\r') {
					if(line != null && !line.equals("")){
						if(line.equals(key)){
							isEnd = true;
						}
						break;
					}
				}
				nextend--;
				reader.seek(nextend);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(reader !=null){
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}


		return isEnd;
	}

}

/*
 * Bridges file operations to React Native JavaScript under the name "KGFile": it reports how much
 * of each listed video is already on disk, downloads the missing ones one after another on a
 * background thread, and reports sizes, deletes files, blurs images and creates files.
 * checkFileSize and the download worker name each local video file the same way, by the hash code
 * of its URL. The entries that checkFileSize builds, with isload, loadnum, size and video, are the
 * shape the worker later reads from the "data" array. The static downLoadThread is the only shared
 * state. Progress, completion and errors reach JavaScript as "download" events carrying a type and
 * a string payload.
 */
package modulenew;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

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
import com.facebook.react.modules.core.DeviceEventManagerModule;

import constant.Cons;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.BlurBitmapUtil;
import tool.FileUtils;
import tool.HttpTool;
import tool.ImageTool;

public class KGFileModule extends ReactContextBaseJavaModule {
  /**
   * Non-null means a download is in progress, and downVideoFile then rejects new requests. It is
   * cleared through initDownThread on finish, on any error and on stop, so a new download can
   * start afterwards.
   */
  private static DownLoadThread downLoadThread;
  private ReactApplicationContext reactApplicationContext;

  public KGFileModule(ReactApplicationContext reactContext) {
    super(reactContext);
    reactApplicationContext = reactContext;
  }

  @Override
  public String getName() {
    return "KGFile";
  }

  /**
   * Works out each entry's download state by comparing the local file length with the expected
   * size. For example, with size 1000, a 400-byte file gives isload false and loadnum 400, and a
   * file of 1000 bytes or more gives isload true and loadnum 1000. Entries with id 0 carry only
   * id, category, times and an empty uri.
   */
  @ReactMethod
  public void checkFileSize(ReadableArray data, Promise promise) {

    FileUtils fileUtils = new FileUtils("video");
    fileUtils.createSDDir();
    WritableArray arr = Arguments.createArray();

    for (int i = 0; i < data.size(); i++) {
      ReadableMap maps = data.getMap(i);
      WritableMap params = Arguments.createMap();
      int id = maps.getInt("id");
      params.putInt("id", id);
      params.putString("category", maps.getString("category"));
      params.putInt("times", maps.getInt("times"));

      if (id == 0) {
        params.putString("uri", "");
        arr.pushMap(params);
      } else {
        // The file name is the decimal hash code of the URL string, which may be negative. down()
        // builds the same name, so both methods look at the same file.
        String uri = fileUtils.getFilePath() + maps.getString("video").hashCode();
        File file1 = new File(uri);
        params.putDouble("size", maps.getDouble("size"));
        params.putString("cover", maps.getString("cover"));
        params.putString("video", maps.getString("video"));
        params.putString("name", maps.getString("name"));
        params.putInt("duration", maps.getInt("duration"));
        if (!file1.exists()) {
          params.putBoolean("isload", false);
          params.putDouble("loadnum", 0);
        } else {
          if (file1.length() >= maps.getDouble("size")) {
            params.putBoolean("isload", true);
            params.putDouble("loadnum", maps.getDouble("size"));
          } else {
            params.putBoolean("isload", false);
            params.putDouble("loadnum", file1.length());
          }
        }
        params.putString("uri", uri);
        arr.pushMap(params);
      }
    }
    promise.resolve(arr);
  }

  /**
   * Parses the map's string form as JSON and gives its "NativeMap" object to the worker. initData
   * runs before start, so the byte totals are set before any progress callback uses them.
   */
  @ReactMethod
  public void downVideoFile(ReadableMap map, Promise promise) {
    if (downLoadThread != null) {
      promise.reject("message", "正在下载,请稍后重试");
    } else {

      try {
        JSONObject nativeMap = new JSONObject(map.toString());
        downLoadThread = new DownLoadThread(nativeMap.getJSONObject("NativeMap"));
        downLoadThread.initData();
        downLoadThread.start();
        promise.resolve("");
      } catch (JSONException e) {
        promise.reject("message", e.getMessage());
        e.printStackTrace();
      }
    }
  }

  /**
   * Clears the shared reference at once, so downVideoFile accepts a new request immediately after
   * a stop.
   */
  @ReactMethod
  public void stopDownVideoFile() {
    if (downLoadThread != null) {
      downLoadThread.stopDown();
    }
  }

  /**
   * Passes the worker's live JSON as a string, including the isload and loadnum values updated
   * during the download. failed gets an empty string when no worker exists.
   */
  @ReactMethod
  public void getDowningData(final Callback success, final Callback failed) {
    if (downLoadThread != null) {
      success.invoke(downLoadThread.getData() != null ? downLoadThread.getData().toString() : "");
    } else {
      failed.invoke("");
    }
  }

  @ReactMethod
  public void getVideoDuration(String videoSrc, Promise promise) {
    File file = new File(videoSrc);
    if (file.exists()) {
      WritableMap map = Arguments.createMap();
      map.putDouble("duration", getDuration(videoSrc));
      promise.resolve(map);
    } else {
      promise.reject("exception", "视频不存在");
    }

  }

  /**
   * MediaPlayer reports milliseconds, and integer division truncates them, so 125900 ms becomes
   * 125 seconds. When create returns null, the result is 0.
   */
  long getDuration(String file) {
    long duration = 0;
    MediaPlayer mp = MediaPlayer.create(getCurrentActivity(), Uri.parse(file));
    if (mp != null) {
      duration = mp.getDuration();
      mp.release();
    }
    return duration / 1000;
  }

  void initDownThread() {
    downLoadThread = null;
  }

  /**
   * Every event goes out under the single name "download". A null payload is sent as the text
   * "Exception".
   */
  void postListner(String type, Object data) {
    WritableMap map = Arguments.createMap();
    map.putString("type", type);
    map.putString("data", data != null ? data.toString() : "Exception");
    reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit("download", map);
  }

  /**
   * Handles the "data" entries strictly in order through index. Each finished file calls down()
   * again, either directly or from the success callback, until index reaches totalIndex.
   */
  class DownLoadThread extends Thread {
    private JSONObject data;
    /**
     * Volatile because stopDown writes it on the bridge thread while isrun reads it during the
     * transfer.
     */
    private volatile boolean isGoOn = true;
    /**
     * totalSize and currentSize are byte counts summed by initData and advanced by process.
     * oldPercent is the last fraction that was reported.
     */
    private double totalSize = 0;
    private double currentSize = 0;
    private int index = 0;
    private int totalIndex = 0;
    private double oldPercent = 0;

    public DownLoadThread(JSONObject data) {
      this.data = data;
    }

    public void stopDown() {
      isGoOn = false;
      initDownThread();
    }

    public JSONObject getData() {
      return this.data;
    }

    /**
     * Sums size and loadnum over the entries with a nonzero id, while totalIndex counts every
     * entry. For example, entries of 1000/400 and 500/500 give totalSize 1500 and currentSize 900.
     */
    public void initData() {
      try {
        JSONArray arr = data.getJSONArray("data");
        totalIndex = arr.length();
        for (int i = 0; i < arr.length(); i++) {
          JSONObject obj = arr.getJSONObject(i);
          if (obj.getInt("id") != 0) {
            totalSize += obj.getInt("size");
            currentSize += obj.getInt("loadnum");
          }
        }
        index = 0;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void run() {
      super.run();
      down();
    }

    /**
     * When index equals totalIndex, it posts "finished" with the whole data object and releases
     * the shared slot. Otherwise it handles the entry at index and skips any entry already marked
     * isload.
     */
    void down() {
      try {
        if (index == totalIndex) {
          postListner("finished", data);
          initDownThread();
        } else {
          JSONArray arr = data.getJSONArray("data");
          final JSONObject object = arr.getJSONObject(index);
          String filenm = object.getString("video").hashCode() + "";
          long filelength;
          if (!object.getBoolean("isload")) {
            final FileUtils fileUtils = new FileUtils("video");
            fileUtils.createSDDir();
            File file1 = new File(fileUtils.getFilePath() + filenm);
            if (!file1.exists()) {
              file1 = fileUtils.createSDFile(filenm);
            }

            // The bytes already on disk become the resume offset passed to downLoadData. The
            // stream is opened in append mode, so new bytes land after them.
            filelength = getFileSize(file1);

            // A file whose length already equals the expected size is counted as done without a
            // request.
            if (filelength == object.getLong("size")) {
              index++;
              down();
            } else {

              try {
                final FileOutputStream fo = new FileOutputStream(file1, true);
                // A ".tmp" file next to the video stays while the download is incomplete and is
                // deleted on success. remove with "video" relies on these files to find partial
                // downloads.
                final File tmpFile = new File(fileUtils.getFilePath() + filenm + ".tmp");
                if (!tmpFile.exists()) {
                  tmpFile.createNewFile();
                }

                HttpTool.downLoadData(object.getString("video"), fo, new HttpTool.IDownCallbak() {
                  @Override
                  public void success() {
                    try {
                      tmpFile.delete();
                      // The entry is marked loaded before moving on, so a later checkFileSize
                      // result or getDowningData read shows it as complete.
                      object.put("isload", true);
                      index++;
                      down();
                    } catch (JSONException e) {
                      postListner("downException", e.getMessage());
                      initDownThread();
                    }

                  }

                  @Override
                  public void fail(String error) {
                    postListner("downException", error);
                    initDownThread();
                  }

                  // current is added as an increment to both the overall counter and the entry's
                  // loadnum. An event is sent only when the fraction grows by more than 0.01. For
                  // example, with totalSize 1500 and oldPercent 0.6, 912 bytes give 0.608 and no
                  // event, while 918 bytes give 0.612 and an event.
                  @Override
                  public void process(int total, int current) {
                    try {
                      currentSize += current;
                      object.put("loadnum", object.getInt("loadnum") + current);
                      double newPercent = currentSize * 1.0 / totalSize;

                      if (newPercent - oldPercent > 0.01) {
                        oldPercent = newPercent;
                        JSONObject target = new JSONObject();
                        target.put("type", data.getString("type"));
                        target.put("id", data.getInt("id"));
                        target.put("total", totalSize);
                        target.put("current", currentSize);
                        postListner("downing", target);
                      }

                    } catch (JSONException e) {
                      postListner("downException", e.getMessage());
                      initDownThread();
                    }
                  }

                  // Hands the stop flag to the downloader, so stopDown can end the transfer.
                  @Override
                  public boolean isrun() {
                    return isGoOn;
                  }
                }, filelength, false);
              } catch (Exception e) {
                postListner("downException", e.getMessage());
                initDownThread();
              }

            }
          } else {
            index++;
            down();
          }
        }
      } catch (JSONException e) {
        postListner("downException", e.getMessage());
        initDownThread();
      }
    }
  }

  /**
   * Returns the byte count reported by available() on a fresh stream. A missing file or any
   * exception gives 0.
   */
  private long getFileSize(File file) {
    long size = 0;
    try {
      if (file.exists()) {
        FileInputStream fis = new FileInputStream(file);
        size = fis.available();
        fis.close();
      }
    } catch (Exception e) {

    }
    return size;
  }

  /**
   * Sums all file lengths under the folder that FileUtils resolves for the given name and resolves
   * the sum as a string.
   */
  @ReactMethod
  public void size(String fileurl, Promise promise) {
    FileUtils fu = new FileUtils(fileurl);

    File file = new File(fu.getFilePath());
    long size = getTotalSizeOfFilesInDir(file);
    promise.resolve(size + "");
  }

  /** 递归取得文件夹大小 */
  private long getTotalSizeOfFilesInDir(final File file) {
    // A plain file contributes its length and a folder contributes the sum of its children. A
    // missing or unreadable path gives null from listFiles and so counts as 0.
    if (file.isFile()) {
      return file.length();
    }
    File[] children = file.listFiles();
    long total = 0;
    if (children != null)
      for (final File child : children) {
        total += getTotalSizeOfFilesInDir(child);
      }
    return total;
  }


  /**
   * "typ" selects the mode. With "dir" and "images", it deletes the plain files directly in that
   * folder, not recursively. With "video", it deletes each name containing "tmp" together with its
   * base file. With "file", it deletes paths relative to the external storage root.
   */
  @ReactMethod
  public void remove(ReadableMap map, Promise promise) {
    if (map.hasKey("typ")) {
      String base = Environment.getExternalStorageDirectory().getAbsolutePath();
      String type = map.getString("typ");
      if (type.equals("dir")) {
        //文件夹
        String path = map.getString("data");
        if (path.equals("images")) {
          File file = new File(base + "/" + path);
          if (file.isDirectory()) {
            File files[] = file.listFiles();
            for (File f : files) {
              if (!f.isDirectory()) {
                f.delete();
              }
            }
          }
        } else if (path.equals("video")) {
          File file = new File(base + "/" + path);
          if (file.isDirectory()) {
            File files[] = file.listFiles();
            List<File> files1 = new ArrayList<>();
            for (File f : files) {
              if (f.getName().contains("tmp")) {
                // For "123.tmp" the suffix is ".tmp", so the companion file deleted is "123".
                String prefix = f.getName().substring(f.getName().lastIndexOf("."));
                String fileOtherName = f.getName().substring(0, f.getName().length() - prefix.length());
                File file1 = new File(base + "/" + path + "/" + fileOtherName);
                file1.delete();
                f.delete();
              }
            }
          }
        }
      } else if (type.equals("file")) {
        //文件地址数组
        ReadableArray files = map.getArray("data");
        File baseDir = new File(base);
        for (int i = 0; i < files.size(); i++) {
          // The path is appended without a separator, so entries need a leading slash, as in
          // "/video/123".
          String path = base + files.getString(i);
          File file = new File(path);
          if (file.exists() && isInsideDir(baseDir, file)) {
            file.delete();
          }
        }
      }
      promise.resolve("");
    } else {
      promise.reject("exception", "数据结构异常");
      promise.resolve("");
    }
  }

  /**
   * Compares canonical paths, so ".." segments and symlinks are resolved first. The trailing
   * separator keeps "/sdcard2/x" from counting as inside "/sdcard". An IOException yields false.
   */
  private static boolean isInsideDir(File baseDir, File file) {
    try {
      String basePath = baseDir.getCanonicalPath();
      if (!basePath.endsWith(File.separator)) {
        basePath = basePath + File.separator;
      }
      return file.getCanonicalPath().startsWith(basePath);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Scans backward from the last byte for a line break followed by a non-empty rest of line, then
   * compares that last non-empty line with nameoftmp. For "a\nb\n", the break at offset 1 is
   * followed by "b". The loop stops before offset 0, so a first line is never compared, and errors
   * give false.
   */
  public static boolean checkLastLine(String path, String nameoftmp) {
    boolean isFine = false;
    RandomAccessFile f = null;

    try {

      long pos;
      long p    = 0;

      f = new RandomAccessFile(path, "r");
      long len =  f.length();

      pos = f.getFilePointer();
      // The pointer is 0 right after opening, so pos becomes len - 1. An empty file makes seek(-1)
      // throw, and the method then returns false.
      pos += len - 1;

      f.seek(pos);

      while( pos > p) {
        int c = f.read();
        String nextLine = f.readLine();

        if((c == '\n' || c== '\r') && nextLine != null && !nextLine.equals("")) {
          if(nextLine.equals(nameoftmp)) {
            isFine = true;
          }
          break;
        }
        pos = pos - 1;
        f.seek(pos);
      }

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (f != null) {
          f.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return isFine;
  }


  @ReactMethod
  public void filterImage(String path, Callback callback) {
    if (getCurrentActivity()!= null) {
      String newfilenm = path.hashCode() + "";
      FileUtils fileUtils = new FileUtils("images");
      fileUtils.createSDDir();
      String newfilePath = fileUtils.getFilePath() + newfilenm;
      File file1 = new File(newfilePath);
      //如果存在直接返回该地址
      if (file1.exists()) {
        callback.invoke(newfilePath);
      } else {
        //不存在，进行加工处理
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null && getCurrentActivity() != null) {
          Bitmap bitmap1 = BlurBitmapUtil.blurBitmap(getCurrentActivity(), bitmap, 2.5f);
          fileUtils.saveMyBitmap(newfilenm, bitmap1);
          callback.invoke(newfilePath);
        }
      }
    }
  }

  @ReactMethod
  public void createFile(String fileName, Callback callback) {
    String path = Cons.BASEPATH + fileName;
    File file = new File(path);

    if (file.exists()) {
      callback.invoke(path);
    } else {
      try {
        boolean valid = file.createNewFile();
        if (valid) {
          callback.invoke(path);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  @ReactMethod
  public void scanerFile(String path, final Callback callback) {
    ImageTool.scanner(getCurrentActivity(), path);
    callback.invoke("");
  }

  @ReactMethod
  public void removeFile(String filePath, Callback callback) {
    File file = new File(filePath);
    if (file.exists()) {
      file.delete();
    }
  }

}

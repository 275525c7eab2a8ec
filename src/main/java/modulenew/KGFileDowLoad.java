/*
 * Resolves a remote file to a local path under Cons.BASEPATH + "images/". It reuses a cached copy
 * when one exists and otherwise downloads on a background thread, appending to a partial file and
 * passing HttpTool the length already on disk. The static downThread field holds at most one
 * VideoDownThread. Starting a new download or calling stopDownLoadMovie cancels the current one by
 * clearing its volatile downing flag, which HttpTool sees through isrun. Progress reaches
 * JavaScript as "videoDownload" events, and the final path or error goes to the success or failed
 * callback.
 */
package modulenew;

import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import constant.Cons;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import tool.HttpTool;

public class KGFileDowLoad extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactApplicationContext;

    public KGFileDowLoad(ReactApplicationContext context) {
        super(context);
        reactApplicationContext = context;
    }

    @Override
    public String getName() {
        return "KGFileDownLoad";
    }

    private static VideoDownThread downThread;

    @ReactMethod
    public void stopDownLoadMovie() {
        // Cancelling only clears the thread's flag; clearing the field lets the next download
        // start without cancelling it again.
        if (KGFileDowLoad.downThread != null) {
            KGFileDowLoad.downThread.cancelDown();
            KGFileDowLoad.downThread = null;
        }
    }

    @ReactMethod
    public void downLoadMoviewWithPath(
            ReadableMap param,
            Callback success,
            Callback failed) {
        if (param != null) {
            param.getString("folder");
            String uri = param.getString("url");
            // Lookup order: the url's last path segment in images/, then that name plus ".tmp",
            // then a name from uri.hashCode(), and only then a download into that hash name plus
            // "tmp". A found ".tmp" file is reported as success.
            List<String> psg = Uri.parse(uri).getPathSegments();
            if (psg.size() > 0) {
                String fn = psg.get(psg.size() - 1);
                String fp = Cons.BASEPATH + "images/" + fn;
                File f = new File(fp);
                if (f.exists()) {
                    success.invoke(fp);
                    return;
                } else {
                    f = new File(fp + ".tmp");
                    if (f.exists()) {
                        success.invoke(fp + ".tmp");
                        return;
                    }
                }
            }
            // The hash can be negative: a hash of -12345 checks images/-12345 and downloads into
            // images/-12345tmp.
            int c = uri.hashCode();
            String fp_tmp = Cons.BASEPATH + "images/" + c;
            File file_tmp = new File(fp_tmp);
            if (file_tmp.exists()) {
                success.invoke(fp_tmp);
            } else {
                fp_tmp = fp_tmp + "tmp";
                long len = 0;
                file_tmp = new File(fp_tmp);
                if (file_tmp.exists()) {
                    // The length of an existing partial file becomes the offset handed to the
                    // thread; a newly created file starts at 0.
                    len = file_tmp.length();
                }else{
                    try {
                        file_tmp.createNewFile();
                    } catch (IOException e) {
                        failed.invoke(e.getMessage());
                        return;
                    }
                }
                // Any running download is cancelled first, because the static field can track only
                // one thread.
                if (downThread != null) {
                    downThread.cancelDown();
                    downThread = null;
                }
                downThread = new VideoDownThread(uri, len,file_tmp, success, failed);
                downThread.start();
            }
        }
    }

    /**
     * Declared as an inner class so it can reach reactApplicationContext to emit progress events.
     */
    class VideoDownThread extends Thread {
        private HttpTool.IDownCallbak iDownCallbak;
        private String url = "";
        private long len = 0;
        /**
         * volatile because cancelDown writes it from the calling thread while this thread reads it
         * through isrun.
         */
        private volatile boolean downing = true;
        private String filePath = "";
        private String fileName = "";
        private Callback s, f;
        private double oldPercent = 0;
        private File file;
        private OutputStream out;

        public VideoDownThread(String uri, long llen, File f_file,  Callback _s, Callback e) {
            this.url = uri;
            this.len = llen;
            this.s = _s;
            this.f = e;
            this.file = f_file;
            try {
                // Opened in append mode, so new bytes follow the len bytes already on disk; if
                // opening fails, the failed callback runs at once and run() returns without
                // downloading.
                out = new FileOutputStream(f_file, true);
            } catch (FileNotFoundException ex) {
                e.invoke(ex.getMessage());
            }
        }

        @Override
        public void run() {
            // a file that could not be opened was reported already
            if (out == null) {
                return;
            }
            HttpTool.downLoadData(url, out, new HttpTool.IDownCallbak() {
                @Override
                public void success() {
                    String filenm = file.getName();
                    // Dropping the last three characters turns "-12345tmp" into "-12345", the name
                    // the cache lookup checks. If the rename fails, the success callback still
                    // gets a fixed prefix followed by the temporary file's absolute path, and
                    // downThread stays set.
                    String newFilenm = filenm.substring(0,filenm.length() -3);
                    String newFilePath = Cons.BASEPATH + "images/"+ newFilenm;
                    File newfile = new File(newFilePath);
                    boolean isok = file.renameTo(newfile);
                    if(isok){
                        s.invoke(newFilePath);
                        KGFileDowLoad.downThread = null;
                    }else{
                        s.invoke("失败" + file.getAbsolutePath());
                    }
                }

                @Override
                public void fail(String msg) {
                    KGFileDowLoad.downThread = null;
                    f.invoke(msg);
                }

                @Override
                public void process(int leng, int current) {
                    // An event is sent only after a gain of at least one percent: with leng 1000,
                    // current 5 gives 0.005 and is skipped, while current 10 gives 0.01 and emits.
                    double per = current * 1.0 / leng;
                    if ((per - oldPercent) >= 0.01) {
                        oldPercent = per;
                        WritableMap params = Arguments.createMap();
                        params.putString("type", "progressing");
                        params.putDouble("value", per);
                        params.putString("url", url);
                        postThreadListner(params);
                    }
                }

                @Override
                public boolean isrun() {
                    return downing;
                }
            }, len, true);
        }

        void postThreadListner(WritableMap data) {
            // Each event carries type "progressing", a value from 0 to 1 and the source url, so
            // JavaScript can tell concurrent listeners apart.
            reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("videoDownload", data);
        }

        public void cancelDown() {
            // The thread stops only when HttpTool next consults isrun.
            downing = false;
        }
    }

}

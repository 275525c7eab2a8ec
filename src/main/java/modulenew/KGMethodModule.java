/*
 * Gathers helper calls for JavaScript under the module name KGMethod: text measurement at a fixed
 * 11sp size, navigation to the app's settings page, and multipart uploads. post reads the upload
 * parameters, builds the form fields and starts an UpVideoThread, which it adds to the static
 * uplist. The thread may copy and compress a local file first, then posts through BaseHttpHelper,
 * answers the JavaScript callback with a result map, and removes itself from uplist by its file
 * path. cancelPost and cancelAllPost shut down the helpers of matching threads and drop those
 * threads from the list while holding its lock.
 */
package modulenew;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextPaint;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.syletix.health.MainApplication;

import constant.Cons;

import helper.BaseHttpHelper;
import helper.CommHelper;
import helper.VideoHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.FileUtils;

public class KGMethodModule extends ReactContextBaseJavaModule {

    public KGMethodModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "KGMethod";
    }

    /**
     * Static path of the most recent post call, shared by every instance; UpVideoThread declares
     * its own upUri field, which hides this one inside the thread.
     */
    public static  String upUri = "";

    /**
     * For each item in data, the description is measured at 11sp and divided by half of the screen
     * width minus 80 pixels, giving how many whole column widths the text fills. Without a current
     * activity the callback is never invoked.
     */
    @ReactMethod
    public void cellLabelHeight(ReadableMap obj,Callback callback){
             if(getCurrentActivity()!=null){
                 ReadableArray array = obj.getArray("data");
                 WritableArray array1 = Arguments.createArray();

                 //线条宽度
                 int width = getCurrentActivity().getWindowManager().getDefaultDisplay().getWidth();
                 int border = 80;
                 double mwidth = (width -  border )/2.0;

                 for(int i = 0;i<array.size();i++){
                     String desc = array.getMap(i).getString("description");
                     TextPaint paint = new TextPaint();
                     float scale = getCurrentActivity().getResources().getDisplayMetrics().scaledDensity;
                     paint.setTextSize(11*scale);
                     float wordWidth = paint.measureText(desc);
                     // The cast truncates, so text shorter than one column gives 0. Example: a
                     // 1080-pixel screen gives (1080 - 80) / 2.0 = 500, and a 1250-pixel
                     // description gives (int) 2.5 = 2, pushed as 2.0.
                     int mmwidth = (int)(wordWidth/mwidth);

                     array1.pushDouble(mmwidth);
                 }

                 callback.invoke(array1);
             }

    }

    /**
     * Pixel width of desc at 11sp times the user's font scale, as used by calculateRowWidth; it
     * needs a current activity to read the display metrics.
     */
    float getTextWidth(String desc){
        TextPaint paint = new TextPaint();
        float scale = getCurrentActivity().getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(11*scale);
        float wordWidth = paint.measureText(desc);
        return wordWidth;
    }

    @ReactMethod
    public void calculateRowWidth(ReadableArray array,Callback callback){
        if(array!=null&&array.size()>0){
            WritableArray arr = Arguments.createArray();
            for(int i =0;i<array.size();i++){
                arr.pushDouble(getTextWidth(array.getString(i)));
            }

            callback.invoke(arr);
        }

    }


    /**
     * Reads baseURL, filePath, mtoken, typ and a nested param map. description, topics and ats are
     * read unconditionally from param, while address and apply_article are copied only when
     * present. The file goes under the form name kgfile_1 and the token as an mtoken header. A
     * null params map does nothing and never calls back.
     */
    @ReactMethod
    public void post(ReadableMap params,Callback callback){
        if(params!=null){
           String url = params.getString("baseURL");
           String filePath = params.getString("filePath");
            upUri = filePath;
           String mtoken = params.getString("mtoken");
           ReadableMap param = params.getMap("param");
           String typ = params.getString("typ");

            Map<String,Object> data = new HashMap<String,Object>();
            Map<String,String> headArr = new HashMap<String,String>();
            Map<String,String> fileArr = new HashMap<String,String>();
            fileArr.put("kgfile_1",filePath);
            headArr.put("mtoken",mtoken);

            Map<String,Object> mparams = new HashMap<String,Object>();

            mparams.put("description",param.getString("description"));
            mparams.put("topics",param.getString("topics"));
            mparams.put("ats",param.getString("ats"));
            if(param.hasKey("address")){
                mparams.put("address",param.getString("address"));
            }
            if(param.hasKey("apply_article")){
                mparams.put("apply_article",param.getInt("apply_article"));
            }
            JSONArray array = new JSONArray();

            // The image name sent to the server is the file's own name plus .jpg, so /sd/a/pic1
            // becomes pic1.jpg; cancelPost matches threads by this same name.
            String filenm = new File(filePath).getName()+".jpg";
            array.put(filenm);
            mparams.put("images",array);

            UpVideoThread upVideoThread = new UpVideoThread(filePath,url,mparams,headArr,fileArr,callback,filenm,typ);
            upVideoThread.start();

            // Registered so that cancelPost and cancelAllPost can find the running upload.
            uplist.add(upVideoThread);
        }
    }

    /**
     * Drops the first thread whose upUri equals url; each upload thread calls this when it
     * finishes. A thread already removed by a cancel is simply not found.
     */
    void removeUpThread(String url){
        synchronized (uplist) {
            int index = -1;
            for (int i = 0; i < uplist.size(); i++) {
                if (uplist.get(i).upUri.equals(url)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                uplist.remove(index);
            }
        }
    }

    @ReactMethod
    public void cancelPost(ReadableMap map){
        if(map!=null){
            String filenm = map.getString("fileName");
            String s = Cons.BASEPATH+"images/"+filenm;



            synchronized (uplist) {
                int index = -1;
                for(int i = 0;i<uplist.size();i++){
                    // Matches the .jpg name that post built, so JavaScript passes the file name
                    // without that suffix.
                    if(uplist.get(i).filenm.equals(filenm+".jpg")){
                        index = i;
                        uplist.get(i).baseHttpHelper.shouDown();
                    }
                }
                if(index>=0){
                    uplist.remove(index);
                }
            }
        }

    }

    @ReactMethod
    public void cancelAllPost(){
        // Shuts down every helper and then empties the list; each thread that finishes later calls
        // removeUpThread and finds nothing to remove.
        synchronized (uplist) {
            for(int i = 0;i<uplist.size();i++){
                if(uplist.get(i)!=null){
                    uplist.get(i).baseHttpHelper.shouDown();
                }
            }
            uplist.clear();
        }
    }

    /**
     * Static and shared by every instance. It is touched from the JS thread and from upload
     * threads, so each use holds its lock.
     */
    private static List<UpVideoThread> uplist = Collections.synchronizedList(new ArrayList<UpVideoThread>());

    @ReactMethod
    public void openLocation(){

        if(this.getCurrentActivity()!=null){
            // API level 9 and later use the application details settings action with a package URI
            // for this app. Older levels fall back to the settings app's InstalledAppDetails
            // activity, with the package name as an extra.
            Intent localIntent = new Intent();
            //跳转到应用详情设置页
            if (Build.VERSION.SDK_INT >= 9) {
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", getCurrentActivity().getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= 8) {
                localIntent.setAction(Intent.ACTION_VIEW);
                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                localIntent.putExtra("com.android.settings.ApplicationPkgName", getCurrentActivity().getPackageName());
            }
            getCurrentActivity().startActivity(localIntent);
        }

    }

    /**
     * One upload job whose fields are filled by post, with typ deciding whether the file is copied
     * and compressed first. baseHttpHelper is public so the cancel methods can shut it down from
     * another thread.
     */
    class UpVideoThread extends Thread{
        private String upUri = "";
        private Callback callback;
        private Map<String,String> headArr;
        private Map<String,String> fileArr;
        private Map<String,Object> mparams;
        private String filenm;
        public BaseHttpHelper baseHttpHelper;
        private String typ;
        /**
         * Set only when typ is local: the compressed output that replaces the original in the form
         * and in the images field.
         */
        private String compressFilePath = "";
        private String newCompressFileName = "";


        public String url;
        public UpVideoThread(String upUri, String url, Map<String, Object> mparams, Map<String, String> headArr, Map<String, String> fileArr, Callback callback, String filenm, String ptyp) {
            this.upUri = upUri;
            this.url = url;
            this.mparams = mparams;
            this.callback = callback;
            this.headArr = headArr;
            this.fileArr = fileArr;
            this.filenm = filenm;
            this.baseHttpHelper = new BaseHttpHelper(MainApplication.instance());
            this.typ = ptyp;
        }

        @Override
        public void run() {


            // For a local file, a .tmp copy of the original is kept under Cons.BASEPATH images
            // first, and VideoHelper.compress produces the file actually sent. kgfile_1 and the
            // images entry switch to the compressed file and its name plus .jpg, while filenm,
            // which the callback reports and cancelPost matches, keeps the original name.
            if(typ.equals("local")){
                FileUtils.copyFile(upUri,Cons.BASEPATH+"images/"+new File(upUri).getName()+".tmp");
                compressFilePath= VideoHelper.compress(upUri);
                fileArr.put("kgfile_1",compressFilePath);

                newCompressFileName = new File(compressFilePath).getName();
                String newFilenm = newCompressFileName + ".jpg";
                //替换
                JSONArray array = new JSONArray();
                array.put(newFilenm);
                mparams.put("images", array);
            }




            //开始上传
            String response = baseHttpHelper.PostDataAndFileByClient(url,mparams,headArr,fileArr);
            WritableMap result;
            try{
                result = Arguments.createMap();

                // A response without the text status is reported as error. With status 0 the map
                // holds success, the original imgName and the data object as a JSON string, and
                // any other status passes the raw response back as result. A missing data key
                // throws JSONException, which is handled by the catch below.
                if(response.contains("status")){
                    JSONObject jsonObject =  (new JSONObject(response));
                    if(jsonObject.getInt("status")==0){
                        result.putString("result","success");

                        result.putString("imgName",filenm);
                        result.putString("data",jsonObject.getJSONObject("data")==null?"":jsonObject.getJSONObject("data").toString());

                    }else{
                        result.putString("result",response);
                    }
                //失败 和error
                }else{
                    result.putString("result","error");
                }

                //图片要进行大图缓存
                if(typ.equals("local")){
                    //缓存新文件
                    FileUtils.copyFile(compressFilePath,Cons.BASEPATH+"images/"+("http://images.example/images/"+newCompressFileName).hashCode());
                    //新文件删除
                    File cfile = new File(compressFilePath);
                    if(cfile.exists()){
                        cfile.delete();
                    }

                }


                // The callback runs before deregistration. On a JSONException the callback gets
                // "error" instead.
                callback.invoke(result);
                // Removal uses the thread's own upUri, so it has to run before the next line
                // clears that field.
                removeUpThread(upUri);
                upUri = "";
            }catch(JSONException js){

                // A parse failure is logged, and JS receives "error".
                CommHelper.inert_error_log(MainApplication.instance(),js.getMessage(),Cons.LOGLEVEL);
                WritableMap error = Arguments.createMap();
                error.putString("result","error");
                callback.invoke(error);

                removeUpThread(upUri);
                upUri = "";
            }

        }

    }


}

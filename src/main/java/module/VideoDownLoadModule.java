/*
 * Exposes one JavaScript-callable method, download, which builds a DownLoadVideo for the given URL
 * with the context kept from the constructor and calls execute on it, returning nothing to
 * JavaScript.
 */
package module;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import tool.DownLoadVideo;

public class VideoDownLoadModule  extends ReactContextBaseJavaModule {

    private Context context;
    public VideoDownLoadModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        return "VideoDownLoadModule";
    }

    @ReactMethod
    public void download(String url){
         new DownLoadVideo(context, url).execute();
    }
}

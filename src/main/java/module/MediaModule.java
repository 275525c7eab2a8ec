package module;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;

import java.util.HashMap;
import java.util.Map;

import tool.LogUtils;

/**
 * Players are stored under keys chosen by the caller. An entry stays until stop() releases it or
 * initMedia puts another player under its key.
 */
public class MediaModule extends ReactContextBaseJavaModule {
    private  Map<String,MediaPlayer> source=new HashMap<String,MediaPlayer>();
    private  Context  context;
    public  MediaModule(ReactApplicationContext reactContext){
        super(reactContext);
        context = reactContext;
    }
    @Override
    public String getName() {
        return "MediaModule";
    }

    @ReactMethod
    public  void play(String key){
        MediaPlayer  player = source.get(key);
        // An unknown key or a player that is already playing is ignored.
        if(player!=null && !player.isPlaying()){
            player.start();
        }
    }

    @ReactMethod
    public  void  stop(String  key){
        MediaPlayer  player = source.get(key);
        if(player != null){
            player.stop();
            // A released player cannot be restarted, so its entry is dropped. play() with that key
            // does nothing until initMedia runs again.
            player.release();
            source.remove(key);
        }
    }

    @ReactMethod
    public  void lowVoice(String key, float value,Promise promise){
        MediaPlayer  player = source.get(key);
        if(player != null){
            // The same scalar is applied to the left and right channels. MediaPlayer expects
            // values from 0.0 to 1.0.
            player.setVolume(value,value);
            promise.resolve("");
        }else{
            promise.reject("message","no media");
        }
    }

    @ReactMethod
    public void getMaxVoice(Promise promise){
        AudioManager  am =(AudioManager)context.getSystemService(context.AUDIO_SERVICE);
        promise.resolve(am.getStreamMaxVolume(am.STREAM_MUSIC));
    }

    @ReactMethod
    public void getCurrentVoice(Promise promise){
        AudioManager am =(AudioManager)context.getSystemService(context.AUDIO_SERVICE);
        promise.resolve(am.getStreamVolume(am.STREAM_MUSIC));
    }

    @ReactMethod
    public void setVoice(int i){
        AudioManager am =(AudioManager)context.getSystemService(context.AUDIO_SERVICE);
        // i is a music-stream index, from 0 up to the value getMaxVoice returns. Flags 0 shows no
        // volume UI.
        am.setStreamVolume(am.STREAM_MUSIC, i, 0);
    }

    @ReactMethod
    public void initMedia(String key, String uri,Promise promise){
        MediaPlayer  media=null;
        // Debuggable builds load uri directly. Other builds resolve it as a resource name to a
        // resource id.
        if(LogUtils.isApkDebugable(context)){
            media=MediaPlayer.create(context, Uri.parse(uri));
        }else{
            int id=ResourceDrawableIdHelper.getInstance().getResourceDrawableId(context,uri);
            // A name that resolves to no resource gives id 0, which has no media to open.
            media=id==0?null:MediaPlayer.create(context, id);
        }
        // A uri or name that cannot be opened gives no player, and the call rejects.
        if(media==null){
            promise.reject("message","no media");
            return;
        }
        // Playback loops until stop() is called. A player already under this key is stopped and
        // released first.
        media.setLooping(true);
        stop(key);
        source.put(key,media);
        promise.resolve("");
    }
}

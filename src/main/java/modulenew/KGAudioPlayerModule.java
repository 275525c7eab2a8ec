/*
 * Plays short sounds bundled as raw resources, found by lower-cased name. Each play call creates
 * its own player, so sounds can overlap. Every player starts at the volume last set through
 * setVolumn and releases itself when playback completes.
 */
package modulenew;

import android.media.MediaPlayer;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频播放
 */
public class KGAudioPlayerModule extends ReactContextBaseJavaModule {

    ReactApplicationContext reactContext;
    public KGAudioPlayerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "KGAudioPlayerModule";
    }

    private float volumn = 0.5f;//音量、0-1
    List<MediaPlayer> mps = new ArrayList<>();
    @ReactMethod
    public void play(final String audio){
        if(audio == null || "".equals(audio)){
            return;
        }
        String fname = audio.toLowerCase();
        // getIdentifier returns 0 when no raw resource matches. For example, play("Ding") looks up
        // raw resource "ding", and a 0 result skips MediaPlayer.create.
        int resID = reactContext.getResources().getIdentifier(fname, "raw", reactContext.getPackageName());
        final MediaPlayer mp = resID == 0 ? null : MediaPlayer.create(reactContext, resID);
        // A name that opens no sound plays nothing.
        if(mp == null){
            return;
        }
        mp.setVolume(volumn,volumn);
        mp.start();
        mps.add(mp);
        // The listener is attached after start. On completion the player is reset and released,
        // but its entry in mps stays.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                mp.release();
            }
        });
    }

    @ReactMethod
    public void pause(){
    }

    @ReactMethod
    public void stop(){
    }

    @ReactMethod
    public void setVolumn(float volumn){
        // Only players created after this call use the new value, because running players are not
        // touched.
        this.volumn = volumn;
    }

}

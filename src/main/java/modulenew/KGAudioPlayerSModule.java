/*
 * Plays one raw-resource sound at a time through a single shared player field. play does nothing
 * while that player is playing; otherwise it releases any previous player and creates a new one
 * for the lower-cased name. pause, stop and setVolumn all act on that same field, and stop clears
 * it so the next play builds a fresh player.
 */
package modulenew;

import android.media.MediaPlayer;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * 音频播放
 */
public class KGAudioPlayerSModule extends ReactContextBaseJavaModule {

    ReactApplicationContext reactContext;

    public KGAudioPlayerSModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "KGAudioPlayerSModule";
    }

    private float volumn = 0.5f;//音量、0-1
    /**
     * Null before the first play, after stop, and after a play whose name matched no raw resource.
     */
    MediaPlayer mp;

    @ReactMethod
    public void play(final String audio) {
        // A paused or finished player is not resumed; it is released and play starts a fresh one.
        if (mp == null || !mp.isPlaying()) {
            if (mp != null) {
                mp.release();
            }
            String fname = audio.toLowerCase();
            int resID = reactContext.getResources().getIdentifier(fname, "raw", reactContext.getPackageName());
            mp = resID == 0 ? null : MediaPlayer.create(reactContext, resID);
            // A name that opens no sound plays nothing.
            if (mp == null) {
                return;
            }
            mp.setVolume(volumn, volumn);
            mp.start();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
        }
    }

    @ReactMethod
    public void pause() {
        if (mp != null && mp.isPlaying()) {
            mp.pause();
        }
    }

    @ReactMethod
    public void stop() {
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    @ReactMethod
    public void setVolumn(float volumn) {
        this.volumn = volumn;
        // The stored volume is applied at once to a current player, not only to later ones.
        if (mp != null) {
            mp.setVolume(volumn, volumn);
        }
    }
}

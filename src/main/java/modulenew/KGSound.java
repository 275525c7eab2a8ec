/*
 * Exposes a native module to React Native JavaScript under the name KGSound that plays audio from
 * a URL. initSound creates the MediaPlayer and makes it start playing as soon as preparation
 * finishes. setUrl then loads a new source and prepares it asynchronously, so each URL starts on
 * its own once it is ready.
 */
package modulenew;

import android.media.MediaPlayer;
import android.net.Uri;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.IOException;

public class KGSound extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactContext;
    private MediaPlayer mediaPlayer;

    public KGSound(final ReactApplicationContext reactContext){
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void initSound(){
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
              mp.start();
            }
        });
    }

    @Override
    public String getName() {
        return "KGSound";
    }

    @ReactMethod
    public void setUrl(String url){
        // Null or empty URLs are ignored. initSound must have run first, because this method
        // relies on mediaPlayer already existing.
        if(url == null || url.equals("") || reactContext == null){
            return;
        }
        try{
            // Reset returns the player to idle, so a new data source can be set even while an
            // earlier clip is playing or still preparing.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(reactContext, Uri.parse(url));
            mediaPlayer.prepareAsync();
       }catch (IOException ie){
           ie.printStackTrace();
       }
    }
}

/*
 * Holds one static MediaPlayer and rebuilds it on every prepare, so every reader of the static
 * fields sees the same instance and flags. prepare from JS loads a uri without starting it, while
 * initPlayer prepares the stored source again and starts at once; both release any old player
 * first. Completion and error handlers are read from static fields when the event fires, so
 * callers can swap them while a video plays. The static context comes from the module constructor,
 * which therefore has to run before initPlayer.
 */
package modulenew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.syletix.health.MVideoActivity;

/**
 * The one shared player that KGReactVideo shows inline and MVideoActivity full screen, with the
 * state they share. Completion and errors go to the callbacks of the current page (2 while full
 * screen, else 1). JS sets the source with prepare and opens the full screen with fullScreen.
 */
public class KGMediaPlayer extends ReactContextBaseJavaModule {

    public interface CompleteCallback {
        void handler();
    }

    public interface ErrorCallback {
        void handler();
    }

    public interface CallbackSecond {
        void success();

        void failed();
    }

    public static MediaPlayer mediaPlayer;
    public static boolean isPlaying = false;
    public static boolean isSound = true;
    public static boolean isJustEneter = true;
    public static boolean isready = false;
    public static boolean isClick = false;
    /**
     * Read when completion or an error fires, so changing it reroutes the events of the current
     * player.
     */
    public static int page = 1;
    public static int vol = 0;
    public static int currentDuration = 0;
    /**
     * cCallback serves page 2 and cCallback1 every other page value; page2 and page1 split errors
     * the same way.
     */
    public static CompleteCallback cCallback;
    public static CompleteCallback cCallback1;
    public static ErrorCallback page1;
    public static ErrorCallback page2;
    /** The JS callback that MVideoActivity answers when it closes. */
    public static Callback callback;

    private static Context context;
    private static String source;

    public KGMediaPlayer(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        return "KGMediaPlayer";
    }

    //设置视频源并准备共用的播放器
    @ReactMethod
    public void prepare(String uri, final Promise promise) {
        // Stored statically so initPlayer can prepare the same uri again later.
        source = uri;
        prepare(false, new CallbackSecond() {
            @Override
            public void success() {
                // Resolves with an empty string; the player is ready but not started.
                promise.resolve("");
            }

            @Override
            public void failed() {
                promise.reject("error", "prepare failed");
            }
        });
    }

    //全屏播放
    @ReactMethod
    public void fullScreen(Callback callback) {
        Activity activity = getCurrentActivity();
        // With no current activity the callback is not stored and nothing opens.
        if (activity != null) {
            KGMediaPlayer.callback = callback;
            activity.startActivity(new Intent(activity, MVideoActivity.class));
        }
    }

    /** Prepares the last source again and starts playing it. */
    public static void initPlayer(CallbackSecond callbackSecond) {
        prepare(true, callbackSecond);
    }

    private static void prepare(final boolean start, final CallbackSecond callbackSecond) {
        if (mediaPlayer != null) {
            // The old player is released before being replaced, freeing its resources.
            mediaPlayer.release();
        }
        // Flags now describe the new player: not ready and not playing until onPrepared runs.
        isready = false;
        isPlaying = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isready = true;
                if (start) {
                    mp.start();
                    isPlaying = true;
                }
                // Called after start when start is true, so initPlayer's callback sees isPlaying
                // already set.
                callbackSecond.success();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                CompleteCallback complete = page == 2 ? cCallback : cCallback1;
                if (complete != null) {
                    complete.handler();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The current page's error handler runs for every error, including ones during
                // playback.
                ErrorCallback error = page == 2 ? page2 : page1;
                if (error != null) {
                    error.handler();
                }
                // failed is reported only before preparation finished, so a later error does not
                // reject a promise that was already resolved.
                if (!isready) {
                    callbackSecond.failed();
                }
                // Returning true marks the error as handled, so MediaPlayer does not call the
                // completion listener afterwards.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(context, Uri.parse(source));
            // Asynchronous: the outcome arrives through the prepared or error listener, not from
            // this call.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad uri or a state error thrown by setDataSource or prepareAsync is reported as a
            // failed prepare.
            callbackSecond.failed();
        }
    }
}

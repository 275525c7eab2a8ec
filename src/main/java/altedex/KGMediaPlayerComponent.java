/*
 * Registered as KGMediaPlayer. Each React view is an RCTVideoView, a VideoView subclass that
 * prepares its source and reports to JS. Setting a URL sends onCacheLoading, preparation sends
 * onTimeStart with the duration in seconds, a Handler tick sends onTimeChange each second, and
 * completion or error send onTimeEnd. The commands play, pause and stop, and the props source,
 * volume and allowLoop, reach the view directly. A static isplay flag, shared by every view, joins
 * the view's own loop and finished flags to decide whether playback restarts after completion.
 */
package altedex;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.VideoView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;
import com.syletix.health.MainApplication;

import java.util.Map;

import javax.annotation.Nullable;

public class KGMediaPlayerComponent extends SimpleViewManager<KGMediaPlayerComponent.RCTVideoView> implements LifecycleEventListener {
    private static final String EVENT_ON_PLAYER_PLAYING = "onTimeChange";
    private static final String EVENT_ON_PLAYER_START = "onTimeStart";
    private static final String EVENT_ON_PLAYER_FINISHED = "onTimeEnd";
    private static final String EVENT_ON_PLAYER_LOADING = "onCacheLoading";
    private static final String EVENT_ON_PLAYER_LOADED = "onCacheLoaded";

    public static boolean isloop = true;
    /**
     * Static, so one value covers every view: play, setSource and host destroy set it, pause and
     * stop clear it, and onCompletion loops only while it is true.
     */
    private static boolean isplay = true;
    /**
     * Holds the last source uri after any rewrite to android.resource form; one manager field
     * serves all views.
     */
    private String uri = "";
    private int duration = 0;
    private float volume = 1.0f;
    private MediaPlayer mper;

    @Override
    public String getName() {
        return "KGMediaPlayer";
    }

    @Override
    protected KGMediaPlayerComponent.RCTVideoView createViewInstance(ThemedReactContext reactContext) {
        RCTVideoView videoView = new RCTVideoView(reactContext);
        return videoView;
    }

    @ReactProp(name = "allowLoop")
    public void allowLoop(KGMediaPlayerComponent.RCTVideoView videov, boolean allowLoop) {
        // Looping is done by onCompletion seeking back to 0, since onPrepared turns the player's
        // own looping off.
        videov.setLoop(allowLoop);
    }

    @ReactProp(name = "source")
    public void setSource(KGMediaPlayerComponent.RCTVideoView videov, ReadableMap source) {
        if (source != null) {
            if (source.hasKey("auto") && !source.getBoolean("auto")) {
            }

            // A source map without a uri key or with an empty uri changes nothing below.
            uri = source.getString("uri");
            if (uri != null && !uri.equals("")) {
                if (!uri.contains("http") && !uri.contains("video")&&!uri.contains("images")) {
                    uri = "android.resource://" + videov.getContext().getPackageName() + "/" + ResourceDrawableIdHelper.getInstance().getResourceDrawableId(videov.getContext(), uri);
                }
                videov.setAuto(false);
                // setUrl sends onCacheLoading, clears the finished flag and starts preparing the
                // new video.
                videov.setUrl(Uri.parse(uri));
                // A new source re-enables looping after an earlier pause or stop.
                isplay = true;
            }
        }
    }


    @ReactProp(name = "volume")
    public void setVolume(KGMediaPlayerComponent.RCTVideoView videov, float volume) {
        // The value is kept in this field and handed to the view, which applies it now to a
        // prepared player and otherwise on prepare.
        this.volume = volume;
        try {
            videov.setVolume(volume);
        } catch (Exception e) {

        }
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // The ids 0, 1 and 2 are the commandId values matched in receiveCommand.
        return MapBuilder.of("play", PLAY, "pause", PAUSE, "stop", STOP);
    }


    private static final int PLAY = 0;
    private static final int PAUSE = 1;
    private static final int STOP = 2;

    @Override
    public void receiveCommand(RCTVideoView root, int commandId, @Nullable ReadableArray args) {

        switch (commandId) {
            case PLAY:
                isplay = true;
                // Skipping start while already playing makes a repeated play a no-op.
                if (!root.isPlaying()) {
                    root.start();

                }
                break;
            case PAUSE:
                isplay = false;
                root.pause();
                break;
            // Stop neither pauses nor releases the player; it clears isplay and marks the view
            // finished, so the current pass plays to its end and does not loop.
            case STOP:
                isplay = false;
                root.setFinished(true);
                break;

        }
    }


    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each event is exported under its own name as registrationName, so JS receives it through
        // a prop of that name.
        return MapBuilder.<String, Object>builder()
                .put(EVENT_ON_PLAYER_PLAYING, MapBuilder.of("registrationName", EVENT_ON_PLAYER_PLAYING))
                .put(EVENT_ON_PLAYER_FINISHED, MapBuilder.of("registrationName", EVENT_ON_PLAYER_FINISHED))
                .put(EVENT_ON_PLAYER_START, MapBuilder.of("registrationName", EVENT_ON_PLAYER_START))
                .put(EVENT_ON_PLAYER_LOADING, MapBuilder.of("registrationName", EVENT_ON_PLAYER_LOADING))
                .put(EVENT_ON_PLAYER_LOADED, MapBuilder.of("registrationName", EVENT_ON_PLAYER_LOADED))
                .build();
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }

    private enum VideoEvent {
        EVENT_PREPARE("onPrepared"), EVENT_PROGRESS("onProgress"), EVENT_UPDATE("onBufferUpdate"), EVENT_ERROR("onError"), EVENT_COMPLETION("onCompletion");

        private String mName;

        VideoEvent(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }


    public static class RCTVideoView extends VideoView implements LifecycleEventListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, Runnable {

        private int videoWidth, videoHeight;

        /**
         * The view's own loop flag, set by the allowLoop prop; it is separate from the static one
         * on the manager.
         */
        private boolean isloop = false;

        /**
         * Held so a volume set before preparation is applied in onPrepared.
         */
        private float volume = 1.0f;

        private Uri url;

        private boolean autoPlay = false;

        private boolean finished = false;

        private Handler mHandler;

        private VideoView videoView;

        private RCTVideoView rctVideoView;

        /**
         * Null until onPrepared stores the player, and setVolume then applies volume changes to it
         * directly.
         */
        private MediaPlayer mediaPlayer;

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Before any video size is known, videoWidth and videoHeight are 0 and the view takes
            // the size its parent's measure specs allow.
            int width = getDefaultSize(videoWidth, widthMeasureSpec);
            int height = getDefaultSize(videoHeight, heightMeasureSpec);
            if (videoWidth > 0 && videoHeight > 0) {

                // Shrinks one side to keep the video's aspect ratio: for a 1080 by 608 video in a
                // 1080 by 1920 space, 1080*1920 exceeds 608*1080, so the height becomes
                // 608*1080/1080 = 608.
                if (videoWidth * height > videoHeight * width) {
                    height = videoHeight * width / videoWidth;
                } else if (videoWidth * height < videoHeight * width) {
                    width = videoWidth * height / videoHeight;
                }
            }

            setMeasuredDimension(width, height);
        }

        public RCTVideoView(ThemedReactContext reactContext) {
            super(reactContext);
            // Registering with the host lets onHostDestroy stop this view's tick.
            reactContext.addLifecycleEventListener(this);
            setOnPreparedListener(this);
            setOnCompletionListener(this);
            setOnErrorListener(this);
            // The tick Handler binds to the looper of the thread constructing the view.
            mHandler = new Handler();

            videoView = this;
            autoPlay = false;
            rctVideoView = this;
        }

        public void setAuto(boolean auto) {
            autoPlay = auto;
        }

        public void setLoop(boolean isloop) {
            this.isloop = isloop;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public void setUrl(Uri url) {
            dispatchEvent(EVENT_ON_PLAYER_LOADING, null);
            this.url = url;
            finished = false;
            initPlay(url);
        }

        public void setVolume(float volume) {
            this.volume = volume;
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(volume, volume);
            }
        }

        public void Start() {
            if (url != null) {
                mHandler.removeCallbacks(this);
                mHandler = new Handler();
                mHandler.post(this);
                pause();
                setVideoURI(url);
            }
        }

        /**
         * Prepares the given URL and starts the progress tick at once, so onTimeChange events
         * begin while the video is still loading; a null URL does nothing.
         */
        void initPlay(Uri url) {
            if (url != null) {
                // a running tick loop is stopped first, so only one runs
                mHandler.removeCallbacks(this);
                mHandler = new Handler();
                mHandler.post(this);
                setVideoURI(url);
            }
        }

        @Override
        public void onHostResume() {

        }

        @Override
        public void onHostPause() {

        }

        @Override
        public void onHostDestroy() {
            mHandler.removeCallbacks(this);
            // Resets the shared play flag so later views loop again.
            isplay=true;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            ((ReactContext) getContext()).addLifecycleEventListener(this);
        }

        // A view taken off the screen stops its ticks and leaves the host's listeners; its new
        // surface prepares the video again when it is shown again.
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            mHandler.removeCallbacks(this);
            ((ReactContext) getContext()).removeLifecycleEventListener(this);
        }

        public void setMeasure(int width, int height) {
            this.videoWidth = width;
            this.videoHeight = height;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            mediaPlayer = mp;
            // Applies the volume stored earlier, and turning the player's looping off makes each
            // pass end in onCompletion.
            mp.setVolume(volume, volume);
            mp.setLooping(false);
            int duration = mp.getDuration();
            mp.setOnBufferingUpdateListener(this);
            WritableMap event = Arguments.createMap();
            // Duration is sent in whole seconds, rounded down: 95500 ms gives 95.
            event.putInt("duration", duration / 1000);
            dispatchEvent(EVENT_ON_PLAYER_START, event);
            // Removing before posting keeps a single tick running, even though initPlay already
            // started one.
            mHandler.removeCallbacks(this);
            mHandler.post(this);
            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

                }
            });
            // Any seek that completes resumes playback, which is how the seekTo(0) in onCompletion
            // restarts the video.
            mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    rctVideoView.start();

                }
            });
            mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                    int mVideoWidth = mediaPlayer.getVideoWidth();
                    int mVideoHeight = mediaPlayer.getVideoHeight();
                    DisplayMetrics display = MainApplication.instance().getResources().getDisplayMetrics();
                    if (mVideoHeight > 0 && mVideoWidth > 0) {
                        // fit the video to the screen width, keeping its aspect ratio
                        float scale2 = ((float) mVideoWidth) / mVideoHeight;
                        // A 640 by 360 video on a 1080 pixel wide screen has a ratio of about
                        // 1.778, giving a height of 1080/1.778 = 607 after truncation.
                        mVideoWidth = display.widthPixels;
                        mVideoHeight = (int) ((float) mVideoWidth / scale2);
                        rctVideoView.getHolder().setFixedSize(mVideoWidth,mVideoHeight);
                        // These values feed onMeasure, and requestLayout makes it run again with
                        // them.
                        rctVideoView.setMeasure(mVideoWidth,mVideoHeight);
                        rctVideoView.requestLayout();
                    }
                }
            });
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Stops the tick before reporting the end; seeking back to loop does not post it
            // again.
            mHandler.removeCallbacks(this);
            dispatchEvent(EVENT_ON_PLAYER_FINISHED, null);
            // Loops only while the allowLoop prop is set, stop hasn't been sent since the last
            // source, and the shared isplay flag is true.
            if (isloop&&!finished&&isplay) {
                seekTo(0);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mHandler.removeCallbacks(this);
            WritableMap event = Arguments.createMap();
            event.putInt("what", what);
            event.putInt("extra", what);
            // JS gets onCacheLoading and then onTimeEnd, both with no payload; returning true
            // marks the error handled, so VideoView neither shows its own dialog nor calls
            // onCompletion.
            dispatchEvent(EVENT_ON_PLAYER_LOADING, null);
            dispatchEvent(EVENT_ON_PLAYER_FINISHED, null);
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

        }

        @Override
        public void run() {
            int progress, max;
            progress = getCurrentPosition();
            max = getDuration();
            WritableMap event = Arguments.createMap();
            // Position is sent in whole seconds, so 61500 ms gives 61; the tick reposts itself
            // until detach, completion, error, host destroy or a new source removes it.
            event.putInt("time", progress / 1000);
            dispatchEvent(EVENT_ON_PLAYER_PLAYING, event);
            mHandler.postDelayed(this, 1000);
        }

        private void dispatchEvent(String eventName, @Nullable WritableMap eventData) {
            // The context passed at construction is a ThemedReactContext, so this cast succeeds,
            // and events go to this view's React tag.
            ReactContext reactContext = (ReactContext) getContext();
            reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), eventName, eventData);
        }
    }
}

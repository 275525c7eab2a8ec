/*
 * Shows a single VideoView inside an inflated layout and drives it from JavaScript. The manager
 * stores the context, root view and VideoView of the most recently created instance in fields.
 * Props, commands and events therefore go to that one view, whatever view argument React passes. A
 * prepared source starts playing at once. The play command also starts a Handler tick that sends
 * onTimeChange each second; pause and host destroy remove that tick. Completion and error both
 * report onTimeEnd.
 */
package altedex;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.VideoView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;
import com.syletix.health.R;

import java.util.Map;

import javax.annotation.Nullable;

public class KGExplainView extends SimpleViewManager<View> implements Runnable, LifecycleEventListener {
    private VideoView videoView;
    private static final String EVENT_ON_PLAYER_PLAYING = "onTimeChange";
    private static final String EVENT_ON_PLAYER_START = "onTimeStart";
    private static final String EVENT_ON_PLAYER_FINISHED = "onTimeEnd";

    /**
     * Set by createViewInstance and read by dispatchEvent; events are addressed to view.getId(),
     * the React tag of the inflated root view.
     */
    private ThemedReactContext context;
    private View view;
    private MediaPlayer mper;

    private static final int PLAY = 0;
    private static final int PAUSE = 1;
    private static final int SEEKTO = 2;

    public static boolean isloop = true;

    @Override
    public String getName() {
        return "KGExplainView";
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        // Stored first because every listener registered below dispatches through this context.
        context = reactContext;
        // Registering lets onHostDestroy remove a pending progress tick.
        reactContext.addLifecycleEventListener(this);
        view = View.inflate(reactContext, R.layout.activity_vedio, null);
        videoView = (VideoView) view.findViewById(R.id.videoView);
        // Calling start as soon as preparation ends means each new source plays without waiting
        // for a play command.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
        // Completion reports onTimeEnd with what and extra fixed at 0.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                WritableMap event = Arguments.createMap();
                event.putInt("what", 0);
                event.putInt("extra", 0);
                dispatchEvent(EVENT_ON_PLAYER_FINISHED, event);
            }
        });
        // Returning true marks the error as handled, so VideoView neither shows its own error
        // dialog nor calls the completion listener above; JS gets onTimeEnd with no payload.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                dispatchEvent(EVENT_ON_PLAYER_FINISHED, null);
                return true;
            }
        });
        return view;
    }

    private void dispatchEvent(String eventName, @Nullable WritableMap eventData) {
        context.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), eventName, eventData);
    }


    @ReactProp(name = "source")
    public void setSource(View view, ReadableMap source) {
        // A null source, or one whose uri is null or empty, leaves the current video in place.
        if (source != null) {
            String uri = source.getString("uri");
            if (uri != null && !uri.equals("")) {
                if (!uri.contains("http")&&!uri.contains("video")) {
                    uri = "android.resource://" + videoView.getContext().getPackageName() + "/" + ResourceDrawableIdHelper.getInstance().getResourceDrawableId(videoView.getContext(), uri);
                }
                videoView.setVideoURI(Uri.parse(uri));
            }
        }
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // The ids 0, 1 and 2 returned here are the commandId values that receiveCommand switches
        // on.
        return MapBuilder.of("play", PLAY, "pause", PAUSE, "seekTo", SEEKTO);
    }

    @Override
    public void receiveCommand(View root, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case PLAY:
                videoView.start();
                // The tick runs only between play and pause or host destroy, so a source that
                // starts itself on prepare sends no onTimeChange until play is called.
                startHander();
                break;
            case PAUSE:
                videoView.pause();
                // mHandler stays null until the first play, so pausing before then only pauses the
                // video.
                if (mHandler != null) {
                    mHandler.removeCallbacks(this);
                }
                break;
        }
    }

    private Handler mHandler;

    void startHander() {
        // a running tick loop is stopped first, so only one runs
        if (mHandler != null) {
            mHandler.removeCallbacks(this);
        }
        // The Handler binds to the looper of the thread that sends the play command, and run
        // executes there.
        mHandler = new Handler();
        mHandler.post(this);
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each event name is registered as its own registrationName, so JS receives these events
        // through props named onTimeChange, onTimeEnd and onTimeStart.
        return MapBuilder.<String, Object>builder()
                .put(EVENT_ON_PLAYER_PLAYING, MapBuilder.of("registrationName", EVENT_ON_PLAYER_PLAYING))
                .put(EVENT_ON_PLAYER_FINISHED, MapBuilder.of("registrationName", EVENT_ON_PLAYER_FINISHED))
                .put(EVENT_ON_PLAYER_START, MapBuilder.of("registrationName", EVENT_ON_PLAYER_START))
                .build();
    }

    @Override
    public void run() {
        int progress, max ;
        progress = videoView.getCurrentPosition();
        max = videoView.getDuration();
        WritableMap event = Arguments.createMap();
        // Position is sent in whole seconds, rounded down: 2999 ms gives 2, 999 ms gives 0.
        // The tick reposts itself every 1000 ms until its callbacks are removed.
        event.putInt("time", progress / 1000);
        dispatchEvent(EVENT_ON_PLAYER_PLAYING, event);
        mHandler.postDelayed(this, 1000);
    }


    /**
     * Host resume and pause leave playback and the tick unchanged; only onHostDestroy acts on the
     * host lifecycle.
     */
    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        // Drops the pending progress tick so the handler stops posting events once the host is
        // destroyed. Before any play there is none.
        if (mHandler != null) {
            mHandler.removeCallbacks(this);
        }
    }
}

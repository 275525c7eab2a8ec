/*
 * Exposes a texture-backed media player view to React Native by wrapping the
 * TextureViewReleationLayout inside an inflated layout. Props set volume, loop, always and source
 * on that layout, and the uri is also cached on the view so the play command can hand it back. The
 * layout reports state and video size through an IMediaController bound to its own view, and a
 * screen lock adds a state 4 report. Screen broadcasts are listened to only while the view is
 * attached to a window.
 */
package altedex;

import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.syletix.health.R;

import java.util.Map;

import javax.annotation.Nullable;

import tool.BrocastHelper;
import tool.DensityUtil;

import view.IMediaController;
import view.TextureViewReleationLayout;

/**
 * Forwards each view's TextureViewReleationLayout callbacks to JS as that view's onStateChange and
 * onContainChange, and JS commands to the layout of the view that they name.
 */
public class KGTextureMediaPlayer extends SimpleViewManager<View> {

    @Override
    public String getName() {
        return "KGTextureMediaPlayer";
    }

    /**
     * Command ids that JS reaches by name through getCommandsMap; receiveCommand switches on them.
     */
    private static final int PLAY = 0;
    private static final int PAUSE = 1;
    private static final int STOP = 2;
    private static final int RESTART = 3;
    private static final String EVENT_ON_MEDIAPLAYER = "onStateChange";
    private static final String EVENT_ON_CONTAIN_CHANGE = "onContainChange";
    /**
     * Context of the latest created view; dispatchEvent uses it for every view's events.
     */
    private ThemedReactContext reactContext;

    @Override
    protected View createViewInstance(final ThemedReactContext reactContext) {
        this.reactContext = reactContext;
        final View view = View.inflate(reactContext, R.layout.texture_lay, null);
        // The view's tag under its layout's id holds the last non-empty uri prop, which play uses.
        // It stays empty until the prop is set.
        view.setTag(R.id.textureView, "");
        // The controller closes over this view, so each layout's callbacks are dispatched under
        // its own view id.
        textureView(view).setController(new IMediaController() {
            @Override
            public void setControllerState(int state) {
                KGTextureMediaPlayer.this.setControllerState(view, state);
            }

            @Override
            public void setMediaView(int videoWidth, int videoHeight) {
                KGTextureMediaPlayer.this.setMediaView(view, videoWidth, videoHeight);
            }
        });
        // Screen events arrive through lock, unLock and open while the view is on screen.
        final BrocastHelper brocastHelper=new BrocastHelper(reactContext);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // A callback is added on every attach, and removeScreenBroadcast is called on
                // every detach, tying screen events to the time the view is on screen.
                brocastHelper.addScreenBroadcast(new BrocastHelper.IScreenCallback() {
                    @Override
                    public void open() {
                        KGTextureMediaPlayer.this.open();
                    }

                    @Override
                    public void lock() {
                        KGTextureMediaPlayer.this.lock(view);
                    }

                    @Override
                    public void unLock() {
                        KGTextureMediaPlayer.this.unLock();
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                brocastHelper.removeScreenBroadcast(reactContext);
            }
        });
        return view;
    }

    private TextureViewReleationLayout textureView(View view) {
        return (TextureViewReleationLayout) view.findViewById(R.id.textureView);
    }


    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of("play", PLAY,
                "pause", PAUSE,
                "stop", STOP,
                "restart", RESTART);
    }

    @Override
    public void receiveCommand(View root, int commandId, @Nullable ReadableArray args) {
        // Each command goes to the layout inside the view JS named.
        TextureViewReleationLayout textureView = textureView(root);
        switch (commandId) {
            case PLAY:
                // Plays the uri cached in the tag; before any non-empty uri prop arrives, this is
                // the empty string.
                textureView.play((String) root.getTag(R.id.textureView));
                break;
            case PAUSE:
                textureView.pause();
                break;
            case STOP:
                textureView.stop();
                break;
            case RESTART:
                textureView.restart();
                break;
        }

    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.<String, Object>builder()
                .put(EVENT_ON_CONTAIN_CHANGE, MapBuilder.of("registrationName", EVENT_ON_CONTAIN_CHANGE))
                .put(EVENT_ON_MEDIAPLAYER, MapBuilder.of("registrationName", EVENT_ON_MEDIAPLAYER))
                .build();
    }

    @ReactProp(name = "volume")
    public void setVolume(View view, float volume) {
        textureView(view).setVolume(volume);

    }
    @ReactProp(name = "uri")
    public void setUri(View view, String uri) {
        // Null or empty uris are ignored, so the tag and the layout keep the previous source.
        if (uri == null || uri.equals("")) {
            return;
        }
        view.setTag(R.id.textureView, uri);
        textureView(view).setSource(uri);
    }

    @ReactProp(name = "loop")
    public void setLoop(View view, boolean loop) {
        textureView(view).setLoop(loop);
    }

    private void dispatchEvent(View view, String eventName, WritableMap eventData) {
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), eventName, eventData);
    }

    @ReactProp(name = "always")
    public void setAlways(View view, boolean always) {
        textureView(view).setAlways(always);
    }

    /**
     * The state int from the layout is passed to JS unchanged.
     */
    public void setControllerState(View view, int state) {
        WritableMap event = Arguments.createMap();
        event.putInt("state", state);
        dispatchEvent(view, EVENT_ON_MEDIAPLAYER, event);
    }

    public void setMediaView(View view, int videoWidth,  int videoHeight) {
        WritableMap event = Arguments.createMap();
        // Pixel sizes from the layout pass through DensityUtil.px2dip before JS sees them.
        event.putInt("width", DensityUtil.px2dip(reactContext,videoWidth));
        event.putInt("height", DensityUtil.px2dip(reactContext,videoHeight));
        dispatchEvent(view, EVENT_ON_CONTAIN_CHANGE, event);
    }

    public void open() {

    }

    public void lock(View view) {
        // When the view holds the layout, a screen lock is reported as state 4 on the same
        // onStateChange event the layout's states use.
        if (textureView(view) != null) {
            WritableMap event = Arguments.createMap();
            event.putInt("state", 4);
            dispatchEvent(view, EVENT_ON_MEDIAPLAYER, event);
        }
    }

    public void unLock() {

    }


}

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
 * Forwards TextureViewReleationLayout callbacks to JS as onStateChange and onContainChange, and JS
 * commands to the layout.
 */
public class KGTextureMediaPlayer extends SimpleViewManager<View> implements IMediaController, BrocastHelper.IScreenCallback {

    @Override
    public String getName() {
        return "KGTextureMediaPlayer";
    }

    private static final int PLAY = 0;
    private static final int PAUSE = 1;
    private static final int STOP = 2;
    private static final int RESTART = 3;
    private static final String EVENT_ON_MEDIAPLAYER = "onStateChange";
    private static final String EVENT_ON_CONTAIN_CHANGE = "onContainChange";
    private ThemedReactContext reactContext;
    private View view;
    private TextureViewReleationLayout textureView;
    private BrocastHelper brocastHelper;
    /**
     * Holds the last non-empty uri prop, which play uses. It stays empty until the prop is set.
     */
    private String uri="";

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        this.reactContext = reactContext;
        view = View.inflate(reactContext, R.layout.texture_lay, null);
        textureView = (TextureViewReleationLayout) view.findViewById(R.id.textureView);
        textureView.setController(this);
        // Screen events arrive through lock, unLock and open.
        brocastHelper=new BrocastHelper(reactContext);
        brocastHelper.addScreenBroadcast(this);
        return view;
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
        switch (commandId) {
            case PLAY:
                textureView.play(uri);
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
        textureView.setVolume(volume);

    }
    @ReactProp(name = "uri")
    public void setUri(View view, String uri) {
        // Null or empty values are ignored, so the previous source stays set.
        if (uri == null || uri.equals("")) {
            return;
        }
        this.uri = uri;
        textureView.setSource(uri);
    }

    /**
     * Overload bound to the "loop" prop by its annotation, not by its method name.
     */
    @ReactProp(name = "loop")
    public void setUri(View view, boolean loop) {
        textureView.setLoop(loop);
    }

    private void dispatchEvent(String eventName, WritableMap eventData) {
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), eventName, eventData);
    }

    @ReactProp(name = "always")
    public void setAlways(View view, boolean always) {
        textureView.setAlways(always);
    }

    @Override
    public void setControllerState(int state) {
        com.facebook.react.bridge.WritableMap event = Arguments.createMap();
        event.putInt("state", state);
        dispatchEvent(EVENT_ON_MEDIAPLAYER, event);
    }

    @Override
    public void setMediaView( int videoWidth,  int videoHeight) {
        com.facebook.react.bridge.WritableMap event = Arguments.createMap();
        // Video sizes are passed through DensityUtil.px2dip before being sent.
        event.putInt("width", DensityUtil.px2dip(reactContext,videoWidth));
        event.putInt("height", DensityUtil.px2dip(reactContext,videoHeight));
        dispatchEvent(EVENT_ON_CONTAIN_CHANGE, event);
    }

    @Override
    public void open() {

    }

    @Override
    public void lock() {
        if (textureView != null) {
            com.facebook.react.bridge.WritableMap event = Arguments.createMap();
            // A screen lock is reported through onStateChange with state 4.
            event.putInt("state", 4);
            dispatchEvent(EVENT_ON_MEDIAPLAYER, event);
        }
    }

    @Override
    public void unLock() {

    }


}

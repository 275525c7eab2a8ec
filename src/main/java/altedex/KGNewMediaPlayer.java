/*
 * Registered as KGNewMediaPlayer, it inflates the media_container layout. The callback set at
 * creation is bound to that root view. Content changes therefore come back as onContainChange
 * events on the right view's tag, and null maps are dropped.
 */
package altedex;

import android.view.View;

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

import view.CustomReleationLayout;

/**
 * Thin manager that forwards commands and props to the CustomReleationLayout inside the view that
 * React passes in. Each view's content changes come back through its own Callback.
 */
public class KGNewMediaPlayer extends SimpleViewManager<View> {
    /**
     * Holds the context of the most recently created view, and dispatchEvent sends every view's
     * events through it.
     */
    private ThemedReactContext reactContext;
    private static final String EVENT_ON_CONTAIN_CHANGE = "onContainChange";
    @Override
    public String getName() {
        return "KGNewMediaPlayer";
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        this.reactContext=reactContext;
        // Declared final so the callback below can capture it and address events to this root view
        // when several instances exist.
        final View view=View.inflate(reactContext, R.layout.media_container,null);
        custom(view).setCallback(new CustomReleationLayout.Callback() {
            @Override
            public void ContainChange(WritableMap writeMap) {
                KGNewMediaPlayer.this.ContainChange(view, writeMap);
            }
        });
        return view;
    }

    private CustomReleationLayout custom(View view) {
        // Looks the layout up by id on every call instead of caching it, so each command or prop
        // acts on the view React passes in.
        return (CustomReleationLayout) view.findViewById(R.id.custom);
    }
    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // The ids 0, 1 and 2 are the commandId values that receiveCommand switches on.
        return MapBuilder.of("play", PLAY, "pause", PAUSE, "stop", STOP);
    }

    private static final int PLAY = 0;
    private static final int PAUSE = 1;
    private static final int STOP = 2;
    @Override
    public void receiveCommand(View root, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case PLAY:
                custom(root).start();
                break;
            case PAUSE:
                custom(root).pause();
                break;
            case STOP:
                custom(root).stop();
                break;
        }
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.<String, Object>builder()
                .put(EVENT_ON_CONTAIN_CHANGE, MapBuilder.of("registrationName", EVENT_ON_CONTAIN_CHANGE))
                .build();
    }
    @ReactProp(name = "volume")
    public void setVolume(View view, float volume) {

        custom(view).setVolume(volume);

    }

    @ReactProp(name = "uri")
    public void setUri(View view, String uri) {

        custom(view).setSource(uri);

    }

    public void ContainChange(View view, WritableMap writeMap) {
        // A null map from the layout sends no event to JS.
        if (writeMap!=null){
            dispatchEvent(view, EVENT_ON_CONTAIN_CHANGE,writeMap);
        }
    }
    private void dispatchEvent(View view, String eventName, @Nullable WritableMap eventData) {
        // Events are addressed by the root view's id, the React tag of the inflated container.
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), eventName, eventData);
    }

}

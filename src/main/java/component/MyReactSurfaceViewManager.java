/*
 * Maps props from a React Native "RCTSurfaceView" onto MyVideoView player commands. The url prop
 * is passed straight to setUrl. The boolean props startToPlay, start, pause and stop call their
 * command only when the value is true, and false does nothing. Props are only delivered when they
 * change, so a command fires again only after its value goes back to false and then to true.
 */
package component;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import view.MyVideoView;

public class MyReactSurfaceViewManager extends SimpleViewManager<MyVideoView> {
    private static final String TAG = "ReactSurfaceViewManager";
    /**
     * Holds only the most recently created view. The prop setters act on the view passed in
     * instead.
     */
    private MyVideoView mSurfaceView;
    private ReactContext context;

    @Override
    public String getName() {
        return "RCTSurfaceView";
    }

    @Override
    protected MyVideoView createViewInstance(ThemedReactContext reactContext) {
        context=reactContext;
        mSurfaceView = new MyVideoView(reactContext);
        return mSurfaceView;
    }

    @ReactProp(name = "startToPlay")
    public void startToPlay(MyVideoView mediaMasterPlayer,@Nullable boolean startToPlay) {
        if(startToPlay){
            mediaMasterPlayer.startToPlay();
        }
    }
    @ReactProp(name = "start")
    public void start(MyVideoView mediaMasterPlayer,@Nullable boolean start) {
        if(start){
            mediaMasterPlayer.start();
        }
    }
    @ReactProp(name = "url")
    public void setUrl(MyVideoView mediaMasterPlayer,@Nullable String url) {
        // A removed url arrives as null and is passed on to setUrl.
        mediaMasterPlayer.setUrl(url);
    }
    @ReactProp(name = "pause")
    public void setPause(MyVideoView mediaMasterPlayer,@Nullable boolean pause) {
        if(pause){
            mediaMasterPlayer.pause();
        }
    }
    @ReactProp(name = "stop")
    public void setStop(MyVideoView mediaMasterPlayer,@Nullable boolean stop) {
        if(stop){
            mediaMasterPlayer.stop();
        }
    }

}

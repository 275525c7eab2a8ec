/*
 * Drives a CircleView countdown exposed to React Native as "RCTCountDownView". The "time" prop
 * sets the seconds, derives the angle to add on each step, and restarts the timer. The view's
 * callback is turned into two direct events sent to the view's JS props: countDownProcess on each
 * tick, and countDownFinished at most once. circleView and hasSendFinished are shared fields that
 * track only the most recently created view. onHostDestroy uses circleView to cancel that view's
 * timer.
 */
package component;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

import javax.annotation.Nullable;

import view.CircleView;

public class CountDownViewManager extends SimpleViewManager<CircleView> implements LifecycleEventListener {
    private static final String COUTDOWNFINISHED = "countDownFinished";
    private static final String COUTDOWNING = "countDownProcess";

    /**
     * Keeps the finish event from being sent twice. It is reset only when a new view is created.
     */
    private boolean hasSendFinished = false;
    private CircleView circleView;

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        if (circleView != null) {
            circleView.cancelTimer();
        }
    }

    public interface IFinishHandler {
        void finished();
    }

    @Override
    public String getName() {
        return "RCTCountDownView";
    }

    @Override
    protected CircleView createViewInstance(final ThemedReactContext reactContext) {
        final CircleView view = new CircleView(reactContext);
        circleView = view;
        hasSendFinished = false; // 这里初始化
        view.setCallback(new CircleView.Callback() {
            @Override
            public void handler() {
                // Sending the event with the view id delivers it to that view's countDownProcess
                // prop, with an empty payload.
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), COUTDOWNING, Arguments.createMap());
            }

            @Override
            public void finished() {
                // Any later finished() calls are ignored until createViewInstance resets the flag.
                if (!hasSendFinished) {
                    hasSendFinished = true;
                    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), COUTDOWNFINISHED, Arguments.createMap());
                }
            }
        });
        // Registers for host lifecycle callbacks so that onHostDestroy can cancel the timer. This
        // happens once per created view.
        reactContext.addLifecycleEventListener(this);
        return circleView;
    }

    @ReactProp(name = "time")
    public void setCountTime(CircleView circleView, Integer time) {
        if (time != null) {
            // The duration in milliseconds divided by 50 gives the number of steps, and 360
            // degrees is split across them. For example, time 10 gives 10000 / 50 = 200 steps, so
            // 1.8 degrees per step.
            float angle = 360f / ((float) (time * 1000) / 50f);
            circleView.setIncAngle(angle);
            circleView.setValue(time);
            // Called after the angle and value are set, so the timer starts from the new settings.
            circleView.initTime();
        }
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each registrationName matches its event name, so JS listens through props named
        // countDownProcess and countDownFinished.
        return MapBuilder.<String, Object>builder()
                .put(COUTDOWNING,
                        MapBuilder.of("registrationName", COUTDOWNING))
                .put(COUTDOWNFINISHED,
                        MapBuilder.of("registrationName", COUTDOWNFINISHED))
                .build();
    }
}

// Stand-in for React Native's view layer: the native module that dispatches views' events to
// JavaScript.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class UIManagerModule extends ReactContextBaseJavaModule {
    private final EventDispatcher mEventDispatcher;

    public UIManagerModule(final ReactApplicationContext reactContext) {
        super(reactContext);
        mEventDispatcher = new EventDispatcher() {
            @Override
            public void dispatchEvent(Event event) {
                // Events go to JavaScript at once, on the caller's thread; React Native's
                // dispatcher queues them for a later frame.
                event.dispatch(reactContext.getJSModule(RCTEventEmitter.class));
            }
        };
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public EventDispatcher getEventDispatcher() {
        return mEventDispatcher;
    }
}

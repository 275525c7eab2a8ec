// Stand-in for React Native's view layer: an event of one view, sent through the EventDispatcher.
package com.facebook.react.uimanager.events;

public abstract class Event {
    private final int mViewTag;

    protected Event(int viewTag) {
        mViewTag = viewTag;
    }

    public final int getViewTag() {
        return mViewTag;
    }

    public abstract String getEventName();

    public abstract void dispatch(RCTEventEmitter rctEventEmitter);
}

// Stand-in for React Native's core modules: holds JavaScript's receiver of app-wide events.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}

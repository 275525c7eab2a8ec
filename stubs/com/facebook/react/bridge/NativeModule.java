// Stand-in for React Native's bridge: a module that JavaScript knows by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}

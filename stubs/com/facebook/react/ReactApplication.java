// Stand-in for React Native's host: the application that holds the host of the app's packages.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}

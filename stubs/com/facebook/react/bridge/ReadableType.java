// Stand-in for React Native's bridge (its JNI library does not run on a JVM): the JavaScript types
// that a bridged value can have.
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}

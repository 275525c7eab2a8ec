// Stand-in for React Native's view layer: thrown for an operation on a view that cannot be done.
package com.facebook.react.uimanager;

public class IllegalViewOperationException extends RuntimeException {
    public IllegalViewOperationException(String msg) {
        super(msg);
    }
}

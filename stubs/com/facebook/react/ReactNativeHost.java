// Stand-in for React Native's host: names the packages whose modules and view managers the host
// builds.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application mApplication;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected final Application getApplication() {
        return mApplication;
    }

    protected abstract List<ReactPackage> getPackages();
}

// Stand-in for React Native's host: the activity that starts the app. On create it asks the
// application's ReactNativeHost for its packages and has a ReactInstanceManager build every module
// and view manager, with itself as the current activity; it passes resume, pause, destroy, new
// intents and activity results on to the modules that listen.
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

public abstract class ReactActivity extends FragmentActivity {
    private ReactInstanceManager mReactInstanceManager;

    protected String getMainComponentName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout rootView = new FrameLayout(this);
        setContentView(rootView);
        ReactNativeHost host = ((ReactApplication) getApplication()).getReactNativeHost();
        mReactInstanceManager = new ReactInstanceManager(this, rootView, host.getPackages());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mReactInstanceManager.getCurrentReactContext().onHostResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mReactInstanceManager.getCurrentReactContext().onHostPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mReactInstanceManager.getCurrentReactContext().onHostDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mReactInstanceManager.getCurrentReactContext().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mReactInstanceManager.getCurrentReactContext().onActivityResult(this, requestCode, resultCode, data);
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }
}

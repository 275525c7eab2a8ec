package com.syletix.health;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Arrays;
import java.util.List;

import constant.Cons;
import rensavik.MyAPP;

/**
 * The app's start: MyAPP opens the database, then the image loader is set up. React Native builds
 * the modules and view managers of MainPackage.
 */
public class MainApplication extends MyAPP implements ReactApplication {

    private static MainApplication instance;

    /**
     * The device token that the push registration hands back.
     */
    public static String token = "";

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new MainPackage());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    public static MainApplication instance() {
        return instance;
    }

    /**
     * The signed-in member's id from the saved settings, "" when nobody is signed in.
     */
    public static String getCurrentMid() {
        return instance.getSharedPreferences(Cons.USER_INFO, MODE_PRIVATE).getString("mid", "");
    }
}

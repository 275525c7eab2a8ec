package com.syletix.health;

import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.Arrays;
import java.util.List;

import constant.Cons;
import module.NotificationModule;
import rensavik.MyAPP;
import tool.FileUtils;

/**
 * The app's start: MyAPP opens the database, then the app's images folder is made, the image
 * loader is set up and the device registers for push messages, which go on to JS as "notification"
 * events. React Native builds the modules and view managers of MainPackage.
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
        new FileUtils("images").createSDDir();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage message) {
                WritableMap map = Arguments.createMap();
                map.putString("title", message.title);
                map.putString("text", message.text);
                map.putString("custom", message.custom);
                NotificationModule.send(map);
            }
        });
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                token = deviceToken;
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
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

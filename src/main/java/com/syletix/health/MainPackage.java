/*
 * Lists the native modules and view managers that React Native exposes to the app's JavaScript;
 * MainApplication's host returns this package as its only one. Each create method builds fresh
 * instances on every call and returns them in a fixed-size list, with native modules given the
 * ReactApplicationContext and view managers given none. JS reaches a module through its getName()
 * and a native view through the component name its manager's getName() returns.
 */
package com.syletix.health;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

import altedex.DatePickerViewManager;
import altedex.KGBlurImageView;
import altedex.KGCoachTimePickerManager;
import altedex.KGCustomViewPager;
import altedex.KGDownProgressManager;
import altedex.KGExplainView;
import altedex.KGImageScaleView;
import altedex.KGMediaPlayerComponent;
import altedex.KGNewMediaPlayer;
import altedex.KGReactVideo;
import altedex.KGShimmerText;
import altedex.KGTextureMediaPlayer;
import altedex.KGdemo;
import component.CacheImageViewManager;
import component.CountDownViewManager;
import component.CustomerHtmlViewManager;
import component.DemoManager;
import component.HtmlViewManager;
import component.ImageBrowerViewManager;
import component.LineViewManager;
import component.MyReactSurfaceViewManager;
import module.CheckUpdateModule;
import module.DealFileModule;
import module.DeviceTokenModule;
import module.ExitAppModule;
import module.ImagePickerModule;
import module.MainModule;
import module.MeasureModule;
import module.MediaModule;
import module.MobclickAgentModule;
import module.NotificationBrocastModule;
import module.NotificationModule;
import module.PixelModule;
import module.SharePlantformModule;
import module.ToastModule;
import module.VideoDownLoadModule;
import module.VideoModule;
import modulenew.KGAudioPlayerModule;
import modulenew.KGAudioPlayerSModule;
import modulenew.KGCacheImageModule;
import modulenew.KGCommModule;
import modulenew.KGDevice;
import modulenew.KGDynamicFullPlayViewManager;
import modulenew.KGFileDowLoad;
import modulenew.KGFileModule;
import modulenew.KGImagePicker;
import modulenew.KGLocation;
import modulenew.KGMediaPlayer;
import modulenew.KGMethodModule;
import modulenew.KGNotificationModule;
import modulenew.KGOrientation;
import modulenew.KGPageModule;
import modulenew.KGShareModule;
import modulenew.KGSound;
import modulenew.KGToastModule;

/**
 * Every native module and view manager of the app, each known to JS by its getName().
 */
public class MainPackage implements ReactPackage {

    /**
     * The order of this list only sets construction order; every entry must report a getName()
     * that no other module reports, since React Native rejects a duplicate name unless the module
     * allows overriding.
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list backed by this array, so adding a module means
        // adding an entry here rather than appending to the result later.
        return Arrays.<NativeModule>asList(
                new CheckUpdateModule(reactContext),
                new DealFileModule(reactContext),
                new DeviceTokenModule(reactContext),
                new ExitAppModule(reactContext),
                new ImagePickerModule(reactContext),
                new MainModule(reactContext),
                new MeasureModule(reactContext),
                new MediaModule(reactContext),
                new MobclickAgentModule(reactContext),
                new NotificationBrocastModule(reactContext),
                new NotificationModule(reactContext),
                new PixelModule(reactContext),
                new SharePlantformModule(reactContext),
                new ToastModule(reactContext),
                new VideoDownLoadModule(reactContext),
                new VideoModule(reactContext),
                new KGAudioPlayerModule(reactContext),
                new KGAudioPlayerSModule(reactContext),
                new KGCacheImageModule(reactContext),
                new KGCommModule(reactContext),
                new KGDevice(reactContext),
                new KGDynamicFullPlayViewManager(reactContext),
                new KGFileDowLoad(reactContext),
                new KGFileModule(reactContext),
                new KGImagePicker(reactContext),
                new KGLocation(reactContext),
                new KGMediaPlayer(reactContext),
                new KGMethodModule(reactContext),
                new KGNotificationModule(reactContext),
                new KGOrientation(reactContext),
                new KGPageModule(reactContext),
                new KGShareModule(reactContext),
                new KGSound(reactContext),
                new KGToastModule(reactContext));
    }

    /**
     * View managers are built without a context; React Native passes one to each manager when it
     * creates a view instance.
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Each getName() here is the name JS passes to requireNativeComponent, so it too must be
        // unique within this list.
        return Arrays.<ViewManager>asList(
                new DatePickerViewManager(),
                new KGBlurImageView(),
                new KGCoachTimePickerManager(),
                new KGCustomViewPager(),
                new KGDownProgressManager(),
                new KGExplainView(),
                new KGImageScaleView(),
                new KGMediaPlayerComponent(),
                new KGNewMediaPlayer(),
                new KGReactVideo(),
                new KGShimmerText(),
                new KGTextureMediaPlayer(),
                new KGdemo(),
                new CacheImageViewManager(),
                new CountDownViewManager(),
                new CustomerHtmlViewManager(),
                new DemoManager(),
                new HtmlViewManager(),
                new ImageBrowerViewManager(),
                new LineViewManager(),
                new MyReactSurfaceViewManager());
    }
}

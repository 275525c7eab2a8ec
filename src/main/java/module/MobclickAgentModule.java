/*
 * Forwards analytics calls from JS to the Umeng MobclickAgent SDK. The calls use the React
 * application context stored at construction. onPageStart and onPageEnd report a session resume or
 * pause together with the page mark. onEventWithMap forwards only the "status" field. The
 * lifecycle listener methods are empty.
 */
package module;

import android.content.Context;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgentModule extends ReactContextBaseJavaModule implements LifecycleEventListener{
    //    Fields
    private Context context;
    public MobclickAgentModule(ReactApplicationContext  reactContext){
        super(reactContext);
        // The stored context is the application context, not an activity.
        context =  reactContext;
    }
    @Override
    public String getName() {
        return "MobclickAgentModule";
    }
    @ReactMethod
    public void onMobResume(){
        MobclickAgent.onResume(context);
    }

    @ReactMethod
    public void onMobPause(){
        MobclickAgent.onPause(context);
    }

    @ReactMethod
    public void onProfileSignIn(String uid){
        MobclickAgent.onProfileSignIn(uid);
    }

    @ReactMethod
    public void onProfileSignInWithProvider(String provider,String uid){
        MobclickAgent.onProfileSignIn(provider,uid);
    }

    @ReactMethod
    public void onProfileSignOff(){
        MobclickAgent.onProfileSignOff();
    }

    @ReactMethod
    public void  onPageStart(String pageName){
        // Starting a page also reports a session resume, so a screen does not need a separate
        // onMobResume call.
        MobclickAgent.onResume(context);
        MobclickAgent.onPageStart(pageName);
    }

    @ReactMethod
    public void onPageEnd(String pageName){
        // Ending a page also reports a session pause for the same context.
        MobclickAgent.onPause(context);
        MobclickAgent.onPageEnd(pageName);
    }

    @ReactMethod
    public void onEvent(String eventName){
        MobclickAgent.onEvent(context,eventName);
    }

    @ReactMethod
    public void onEventWithMap(String eventName,ReadableMap  map){
        // Only "status" is forwarded, as a one-entry string map: {status: "ok", x: 1} sends
        // {status: "ok"}. A map without "status" sends no event at all.
        if(map.hasKey("status")){
            String value = map.getString("status");
            Map<String,String>  hashMap=new HashMap<String,String>();
            hashMap.put("status",value);
            MobclickAgent.onEvent(context, eventName, hashMap);
        }
    }

    @ReactMethod
    public void  onSocialEvent(String platformName,String uid){
        // platformName is not read here; the platform recorded is always SINA_WEIBO.
        UMPlatformData userdata = new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, uid);
        MobclickAgent.onSocialEvent(context,userdata);

    }

    @Override
    public void onHostResume() {

    }
    @Override
    public void onHostPause() {

    }
    @Override
    public void onHostDestroy() {

    }
}

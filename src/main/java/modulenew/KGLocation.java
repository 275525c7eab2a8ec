/*
 * Exposes a Baidu location client to JavaScript as the native module KGLocation. register must run
 * first while an activity is present, because it builds the client with its options and attaches
 * the listener. getLocation then saves the callbacks that the listener will answer through and
 * starts the client. The listener reports one result and stops the client, so every reading needs
 * another getLocation. setLocation opens the system location settings, and unRegister, which has
 * no ReactMethod annotation, detaches the listener and stops the client.
 */
package modulenew;

import android.content.Intent;
import android.provider.Settings;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class KGLocation extends ReactContextBaseJavaModule {

    /**
     * Null until register succeeds; while it is null, getLocation answers through the fail
     * callback with an empty string.
     */
    private LocationClient mLocationClient = null;
    private BDAbstractLocationListener myListener = new MyLocationListener();
    /**
     * Hash codes taken from the callbacks saved by the latest getLocation; the listener compares
     * each stored callback with its hash before invoking it.
     */
    private  int hascode = 0;
	private  int failhashcode = 0;
	
    /**
     * Replaced on each getLocation, so a result always goes to the callbacks of the most recent
     * request, even if an earlier one was never answered.
     */
    private Callback failCallback;
	private Callback successCallback;

    public KGLocation(ReactApplicationContext reactContext){
        super(reactContext);

    }

    @Override
    public String getName() {
        return "KGLocation";
    }

    /**
     * Each call creates a new client and registers the listener on it, replacing any client held
     * before. Success is reported with an empty string as soon as the client is configured, not
     * after a fix. Without a current activity nothing is built and failCallback gets an empty
     * string.
     */
    @ReactMethod
    public void register(Callback sucessCallback, Callback failCallback){
            if(getCurrentActivity()!=null){
                mLocationClient = new LocationClient(getCurrentActivity());
                LocationClientOption option = new LocationClientOption();
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
                option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
                int span = 1000;
                option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
                option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
                option.setOpenGps(true);//可选，默认false,设置是否使用gps
                option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
                option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
                option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
                option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
                option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
                // Options and listener are attached here, but no request runs until getLocation
                // calls start.
                mLocationClient.setLocOption(option);
                mLocationClient.registerLocationListener(myListener);    //注册监听函数
                sucessCallback.invoke("");
            }else {
                failCallback.invoke("");
            }
    }

    public void unRegister(){
        if(myListener!=null) {
            mLocationClient.unRegisterLocationListener(myListener);    //注销监听函数
            mLocationClient.stop();
        }
    }

    @ReactMethod
    public void  getLocation(Callback successCallback,Callback failback){
		// Saved before start so that the listener, which runs later, finds the current callbacks
		// in place.
		failhashcode = failback.hashCode();
		hascode = successCallback.hashCode();
		this.successCallback = successCallback;
		this.failCallback = failback;
        if(mLocationClient!=null){
            mLocationClient.start();
        }else{
            failback.invoke("");
        }
    }

    @ReactMethod
    public void setLocation(){
        if(getCurrentActivity()!=null){
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            getCurrentActivity().startActivityForResult(intent, 0);
        }

    }

    /**
     * Location type 63 sends "0" to failCallback, and type 62 or any other error type "1". A fix
     * (61 GPS, 161 network, 65 cached, 66 offline, 68 offline after a network failure) sends a map
     * with "lat" and "lon" to successCallback. Each getLocation gets one answer: the client then
     * stops until the next call.
     */
    private class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果
            //以下只列举部分获取经纬度相关（常用）的结果信息

            if(location.getLocType()==63){
                if(failCallback.hashCode()==failhashcode)
                    failCallback.invoke("0");

            }else if(location.getLocType()!=61&&location.getLocType()!=161&&location.getLocType()!=65&&location.getLocType()!=66&&location.getLocType()!=68){
                if(failCallback.hashCode()==failhashcode)
                    failCallback.invoke("1");

            }else {
                //将BDLocation回传过去
                double latitude = location.getLatitude();    //获取纬度信息
                double longitude = location.getLongitude();    //获取经度信息
                // Only latitude and longitude go back, in the bd09ll coordinates chosen in
                // register, although address, description and POI data are also requested.
                WritableMap post = Arguments.createMap();
                post.putDouble("lat",latitude);
                post.putDouble("lon",longitude);
                //触发事件
                if(hascode == successCallback.hashCode())
                    successCallback.invoke(post);
            }
            // Without this stop the client would keep reporting at the one-second span set in
            // register and invoke the same callbacks again.
            mLocationClient.stop();

       }
    }


}

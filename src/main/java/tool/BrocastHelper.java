/*
 * Wraps dynamic broadcast registration so callers get screen and Home-key events as simple
 * callbacks. Each add method builds an inner receiver that holds the caller's callback and
 * registers it on the constructor's context for the matching system actions. It keeps the receiver
 * in a field so the matching remove method can unregister it later. The receivers turn raw intent
 * actions, and for the Home key the reason extra, into calls on IScreenCallback or IHomeCallback.
 */
package tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class BrocastHelper {

    private Context context;

    private ScreenBroadcastReceiver screenBroadcastReceiver;
    private HomeBroadcastReceiver homeBroadcastReceiver;

    public BrocastHelper(Context context) {
        this.context = context;
    }

    /**
     * 添加锁屏广播
     */
    public void addScreenBroadcast(IScreenCallback screenCallback){
        // Calling this again replaces the stored receiver without unregistering the earlier one,
        // so only the latest receiver can be removed through removeScreenBroadcast.
        screenBroadcastReceiver = new ScreenBroadcastReceiver(screenCallback);
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        localIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // USER_PRESENT arrives once the keyguard is gone after the device wakes, which is what
        // separates unlock from plain screen-on.
        localIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenBroadcastReceiver, localIntentFilter);
    }

    public void removeScreenBroadcast(Context mContext){
        if (screenBroadcastReceiver != null){
            // The receiver was registered on the constructor's context, so the context passed here
            // needs to be that same one for Android to find the registration.
            mContext.unregisterReceiver(screenBroadcastReceiver);
        }
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;
        private IScreenCallback screenCallback;

        public ScreenBroadcastReceiver(IScreenCallback screenCallback) {
            this.screenCallback = screenCallback;
        }

        @Override
        public void onReceive(Context context, Intent intent){
            // Each of the three actions maps to exactly one callback. Any other action, or a null
            // callback, is ignored.
            action = intent.getAction();
            if (screenCallback != null){
                if (Intent.ACTION_SCREEN_ON.equals(action)){ //开屏
                    screenCallback.open();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)){ //锁屏
                    screenCallback.lock();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)){ //解锁
                    screenCallback.unLock();
                }
            }


        }
    }

    public interface IScreenCallback{
        void open();
        void lock();
        void unLock();
    }


    /**
     * 添加home键广播
     */
    public void addHomeKeyBroadcast(IHomeCallback homeCallback){
        homeBroadcastReceiver = new HomeBroadcastReceiver(homeCallback);
        IntentFilter localIntentFilter = new IntentFilter();
        // Close-system-dialogs broadcasts are sent for several reasons, and onReceive filters them
        // by the reason extra.
        localIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeBroadcastReceiver, localIntentFilter);
    }

    public void removeHomeKeyBroadcast(Context mContext){
        if (homeBroadcastReceiver != null){
            mContext.unregisterReceiver(homeBroadcastReceiver);
        }
    }

    private class HomeBroadcastReceiver extends BroadcastReceiver {
        /**
         * These are values of the reason extra on the close-system-dialogs broadcast. homekey
         * marks a Home press, and recentapps marks the recent-apps action, which this code reports
         * as a long Home press.
         */
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        private IHomeCallback homeCallback;

        public HomeBroadcastReceiver(IHomeCallback homeCallback) {
            this.homeCallback = homeCallback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (homeCallback != null) {
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(SYSTEM_REASON);
                    // TextUtils.equals accepts a null reason, so broadcasts without the extra
                    // match neither value and trigger no callback.
                    if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                        homeCallback.backScreen();
                    } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                        homeCallback.homePressLong();
                    }
                }
            }
        }
    }

    public interface IHomeCallback{
        void backScreen();
        void homePressLong();
    }
}

/*
 * Exposes a video player view to React Native: each view is inflated from a layout holding a
 * TextureView, and its surface is bound to the player kept in KGMediaPlayer's static fields. JS
 * commands reach receiveCommand, which drives that player and refreshes the play and sound icons
 * through initData. Meanwhile run() reposts itself every second on mHandler to move the time text
 * and seek bar. Screen, home-key and volume broadcasts pause the player or update the shared sound
 * flag, and results go back to JS as direct events through dispatchEvent. The widget fields,
 * handlers and surface always refer to the most recently created view, so commands and events act
 * on that view.
 */
package altedex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.syletix.health.R;

import java.util.Map;

import modulenew.KGMediaPlayer;

/**
 * UI，里面放着TextureView
 */

public class KGReactVideo extends SimpleViewManager<View> implements Runnable, LifecycleEventListener {
    @Override
    public String getName() {
        return "KGReactVideo";
    }

    /**
     * Each event name is also the JS prop name, since getExportedCustomDirectEventTypeConstants
     * registers every event under itself as registrationName.
     */
    private static final String EVENT_ON_PLAYER_LOADING = "onCacheLoading";
    private static final String EVENT_ON_PLAYER_START = "onTimeStart";
    private static final String EVENT_ON_PLAYER_PLAYING = "onTimeChange";
    private static final String EVENT_ON_PLAYER_FINISHED = "onTimeEnd";
    private static final String EVENT_ON_PLAYER_PAUSE = "onPause";
    private static final String EVENT_ON_PLAYER_ERROR = "onErrorHandler";
    /**
     * The ids only need to be distinct; getCommandsMap pairs each with the name JS sends, and
     * receiveCommand switches on the id.
     */
    private static final int COMMAND_PAUSE_ID = 1;
    private static final String COMMAND_PAUSE_NAME = "pause";
    private static final int COMMAND_STOP = 8;
    private static final String COMMAND_STOP_NAME = "stop";
    private static final int COMMAND_START_ID = 2;
    private static final String COMMAND_START_NAME = "start";
    private static final int COMMAND_PAUST_TO_START = 4;
    private static final String COMMAND_PAUST_TO_START_NAME = "goon";

    private static final int COMMAND_PAUS_TO_JUMP = 5;
    private static final String COMMAND_PAUS_TO_JUMP_NAME = "pauseToJump";

    private static final int COMMAND_CHANGE_SOUND = 6;
    private static final String COMMAND_CHANGE_SOUND_NAME = "changeSound";

    private static final int COMMAND_RESTART = 7;
    private static final String COMMAND_RESTART_NAME = "restart";

    /**
     * Created and registered once in initView; onHostDestroy unregisters it and sets it back to
     * null so the next view registers a new one.
     */
    private ScreenBroadcastReceiver mScreenReceiver;

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 開屏

                // Screen on restores "normal", so a later surface loss is again reported as an
                // error by onSurfaceTextureDestroyed.
                type = "normal";
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 鎖屏
                // "lock" makes the delayed check in onSurfaceTextureDestroyed leave the player
                // alone.
                type = "lock";
                // Only a playing player is paused; the controls bar is shown and JS gets onPause
                // with no payload.
                if (KGMediaPlayer.isPlaying) {
                    KGMediaPlayer.mediaPlayer.pause();
                    KGMediaPlayer.isPlaying = false;
                    imgToggle.setImageDrawable(reactContext.getResources().getDrawable(R.mipmap.plan_music));
                    llVideo.setVisibility(View.VISIBLE);
                    dispatchEvent(EVENT_ON_PLAYER_PAUSE, null);
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解鎖
            }
        }
    }

    /**
     * True while the user drags the seek bar; mmHandler then leaves the controls bar visible.
     */
    private boolean isShow = false;


    void Toast(String str) {
        Toast.makeText(reactContext.getCurrentActivity(), str,
                Toast.LENGTH_LONG).show();

    }

    /**
     * Latest SurfaceTexture from the listener; start refuses to run while it is null, and goon
     * wraps it in a new Surface.
     */
    private SurfaceTexture surfaceHolder;

    /**
     * 根据声音和播放状态刷新图标
     */
    void initData() {
        int soundIcon, img;
        // Example: sound on and paused gives the plan_excute_lefticon sound icon and the
        // plan_music toggle icon.
        if (KGMediaPlayer.isSound) {
            soundIcon = R.mipmap.plan_excute_lefticon;
        } else {
            soundIcon = R.mipmap.plan_excute_stop;
        }
        if (KGMediaPlayer.isPlaying) {
            img = R.mipmap.plan_stop;
        } else {
            img = R.mipmap.plan_music;
        }
        sound.setImageDrawable(reactContext.getResources().getDrawable(soundIcon));
        imgToggle.setImageDrawable(reactContext.getResources().getDrawable(img));
    }

    /**
     * Context of the latest view; used to register receivers, load resources and reach the JS
     * event emitter.
     */
    private ThemedReactContext reactContext;

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {

        // Stored before inflating, because initView and initEvent read it to register receivers
        // and get the audio service.
        this.reactContext = reactContext;
        // Lets onHostDestroy run for this manager, where the progress loop is stopped and the
        // receivers unregistered.
        reactContext.addLifecycleEventListener(this);
        view = LayoutInflater.from(reactContext).inflate(R.layout.video, null);
        initView();///初始化 控件
        initEvent();//事件处理
        // Replaced for each new view; run() and the commands post the progress loop to it.
        mHandler = new Handler();

        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Icons are refreshed first so they match the shared player state the new view
                // picks up.
                initData();
                surfaceHolder = surface;
                if (KGMediaPlayer.mediaPlayer != null) {
                    // The player may already exist from an earlier view, so it is moved onto this
                    // view's surface.
                    KGMediaPlayer.mediaPlayer.setSurface(new Surface(surface));
                    if (KGMediaPlayer.isPlaying) {
                        // When playing, seek to the current position and keep playing on the new
                        // surface.
                        KGMediaPlayer.mediaPlayer.seekTo(KGMediaPlayer.mediaPlayer.getCurrentPosition());
                        KGMediaPlayer.mediaPlayer.start();
                        KGMediaPlayer.isPlaying = true;
                    } else {
                        // When paused, start, seek back to the current position and pause, leaving
                        // the player paused at the same point on the new surface.
                        KGMediaPlayer.mediaPlayer.start();
                        KGMediaPlayer.mediaPlayer.seekTo(KGMediaPlayer.mediaPlayer.getCurrentPosition());
                        KGMediaPlayer.mediaPlayer.pause();
                    }

                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Each size change gives the player a new Surface over the texture.
                surfaceHolder = surface;
                if (KGMediaPlayer.mediaPlayer != null) {
                    KGMediaPlayer.mediaPlayer.setSurface(new Surface(surface));
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // After 500 ms, pauses and reports onErrorHandler only if an activity exists and
                // type is still "normal". Lock, home and jump set type to other values first, so
                // those paths skip the report.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (reactContext != null) {
                            if (reactContext.getCurrentActivity() != null) {
                                if (type == "normal") {
                                    if (KGMediaPlayer.mediaPlayer != null) {
                                        KGMediaPlayer.mediaPlayer.pause();
                                        dispatchEvent(EVENT_ON_PLAYER_ERROR, Arguments.createMap());
                                    }
                                }

                            }
                        }

                    }
                }, 500);
                // Returning false keeps TextureView from releasing the SurfaceTexture that
                // surfaceHolder points at.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        return view;
    }

    /**
     * Runs on every createViewInstance. The screen and home receivers are registered on
     * reactContext once for all views, until the host is destroyed.
     */
    void initView() {
        // Every lookup is on the freshly inflated view, replacing the fields set for any earlier
        // view.
        mTextureView = (TextureView) view.findViewById(R.id.mTextureView);
        sound = (ImageView) view.findViewById(R.id.sound);
        imgToggle = (ImageView) view.findViewById(R.id.imgToggle);
        kuoda = (ImageView) view.findViewById(R.id.kuoda);
        sbProgress = (SeekBar) view.findViewById(R.id.sbProgress);
        currentTime = (TextView) view.findViewById(R.id.currentTime);
        totalTime = (TextView) view.findViewById(R.id.totalTime);
        llVideo = (LinearLayout) view.findViewById(R.id.llVideo);
        mAudioManager = (AudioManager) reactContext.getSystemService(Context.AUDIO_SERVICE);
        linearLayout1 = (LinearLayout) view.findViewById(R.id.linearLayout1);
        //屏幕加锁注册的屏幕 广播
        if (mScreenReceiver == null) {
            // The home receiver is registered in the same block, so both are registered together
            // once until onHostDestroy clears mScreenReceiver.
            mScreenReceiver = new ScreenBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            reactContext.registerReceiver(mScreenReceiver, filter);//注册广播
            //HOME 注册
            reactContext.registerReceiver(mHomeKeyEventReceiver,
                    new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));//注册广播
        }
        // Handles the message hidden() sends 5 s later. It hides the controls bar only when no
        // drag is in progress and the player is playing, so a paused video keeps its controls.
        mmHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!isShow) {
                    if (llVideo != null) {
                        if (KGMediaPlayer.isPlaying) {
                            llVideo.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };
        /**
         * 视频播放完毕
         */
        KGMediaPlayer.cCallback1 = new KGMediaPlayer.CompleteCallback() {
            // KGMediaPlayer holds one such callback, reassigned for each new view, so only the
            // latest view's seek bar is reset on completion.
            @Override
            public void handler() {
                // Pending progress runs are dropped first so the loop does not post again after
                // completion.
                mHandler.removeCallbacks(KGReactVideo.this);
                dispatchEvent(EVENT_ON_PLAYER_FINISHED, null);
                KGMediaPlayer.isPlaying = false;
                KGMediaPlayer.mediaPlayer.pause();
                sbProgress.setProgress(0);
            }
        };

        // Player errors reach JS as onErrorHandler with an empty map.
        KGMediaPlayer.page1 = new KGMediaPlayer.ErrorCallback() {
            @Override
            public void handler() {
                dispatchEvent(EVENT_ON_PLAYER_ERROR, Arguments.createMap(

                ));
            }
        };
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, whose "reason" extra tells a home press apart from
     * the recent-apps key.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //表示按了home键,程序到了后台
                    if (KGMediaPlayer.mediaPlayer != null) {
                        // A home press sets "home" so the delayed surface check does not report an
                        // error. It then pauses, sets the toggle to the plan_music icon and sends
                        // onPause.
                        type = "home";
                        KGMediaPlayer.mediaPlayer.pause();
                        KGMediaPlayer.isPlaying = false;
                        imgToggle.setImageDrawable(reactContext.getResources().getDrawable(R.mipmap.plan_music));
                        dispatchEvent(EVENT_ON_PLAYER_PAUSE, null);
                    }

                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    //表示长按home键,显示最近使用的程序列表
                    type = "home";
                }
            }
        }
    };
    private TextureView mTextureView;
    private Handler mmHandler;
    private View view;
    private ImageView sound, imgToggle, kuoda;
    private SeekBar sbProgress;
    private TextView currentTime, totalTime;
    private LinearLayout llVideo;
    /**
     * Non-null means the volume receiver is registered; initEvent and onHostDestroy both check it.
     */
    private MyReceiver myReceiver;
    private AudioManager mAudioManager;
    private LinearLayout linearLayout1;

    void initEvent() {
        kuoda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        imgToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are stored, not progress set by setTextView. mprogress therefore
                // holds the drag target in milliseconds, since the bar's max is the duration.
                if (fromUser) {
                    mprogress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the controls bar up for the whole drag.
                isShow = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isShow = false;
                // The seek happens once, on release; an IllegalStateException from the player is
                // printed and otherwise ignored.
                try {
                    KGMediaPlayer.mediaPlayer.seekTo(mprogress);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            }
        });
        kuoda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Keeps isSound in step with the system music volume; one receiver for all views.
        if (myReceiver == null) {
            myReceiver = new MyReceiver();
            reactContext.registerReceiver(myReceiver, new IntentFilter(
                    "android.media.VOLUME_CHANGED_ACTION"));
        }


        // Schedules the first auto-hide 5 s after the view is wired.
        hidden();
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch flips the controls bar and schedules another hide, so several taps
                // queue several hides. Returning false leaves the touch unconsumed.
                llVideo.setVisibility(llVideo.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                hidden();

                return false;
            }
        });

    }

    /**
     * On any volume change, isSound becomes false at music volume 0 and true otherwise, and then
     * the icons refresh. For example, going from volume 3 to 0 switches the sound icon to
     * plan_excute_stop.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 音量变化
            int vol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            if (vol == 0) {
                KGMediaPlayer.isSound = false;
            } else {
                KGMediaPlayer.isSound =true;
            }
            if (reactContext != null) {
                initData();
            }


        }
    }


    void hidden() {
        // The Handler binds to the calling thread's looper; after 5000 ms mmHandler decides
        // whether to hide the controls.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mmHandler != null) {
                    mmHandler.sendEmptyMessage(0);
                }

            }
        }, 5000);
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                COMMAND_STOP_NAME, COMMAND_STOP,
                COMMAND_PAUSE_NAME, COMMAND_PAUSE_ID,
                COMMAND_START_NAME, COMMAND_START_ID,
                COMMAND_PAUST_TO_START_NAME, COMMAND_PAUST_TO_START,
                COMMAND_PAUS_TO_JUMP_NAME, COMMAND_PAUS_TO_JUMP,
                COMMAND_CHANGE_SOUND_NAME, COMMAND_CHANGE_SOUND,
                COMMAND_RESTART_NAME, COMMAND_RESTART);
    }

    @javax.annotation.Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each event is registered as a direct event, so it goes only to the view id passed in
        // dispatchEvent.
        return MapBuilder.<String, Object>builder()
                .put(EVENT_ON_PLAYER_PLAYING, MapBuilder.of("registrationName", EVENT_ON_PLAYER_PLAYING))
                .put(EVENT_ON_PLAYER_FINISHED, MapBuilder.of("registrationName", EVENT_ON_PLAYER_FINISHED))
                .put(EVENT_ON_PLAYER_START, MapBuilder.of("registrationName", EVENT_ON_PLAYER_START))
                .put(EVENT_ON_PLAYER_LOADING, MapBuilder.of("registrationName", EVENT_ON_PLAYER_LOADING))
                .put(EVENT_ON_PLAYER_PAUSE, MapBuilder.of("registrationName", EVENT_ON_PLAYER_PAUSE))
                .put(EVENT_ON_PLAYER_ERROR, MapBuilder.of("registrationName", EVENT_ON_PLAYER_ERROR))
                .build();
    }

    /**
     * "normal" after start, goon, restart or screen on; "lock", "home" or "jump" otherwise. Only
     * the delayed check in onSurfaceTextureDestroyed reads it.
     */
    private String type = "normal";

    @Override
    public void receiveCommand(View root, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case COMMAND_PAUSE_ID://暂停
                // The progress loop stops by itself here, because run() only reposts while the
                // player is playing.
                KGMediaPlayer.isPlaying = false;
                KGMediaPlayer.mediaPlayer.pause();

                llVideo.setVisibility(View.VISIBLE);
                initData();
                break;
            case COMMAND_PAUS_TO_JUMP://被跳转
                // Marks "jump" so a later surface loss is not reported as an error; isPlaying is
                // left as it was.
                type = "jump";
                KGMediaPlayer.mediaPlayer.pause();
                break;
            // With a surface, falls through into goon, which actually starts the player. Start also
            // clears isJustEneter, which otherwise makes run() return at once, and sizes the seek
            // bar. Without one there is nothing to show the video on yet.
            case COMMAND_START_ID://开始播放
                if (surfaceHolder != null) {
                    type = "normal";
                    KGMediaPlayer.isJustEneter = false;
                    dispatchEvent(EVENT_ON_PLAYER_START, null);

                    initSeekBar();
                    mHandler.removeCallbacks(this);
                    mHandler.post(this);
                } else {
                    // The toast and break keep goon from running with no surface.
                    Toast.makeText(reactContext, "没有", Toast.LENGTH_SHORT).show();
                    break;
                }
                // 继续执行恢复播放
            case COMMAND_PAUST_TO_START://回复播放
                // Resumes on a new Surface over surfaceHolder, clears pending loop posts before
                // posting again, and refreshes icons. When reached from start, onTimeStart is
                // dispatched a second time.
                type = "normal";
                dispatchEvent(EVENT_ON_PLAYER_START, null);
                KGMediaPlayer.mediaPlayer.setSurface(new Surface(surfaceHolder));
                KGMediaPlayer.mediaPlayer.start();
                KGMediaPlayer.isPlaying = true;
                mHandler.removeCallbacks(this);
                mHandler.post(this);
                initData();
                break;
            case COMMAND_CHANGE_SOUND:
                if (KGMediaPlayer.mediaPlayer != null) {

                    // Example: with sound on at volume 7, the 7 is saved to KGMediaPlayer.vol, the
                    // stream is set to 0 and isSound becomes false. The next call sets the stream
                    // back to 7 and isSound to true.
                    int vol = 0;
                    if (KGMediaPlayer.isSound) {
                        KGMediaPlayer.vol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    } else {
                        vol = KGMediaPlayer.vol;
                    }
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
                    KGMediaPlayer.isSound = KGMediaPlayer.isSound?false:true;
                }

                initData();
                break;
            case COMMAND_RESTART://从头开始播放
                // Plays from 0 and posts the progress loop, which sets the time text again from
                // the new position.
                type = "normal";
                KGMediaPlayer.mediaPlayer.pause();
                KGMediaPlayer.mediaPlayer.seekTo(0);
                KGMediaPlayer.mediaPlayer.start();
                KGMediaPlayer.isPlaying = true;
                mHandler.post(this);
                initData();
                break;
            case COMMAND_STOP:
                // Setting isJustEneter first makes pending run() calls return at once. The player
                // is then stopped, released and cleared from KGMediaPlayer.
                KGMediaPlayer.isJustEneter = true;

                KGMediaPlayer.mediaPlayer.stop();
                KGMediaPlayer.mediaPlayer.release();
                KGMediaPlayer.mediaPlayer = null;
                KGMediaPlayer.isPlaying = false;
                break;
        }

    }

    @ReactMethod
    public void update(boolean isplay) {

    }

    private Handler mHandler;
    /**
     * Seek target in milliseconds from the last user drag; 0 until the user drags.
     */
    private int mprogress = 0;

    /**
     * 设置视频总时长和进度条最大值
     */
    void initSeekBar() {
        // A duration of 75000 ms shows "01:15". A negative value such as -5000 formats as
        // "00:0-5", so the text is left unchanged, while the bar's max still takes the raw
        // duration.
        String total = formatTime(KGMediaPlayer.mediaPlayer.getDuration());
        if (!total.contains("-")) {
            totalTime.setText(total);
        }

        sbProgress.setMax(KGMediaPlayer.mediaPlayer.getDuration());
    }

    /**
     * 每秒循环一次，实时更新当前播放的秒数
     */
    @Override
    public void run() {
        // Returning without reposting ends the loop; only start, goon or restart post it again.
        if (KGMediaPlayer.mediaPlayer == null || KGMediaPlayer.isJustEneter) {//退出页面
            return;
        }

        if (KGMediaPlayer.mediaPlayer != null && KGMediaPlayer.mediaPlayer.isPlaying()) {

            int currentPos = KGMediaPlayer.mediaPlayer == null ? 0 : KGMediaPlayer.mediaPlayer
                    .getCurrentPosition();
            int total = KGMediaPlayer.mediaPlayer == null ? 0 : KGMediaPlayer.mediaPlayer
                    .getDuration();

            // Ends the loop within the last half second. For example, with total 60000 and
            // position 59600, 59600 + 500 > 60000, so nothing is reposted.
            if (currentPos + 1000 / 2 >
                    total && currentPos > 0 && total > 0) {
                return;
            }

            setTextView();
            // Reposting only while playing means any pause ends the loop.
            mHandler.postDelayed(this, 1000);

        }


    }

    void setTextView() {
        // Progress is in milliseconds, matching the max that initSeekBar sets to the duration.
        int currentDuration = KGMediaPlayer.mediaPlayer.getCurrentPosition();

        if (currentTime != null) {
            currentTime.setText(formatTime(currentDuration));
            sbProgress.setProgress(currentDuration);
        }
    }


    /**
     * Minutes are not wrapped into hours: 3725000 ms is 3725 s, giving "62:05".
     */
    String formatTime(int duration) {
        int sencond = duration / 1000;
        int min = sencond / 60;
        int sen = sencond % 60;
        return
                (min < 10 ? ("0" + min) : min) + ":" + (sen < 10 ? ("0" + sen) : sen);
    }


    private void dispatchEvent(String eventName, WritableMap eventData) {
        // Events always carry the latest view's id, whichever view's player state caused them.
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), eventName, eventData);
    }

    @Override
    public void onHostResume() {


    }

    @Override
    public void onHostPause() {

    }

    /**
     * Stops the progress loop and unregisters the volume, home and screen receivers.
     */
    @Override
    public void onHostDestroy() {
        if (mHandler != null && reactContext != null) {
            mHandler.removeCallbacks(this);
            // Receivers already let go of by an earlier host destroy are not unregistered again.
            if (myReceiver != null) {
                reactContext.unregisterReceiver(myReceiver);
                reactContext.unregisterReceiver(mHomeKeyEventReceiver);
                reactContext.unregisterReceiver(mScreenReceiver);
                // Clearing these lets the next createViewInstance register all three receivers
                // again; the home receiver object itself is reused.
                myReceiver = null;
                mScreenReceiver = null;
            }
        }


    }
}

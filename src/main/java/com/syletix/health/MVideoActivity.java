/*
 * Plays the shared static KGMediaPlayer.mediaPlayer onto a TextureView and gives the user
 * play/pause, seek, mute, restart and back controls. Setup runs as initView, then initData, then
 * initEvent. When the texture surface becomes available, play() attaches it and starts a
 * background thread that polls the position every 200 ms. Playback state is shared with the rest
 * of the app through KGMediaPlayer's static fields (isPlaying, isSound, isready, vol, page,
 * currentDuration), and the completion, error and broadcast callbacks update those fields. Device
 * rotation is snapped to four angles, which switch between a portrait box and a fullscreen
 * landscape box fitted to the video's aspect ratio. back() reports error, play and sound flags
 * through a React Native bridge map, stops progress, unregisters the receivers and finishes.
 */
package com.syletix.health;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import modulenew.KGMediaPlayer;

import tool.DeviceTool;

/**
 * The activity registers itself as the click listener for every control and as the seek-bar
 * listener; onPrepared only installs an error listener.
 */
public class MVideoActivity extends Activity implements MediaPlayer.OnPreparedListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private RelativeLayout mRlVideo;
    private TextureView mTextureView;
    private ImageView mBtStop;
    private SeekBar mSbProgress;
    private LinearLayout mLlVideo;
    private AudioManager mAudioManager;
    private boolean isGone;
    private OrientationEventListener orientationEventListener;
    /**
     * Last snapped device angle, one of 0, 90, 180 or 270. It is static, so it carries across
     * instances of this activity until back() resets it to 0.
     */
    private static int angle = 0;
    /**
     * Loop condition for the progress thread started by startProgress; stop() clears it to end the
     * thread.
     */
    private boolean canProgress;
    private LinearLayout linearLayout,linearLayout1,cover;
    /**
     * Becomes true once initPlay has started playback, and nothing in this class sets it back to
     * false. The orientation listener ignores rotation until it is set, and play() uses it to
     * choose between the first-start path and the resume path.
     */
    private static boolean isready = false;
    private TextView totalTime;
    private TextView currentTime;
    private ImageView expland;
    private ImageView restart;
    private ImageView imgBack,imgToggle;
    /**
     * True while the seek bar is being dragged.
     */
    private   boolean ismove=false;
    private MyReceiver myReceiver;
    private ScreenBroadcastReceiver mScreenReceiver;
    /**
     * Message 1 hides the control panel and re-posts itself every 5 seconds. While the seek bar is
     * being dragged (ismove), it neither hides nor re-posts, so the loop ends there; onDestroy
     * ends it too.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mLlVideo != null&&!ismove) {
                        mLlVideo.setVisibility(View.GONE);
                        mHandler.sendEmptyMessageDelayed(1,5*1000);
                    }
                    break;
            }
        }
    };
    /**
     * Any message refreshes both play icons on the main looper, so the completion, error and
     * replay callbacks update views through it rather than directly.
     */
    private Handler cHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(mBtStop!=null){
                initPlayButton();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initData and initEvent attach listeners to the views it
        // looks up.
        setContentView(R.layout.activity_video);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mRlVideo = (RelativeLayout) findViewById(R.id.rl_video);
        mTextureView = (TextureView) findViewById(R.id.mTextureView);
        mBtStop = (ImageView) findViewById(R.id.bt_stop);
        imgToggle=(ImageView)findViewById(R.id.imgToggle);
        mSbProgress = (SeekBar) findViewById(R.id.sb_progress);
        mLlVideo = (LinearLayout) findViewById(R.id.ll_video);
       mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        // An alpha of 100 out of 255 makes the control bar background semi-transparent.
        linearLayout1.getBackground().setAlpha(100);
        totalTime = (TextView) findViewById(R.id.totalTime);
        currentTime = (TextView) findViewById(R.id.currentTime);
        expland = (ImageView) findViewById(R.id.expland);
        imgBack=(ImageView)findViewById(R.id.imgBack);
        cover = (LinearLayout) findViewById(R.id.cover);
        restart = (ImageView) findViewById(R.id.restart);
        restart.setOnClickListener(this);
        cover.setVisibility(View.GONE);
        cover.getBackground().setAlpha(100);
        changePlayState();
        // Sizes the video for portrait at start; the orientation listener re-sizes it later when
        // the device rotates.
        setVideoParams(KGMediaPlayer.mediaPlayer, false);
        imgBack.setOnClickListener(this);
        // Runs after changePlayState, so the toggle icon chosen here from isPlaying is the one
        // that stays.
        initPlayButton();
        // Lets a Home key press pause playback (see mHomeKeyEventReceiver).
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        if(KGMediaPlayer.mediaPlayer!=null){
            // Duration is in milliseconds; for example, 125000 is shown as "2:05".
            totalTime.setText(getTime(KGMediaPlayer.mediaPlayer.getDuration()));
        }
    }

    void initPlayButton(){
        mBtStop.setImageDrawable(KGMediaPlayer.isPlaying?getResources().getDrawable(R.mipmap.stop):getResources().getDrawable(R.mipmap.video_pause));
        imgToggle.setImageDrawable(KGMediaPlayer.isPlaying?getResources().getDrawable(R.mipmap.pause_icon):getResources().getDrawable(R.mipmap.plan_music));
    }

    void changePlayState() {
        if (KGMediaPlayer.isPlaying) {
            imgToggle.setImageDrawable(getResources().getDrawable(R.mipmap.puase_icon));
        } else {
            imgToggle.setImageDrawable(getResources().getDrawable(R.mipmap.plan_music));
        }
        if (KGMediaPlayer.isSound) {
            expland.setImageDrawable(getResources().getDrawable(R.mipmap.plan_excute_lefticon));
        } else {
            expland.setImageDrawable(getResources().getDrawable(R.mipmap.plan_excute_stop));
        }
    }

    /**
     * Latest SurfaceTexture from the TextureView; play() and rePlay() wrap it in a new Surface
     * each time they attach it to the player.
     */
    private SurfaceTexture msurface;

    private void initData() {
        // page is set to 2 while this screen is open, and back() sets it to 1.
        KGMediaPlayer.page=2;
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                msurface=surface;
                play();
                // The first hide of the control panel comes 3 seconds after the surface appears;
                // mHandler then repeats it every 5 seconds.
                mHandler.sendEmptyMessageDelayed(1,3*1000);
            }
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                msurface=surface;
                if(KGMediaPlayer.mediaPlayer!=null) {
                    // Re-attaches the player to the resized texture so frames keep rendering.
                    KGMediaPlayer.mediaPlayer.setSurface(new Surface(surface));
                }
            }
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if(KGMediaPlayer.mediaPlayer!=null) {
                    // Saves the playback position into the shared field before the surface goes
                    // away.
                    KGMediaPlayer.currentDuration = KGMediaPlayer.mediaPlayer.getCurrentPosition();
                }
                // Returning false tells the TextureView not to release the SurfaceTexture itself.
                return false;
            }
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        myReceiver = new MyReceiver();
        // MyReceiver keeps KGMediaPlayer.isSound in step with the music stream volume.
        registerReceiver(myReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        mBtStop.setOnClickListener(this);
        imgToggle.setOnClickListener(this);
        expland.setOnClickListener(this);
        mSbProgress.setOnSeekBarChangeListener(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    void initEvent(){
        // Snaps the sensor angle to the nearest right angle only inside a band of ±10 degrees,
        // exclusive at both ends. For example, 85 becomes 90 and 355 becomes 0, while 45 or
        // exactly 80 returns without any change.
        orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN)
                    return;
                // No rotation is applied until playback has first started (see isready).
                if(!isready)return;
                int pre=0;
                if (orientation > 350 || orientation < 10) {
                    pre=0;
                } else if (orientation > 80 && orientation < 100) {
                    pre=90;
                } else if (orientation > 170 && orientation < 190) {
                    pre=180;
                } else if (orientation > 260 && orientation < 280) {
                    pre=270;
                } else {
                    return;
                }
                // Acts only when the snapped angle changes. The first chain picks the screen
                // orientation: 180 also requests plain portrait. The second chain lays out the
                // video: 0 and 180 use the portrait box, 90 and 270 use the fullscreen landscape
                // box.
                if (angle != pre) {
                    angle = pre;
                    if (angle == 0) {
                        //竖屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (angle == 90) {
                        //横屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else if (angle == 180) {
                        //竖屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (angle == 270) {
                        //横屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    if (angle == 0) {
                        setVideoParams(KGMediaPlayer.mediaPlayer, false);
                    } else if (angle == 90) {
                        setVideoParams(KGMediaPlayer.mediaPlayer, true);
                    } else if (angle == 180) {
                        setVideoParams(KGMediaPlayer.mediaPlayer, false);
                    } else {
                        setVideoParams(KGMediaPlayer.mediaPlayer, true);
                    }
                }
            }
        };
        // The listener is enabled only when the device can report orientation.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        } else {
            orientationEventListener.disable();
        }
        if (KGMediaPlayer.mediaPlayer != null) {
            // When playback completes, the player is paused, isPlaying is cleared and cHandler is
            // asked to show the paused icons.
            KGMediaPlayer.cCallback=new KGMediaPlayer.CompleteCallback() {
                @Override
                public void handler() {
                    KGMediaPlayer.mediaPlayer.pause();
                    KGMediaPlayer.isPlaying=false;
                    cHandler.sendMessage(new Message());
                }
            };
            // After a playback error, iserror is set, so the next tap on either play control calls
            // rePlay() instead of start().
            KGMediaPlayer.page2=new KGMediaPlayer.ErrorCallback() {
                @Override
                public void handler() {
                    iserror=true;
                    KGMediaPlayer.isPlaying=false;
                    cHandler.sendMessage(new Message());
                }
            };
        }
        // Screen-off events pause playback (see ScreenBroadcastReceiver).
        mScreenReceiver = new ScreenBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");

        registerReceiver(mScreenReceiver, filter);
    }

    /**
     * Of the three actions it listens for, only screen-off does anything: it pauses the player and
     * refreshes both icon sets. Screen-on and unlock are left empty.
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                KGMediaPlayer.mediaPlayer.pause();
                KGMediaPlayer.isPlaying=false;
                changePlayState();
                initPlayButton();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁

            }
        }
    }

    /**
     * 播放
     */
    private void play() {
        // KGMediaPlayer.isready is the shared player's own flag and is separate from this class's
        // static isready.
        if(KGMediaPlayer.mediaPlayer==null)return;
        if(!KGMediaPlayer.isready)return;
        if (KGMediaPlayer.isready) {
            int totalDuration = KGMediaPlayer.mediaPlayer.getDuration();//获取视频总时长
            // The seek bar range is the duration in milliseconds, so a progress value is a
            // position in milliseconds.
            mSbProgress.setMax(totalDuration);
            startProgress();//开始设置进度
            // On the first open, initPlay attaches the surface and starts playback. On later
            // opens, the new surface is attached and the player resumes if isPlaying is set.
            // Otherwise it is started, seeked to its current position and paused again, so it ends
            // paused at the same position.
            if(!isready){
                KGMediaPlayer.mediaPlayer.setSurface(new Surface(msurface));
                initPlay();
            }else {
                KGMediaPlayer.mediaPlayer.setSurface(new Surface(msurface));
                if(KGMediaPlayer.isPlaying){
                    KGMediaPlayer.mediaPlayer.start();
                }else{
                    KGMediaPlayer.mediaPlayer.start();
                    KGMediaPlayer.mediaPlayer.seekTo(KGMediaPlayer.mediaPlayer.getCurrentPosition());
                    KGMediaPlayer.mediaPlayer.pause();
                }
            }
        }
    }

    /**
     * Uses integer division and never rolls minutes into hours. For example, 65432 ms gives 65 s,
     * which is "1:05", and 3725000 ms gives "62:05".
     */
    String getTime(int msecond){
        int sencond=msecond/1000;
        int min=sencond/60;
        int lsencond=sencond%60;
        return min+":"+(lsencond<10?("0"+lsencond):lsencond);

    }

    /**
     * Setting isready here is what later turns on rotation handling and the resume path in play().
     */
    void initPlay(){
        KGMediaPlayer.mediaPlayer.start();
        isready = true;
    }


    /**
     * 停止
     */
    public void stop() {
        try {
            if (KGMediaPlayer.mediaPlayer != null) {
                KGMediaPlayer.mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            canProgress = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the hide loop ends with the screen
        mHandler.removeMessages(1);
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
    }

    /**
     * 开启一个线程用来设置视频进度
     */
    public void startProgress() {
        // Each call starts a new thread, and each one loops until canProgress is false. An
        // exception is printed and the loop carries on; the 200 ms sleep sets the refresh rate.
        canProgress = true;
        new Thread() {
            @Override
            public void run() {
                while (canProgress) {
                    try {
                        final int currentDuration = KGMediaPlayer.mediaPlayer.getCurrentPosition();//获取视频播放进度
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The update runs on the UI thread, since views can only be
                                // changed there.
                                if (currentTime != null) {
                                    currentTime.setText(getTime(currentDuration));
                                    mSbProgress.setProgress(currentDuration);
                                }
                            }
                        });
                        // Publishes the position to the shared state so other code can resume from
                        // it.
                        KGMediaPlayer.currentDuration=currentDuration;
                        sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * 设置TextureView显示的大小，并且居中显示
     *
     * @param mediaPlayer
     * @param isLand      是否横屏
     */
    public void setVideoParams(MediaPlayer mediaPlayer, boolean isLand) {
        // Fullscreen is cleared first, so switching back to portrait also leaves fullscreen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//清除全屏
        if (isLand) {//全屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        }
        ViewGroup.LayoutParams rl_paramters =linearLayout.getLayoutParams();
        ViewGroup.LayoutParams sv_paramters = mTextureView.getLayoutParams();
        float height, width;           //视频的高度和宽度
        // Landscape takes the longer display side as width. Portrait takes the shorter side as
        // width and the longer side minus the status bar as height. For example, a 1080x2340
        // display with an 80 px status bar gives a 1080x2260 portrait box and a 2340x1080
        // landscape box.
        float mwidth = getResources().getDisplayMetrics().widthPixels;
        float mheight = getResources().getDisplayMetrics().heightPixels;
        if (isLand) {
            height = mwidth < mheight ? mwidth : mheight;
            width = mwidth > mheight ? mwidth : mheight;
        } else {
            width = mwidth < mheight ? mwidth : mheight;
            height = mwidth > mheight ? mwidth : mheight;
            double statusHeight = DeviceTool.getStatusBarHeight(this);
            height = (int) (height - statusHeight);

        }
        float videoWidth = mediaPlayer.getVideoWidth();
        float videoHeight = mediaPlayer.getVideoHeight();
        // If the video size is not known yet (zero), the layouts are left as they are.
        if (videoHeight != 0 && videoWidth != 0) {
            //如果视频比TextureView大，按照视频的比例缩小视频
            float infactWidth, infactHeight;
            // A video larger than the box is shrunk by its larger overflow ratio. For example,
            // 1920x1080 in 1080x2260 gives a height ratio of about 0.48 and a width ratio of about
            // 1.78, so the width fills 1080 and the height becomes 1080*1080/1920 = 607.5.
            if (videoHeight > height || videoWidth > width) {
                float hPercent = videoHeight / height;
                float hWidth = videoWidth / width;
                if (hPercent > hWidth) {
                    infactHeight = height;
                    infactWidth = (height * videoWidth) / videoHeight;
                } else {
                    infactWidth = width;
                    infactHeight = (width * videoHeight) / videoWidth;
                }
            }
            //如果视频比TextureView小，按照视频的宽高比放大视频
            else if (videoHeight == height && videoWidth == width) {
                infactHeight = videoHeight;
                infactWidth = videoWidth;
            } else {
                float hPercent = videoHeight / height;
                float hWidth = videoWidth / width;
                if (hPercent > hWidth) {
                    infactHeight = height;
                    infactWidth = (height) * (videoWidth / videoHeight);
                } else {
                    infactWidth = width;
                    infactHeight = (width) * (videoHeight / videoWidth);
                }
            }
            // The fitted size is truncated to int and applied to the container; the TextureView
            // gets it, plus margins, through Change_RawPicture_Size.
            rl_paramters.height = (int) infactHeight;
            rl_paramters.width = (int) infactWidth;
            sv_paramters.height = (int) infactHeight;
            sv_paramters.width = (int) infactWidth;
            linearLayout.setLayoutParams(rl_paramters);
            linearLayout.setBackgroundColor(getResources().getColor(R.color.videobg));
            // Centres the video in the box. In the 1920x1080 example, the top margin is
            // (2260-607.5)/2 = 826.25, giving 826, and the left margin is 0.
            int marginTop = (int )((height - infactHeight) / 2);
            int marginleft = (int) ((width - infactWidth) / 2);
            Change_RawPicture_Size(mTextureView, (int) infactWidth, (int) infactHeight, marginTop, marginleft);
        }
    }


    /**
     * Replaces the view's layout params with new RelativeLayout params, so any rules set on it
     * earlier are dropped. Only the size and the left and top margins are kept.
     */
    public void Change_RawPicture_Size(TextureView img, int Width, int Height,int marginTop,int marginleft) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Width, Height);
        params.leftMargin=marginleft;
        params.topMargin=marginTop;
        img.setLayoutParams(params);
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        // Returning false from onError tells MediaPlayer the error was not handled, so it goes on
        // to call the completion listener.
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any press toggles the control panel; moves and releases are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLlVideo.setVisibility(mLlVideo.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);//点击展示控制面板
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows the playing icons right away, then rebuilds the shared player. On success, it clears
     * iserror, marks playing and attaches the current surface. On failure, it keeps the error
     * state and refreshes the icons back to paused.
     */
    void  rePlay(){
        mBtStop.setImageDrawable(getResources().getDrawable(R.mipmap.stop));
        imgToggle.setImageDrawable(getResources().getDrawable(R.mipmap.puase_icon));
        KGMediaPlayer.initPlayer(new KGMediaPlayer.CallbackSecond(){
            @Override
            public void success() {
                iserror=false;
                KGMediaPlayer.isPlaying=true;
                KGMediaPlayer.mediaPlayer.setSurface(new Surface(msurface));
                cHandler.sendMessage(new Message());
            }

            @Override
            public void failed() {
                iserror=true;
                KGMediaPlayer.isPlaying=false;
                cHandler.sendMessage(new Message());
            }
        });
    }

    /**
     * Set by the error callback or a failed rePlay and cleared by a successful rePlay. It sends
     * play taps to rePlay() and is reported in callCallback().
     */
    private   boolean iserror=false;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The stop button and the toggle icon run the same logic: replay after an error,
            // otherwise flip between pause and start and refresh both icons.
            case R.id.bt_stop:
                if(iserror){
                    rePlay();
                    return;
                }
                if (KGMediaPlayer.isPlaying) {
                    KGMediaPlayer.mediaPlayer.pause();
                    KGMediaPlayer.isPlaying=false;
                    imgToggle.setImageDrawable(getResources().getDrawable(R.mipmap.plan_music));
                } else {
                    KGMediaPlayer.mediaPlayer.start();
                    KGMediaPlayer.isPlaying=true;
                    imgToggle.setImageDrawable(getResources().getDrawable(R.mipmap.puase_icon));
                }
                initPlayButton();
                break;
            case R.id.imgToggle:
                if(iserror){
                    rePlay();
                    return;
                }
                if (KGMediaPlayer.isPlaying) {
                    KGMediaPlayer.mediaPlayer.pause();
                    KGMediaPlayer.isPlaying=false;
                    imgToggle.setImageDrawable(getResources().getDrawable(R.mipmap.plan_music));
                } else {
                    KGMediaPlayer.mediaPlayer.start();
                    KGMediaPlayer.isPlaying=true;
                    imgToggle.setImageDrawable(getResources().getDrawable(R.mipmap.puase_icon));
                }
                initPlayButton();
                break;
            case R.id.expland:
                // Muting saves the current music volume into KGMediaPlayer.vol and sets the stream
                // to 0. Unmuting restores the saved value; for example, volume 7 is muted to 0 and
                // then restored to 7. Flag 0 shows no system volume UI.
                if (KGMediaPlayer.isSound) {
                    KGMediaPlayer.vol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                } else {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, KGMediaPlayer.vol, 0);
                }
              KGMediaPlayer.isSound=!KGMediaPlayer.isSound;
                changePlayState();
                break;
            // Rewinds to 0 and plays from the start, hiding the cover overlay.
            case R.id.restart:
                cover.setVisibility(View.GONE);
                KGMediaPlayer.mediaPlayer.pause();
                KGMediaPlayer.mediaPlayer.seekTo(0);
                KGMediaPlayer.mediaPlayer.start();
                KGMediaPlayer.isPlaying=true;
                break;
            case R.id.imgBack:
                back();
                break;
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user are recorded, so the progress thread's setProgress calls never
        // overwrite mprogress.
        if (fromUser) {
            mprogress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Setting ismove pauses the panel-hiding loop in mHandler while the user drags.
        ismove=true;
    }

    private  int mprogress=0;
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks once, on release, to the last dragged position in milliseconds. An
        // IllegalStateException from a player in the wrong state is printed rather than thrown.
        ismove=false;
        switch (seekBar.getId()) {
            case R.id.sb_progress:
                try {
                    KGMediaPlayer.mediaPlayer.seekTo(mprogress);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The flags are reported before stop(), so the callback sees the state while still on this
     * screen. After that, progress polling ends, the shared page, callback and angle are reset,
     * all three receivers are unregistered, result code 46546 is set and the activity finishes.
     */
    void back(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        callCallback();
        stop();
        KGMediaPlayer.page=1;
        KGMediaPlayer.cCallback=null;
        angle=0;
        if(myReceiver!=null) {
            unregisterReceiver(myReceiver);
        }
        KGMediaPlayer.isClick=false;
        Intent intent=new Intent();
        setResult(46546,intent);
        if(mScreenReceiver!=null) {
            unregisterReceiver(mScreenReceiver);
        }
        if(mHomeKeyEventReceiver!=null) {
            unregisterReceiver(mHomeKeyEventReceiver);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag=false;
        // The Back key goes through back() and is reported as handled.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            back();
            flag=true;
        }
        return  flag;
    }

    /**
     * Sends the error, isplay and sound flags as a bridge map through the stored
     * KGMediaPlayer.callback.
     */
    void  callCallback(){
        WritableMap map = Arguments.createMap();
        map.putBoolean("error",iserror);
        map.putBoolean("isplay",KGMediaPlayer.isPlaying);
        map.putBoolean("sound",KGMediaPlayer.isSound);
        KGMediaPlayer.callback.invoke(map);
    }

   /**
    * Watches ACTION_CLOSE_SYSTEM_DIALOGS and reads its "reason" extra. A "homekey" reason pauses
    * playback and shows the paused icons; "recentapps" does nothing.
    */
   private   BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";//home key
        String SYSTEM_HOME_KEY_LONG = "recentapps";//long home key

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //表示按了home键,程序到了后台
                    KGMediaPlayer.mediaPlayer.pause();
                    KGMediaPlayer.isPlaying = false;
                    imgToggle.setImageDrawable(getResources().getDrawable(R.mipmap.plan_music));
                    mBtStop.setImageDrawable(getResources().getDrawable(R.mipmap.video_pause));
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    //表示长按home键,显示最近使用的程序列表
                }
            }
        }
    };

    @Override
    protected void onPause() {
        // The shared player is paused whenever the activity leaves the foreground.
        super.onPause();
        //程序切换到后台，停止播放
        if(KGMediaPlayer.mediaPlayer!=null){
            KGMediaPlayer.mediaPlayer.pause();
        }
    }

    /**
     * On each volume change, isSound is set from the music stream volume (0 means muted) and the
     * sound icon is updated.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int sound = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (sound == 0) {
                KGMediaPlayer.isSound = false;
            } else {
                KGMediaPlayer.isSound = true;
            }
            changePlayState();
        }
    }

}

/*
 * Plays the video at the intent's "uri" in a SurfaceView, looping, and sizes the surface to fit
 * the portrait screen once the player is prepared. stop() pauses playback when the home key is
 * pressed, the screen turns off or the surface goes away while playing, and playback resumes only
 * from the button. A touch-down that reaches the activity, or the back key, runs back(), which
 * releases the player, calls KGDynamicFullPlayViewManager.callback if it is set, and finishes.
 * Both broadcast receivers are registered in onCreate and unregistered in onDestroy, which also
 * releases the player if back() has not.
 */
package com.syletix.health;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;

import modulenew.KGDynamicFullPlayViewManager;

import tool.DeviceTool;

public class LocalVideoActivity extends Activity implements  MediaPlayer.OnPreparedListener , View.OnClickListener{

    private SurfaceView mSvVideo;
    private MediaPlayer mediaPlayer;
    private ImageView mBtStop;

    /**
     * Tells the first surfaceCreated, which comes before playback starts, apart from later ones
     * after the surface was destroyed and built again.
     */
    private boolean isFirstLoad = true;
    private static int callbackHashCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        initView();
        initData();
        initEvent();
    }

    //初始化界面
    private void initView() {
        mSvVideo = (SurfaceView) findViewById(R.id.sv_video);
        mBtStop = (ImageView) findViewById(R.id.bt_stop);
        mBtStop.setOnClickListener(this);
        mSvVideo.setZOrderOnTop(true);
        mSvVideo.setZOrderMediaOverlay(true);

        registerReceiver(mHomeKeyEventReceiver,
                new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        if(KGDynamicFullPlayViewManager.callback!=null){
            callbackHashCode=KGDynamicFullPlayViewManager.callback.hashCode();
        }
    }

    //初始化数据
    private void initData() {
        //获取传递的视频地址
        String uri = getIntent().getStringExtra("uri");
        //初始化播放器
        mediaPlayer = new MediaPlayer();
        // If setDataSource throws an IOException, prepareAsync is never called, so the prepared
        // callback never fires and nothing plays; the listeners below are still set.
        try {
            //设置播放器数据源 --- Uri
            mediaPlayer.setDataSource(this, Uri.parse(uri));
            //设置循环播放
            mediaPlayer.setLooping(true);
            //准备监听
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnErrorListener( new MediaPlayer.OnErrorListener() {


            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks each error as handled, so MediaPlayer does not go on to
                // call a completion listener.
                return true;
            }
        });

        // Playback starts here, once asynchronous preparation ends; the video size is known from
        // this point, so the surface is sized now, in portrait.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //准备成功
                //播放视频
                mp.start();

                //设置显示比例
                setVideoParams(mediaPlayer, false);
            }
        });
        //初始化SurfaceHolder
        mSvVideo.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {

            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                //显示视频
                mediaPlayer.setDisplay(holder);
                // The first creation only attaches the display. Later ones, with the player
                // paused, start, seek to the current position and pause again, so the current
                // frame shows on the new surface.
                if (isFirstLoad) {
                    isFirstLoad = false;
                } else {
                    if (!mediaPlayer.isPlaying()) {
                        //播放视频
                        mediaPlayer.start();
                        //移动到指定位置
                        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                        //暂停视频
                        mediaPlayer.pause();
                    }
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                //调用停止方法
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    stop();
                }
            }
        });
        //设置播放暂停监听
        mBtStop.setOnClickListener(this);

        //防休眠
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    void initEvent() {
        //开启屏幕关闭广播
        mScreenReceiver = new ScreenBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        //屏幕亮屏广播
        filter.addAction(Intent.ACTION_SCREEN_ON);
        //屏幕灭屏广播
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        //屏幕解锁广播
        filter.addAction(Intent.ACTION_USER_PRESENT);
        //注册广播
        registerReceiver(mScreenReceiver, filter);
    }

    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // Only the home-key reason pauses; the recent-apps reason and any other reason
                // leave playback running.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    stop();
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                }
            }

        }
    };

    /**
     * Pauses rather than stops, so start() can resume from the same position, and swaps the button
     * image; it does nothing once back() has released the player.
     */
    public void stop() {
        if (mediaPlayer != null) {
            //暂停
            mediaPlayer.pause();
            //修改按钮
            mBtStop.setImageDrawable(getResources().getDrawable(R.mipmap.video_pause));
        }
    }

    void start() {
        //播放视频
        mediaPlayer.start();
        //修改按钮
        mBtStop.setImageDrawable(getResources().getDrawable(R.mipmap.stop));

    }

    // However the screen closes, its receivers go and its player is let go.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mScreenReceiver);
        unregisterReceiver(mHomeKeyEventReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private ScreenBroadcastReceiver mScreenReceiver;

    /**
     * The prepared listener passes false, which uses the shorter screen side as width and the
     * longer side minus the status bar as height. Example: on 1080x1920 with a 60 px status bar
     * the box is 1080x1860; a 1920x1080 video is wider than the box, its width ratio of 1.78 beats
     * the height ratio of 0.58, so it is drawn 1080x607 with top margin 626 and left margin 0.
     */
    public void setVideoParams(MediaPlayer mediaPlayer, boolean isLand) {
        ViewGroup.LayoutParams sv_paramters = mSvVideo.getLayoutParams();
        float mwidth = getResources().getDisplayMetrics().widthPixels;
        float mheight = getResources().getDisplayMetrics().heightPixels;
        float height, width;
        if (isLand) {
            height = mwidth < mheight ? mwidth :  mheight;
            width = mwidth > mheight ? mwidth :  mheight;
        } else {
            width = mwidth < mheight ? mwidth :  mheight;
            height = mwidth > mheight ? mwidth :  mheight;
            double statusHeight = DeviceTool.getStatusBarHeight(this);
            height = (int) (height - statusHeight);
        }
        float videoWidth = mediaPlayer.getVideoWidth();
        float videoHeight = mediaPlayer.getVideoHeight();

        float infactWidth, infactHeight;
        // Nothing changes while either video dimension is 0, as for a video whose size is not yet
        // known.
        if (videoHeight != 0 && videoWidth != 0) {
            if (videoHeight > height || videoWidth > width) {
                //如果video的宽或者高超出了当前屏幕的大小，则要进行缩放
                float wRatio = videoWidth / width;
                float hRatio = videoHeight / height;

                //选择大的一个进行缩放
                if (hRatio > wRatio) {
                    infactHeight = height;
                    infactWidth = height * videoWidth / videoHeight;
                } else {
                    infactWidth = width;
                    infactHeight = width * videoHeight / videoWidth;
                }
            } else {
                //如果video的宽或者高没有超出屏幕的大小，则要进行放大
                if (videoHeight == height && videoWidth == width) {
                    infactHeight = videoHeight;
                    infactWidth = videoWidth;
                } else {
                    float wRatio = videoWidth / width;
                    float hRatio = videoHeight / height;

                    if (hRatio > wRatio) {
                        infactHeight = height;
                        infactWidth = height * (videoWidth / videoHeight);
                    } else {
                        infactWidth = width;
                        infactHeight = width * (videoHeight / videoWidth);
                    }


                }
            }
            sv_paramters.height = (int) infactHeight;
            sv_paramters.width = (int) infactWidth;
            // The margins centre the surface in the box, measured from the parent's top-left
            // corner.
            int popMarginTop = (int) ((height - infactHeight) / 2);
            int popMarginLeft = (int) ((width - infactWidth) / 2);
            Change_RawPicture_Size(mSvVideo, (int) infactWidth, (int) infactHeight, popMarginTop, popMarginLeft);
        }
    }

    /**
     * 改变视频尺寸的方法
     *
     * @param iv
     * @param layoutWidth
     * @param layoutHeight
     * @param marginTop
     * @param marginLeft
     */
    public void Change_RawPicture_Size(SurfaceView iv, int layoutWidth,
                                       int layoutHeight, int marginTop, int marginLeft) {
        // A fresh RelativeLayout.LayoutParams replaces the surface's previous one, so only the
        // size and the top and left margins apply afterwards.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                layoutWidth, layoutHeight);

        params.leftMargin = marginLeft;
        params.topMargin = marginTop;
        iv.setLayoutParams(params);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // When this runs, it swaps in an error listener that returns false, so errors are no
        // longer marked as handled.
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {


            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Any touch-down not used by a child view closes the screen.
            case MotionEvent.ACTION_DOWN:
                back();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_stop:
                // The button only resumes; tapping it while the video plays does nothing.
                if (!mediaPlayer.isPlaying()) {
                    start();
                }
                break;
        }
    }

    /**
     * 创建屏幕关闭广播接收者
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // Only screen-off pauses; screen-on and unlock leave playback paused until the button
            // is used.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {  // 开屏
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {  // 锁屏
                stop();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {  // 解锁
            }
        }
    }

    void back(){
        if (mScreenReceiver != null){
        }
        if (mHomeKeyEventReceiver != null){
        }
        // The player is stopped, released and set to null, so stop(), surfaceDestroyed and
        // onDestroy skip it afterwards; any exception from stop or release is ignored.
        if(mediaPlayer != null){
            try{
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer=null;
            }catch (Exception ex){

            }
        }
        // The callback runs before finish, and any exception it throws is ignored.
        if(KGDynamicFullPlayViewManager.callback!=null){
            try {
                KGDynamicFullPlayViewManager.callback.invoke();
            }catch (Exception ex){

            }
        }
        LocalVideoActivity.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed; other keys return false and go on to default handling.
        boolean isSucess=false;
        if(keyCode== KeyEvent.KEYCODE_BACK){
            isSucess=true;
            back();
        }
        return isSucess;
    }
}

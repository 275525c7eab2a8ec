/*
 * Plays one stream URL on a SurfaceView with AliVcMediaPlayer and reports its state to React
 * Native JavaScript as device events. The player is built lazily when the first surface appears.
 * Its prepared listener sends a videoPrepared event with the duration and starts a one-second
 * Runnable that emits videoProgress events. Taps pause or resume playback and vertical swipes step
 * the volume. A screen wake lock is taken in the constructor and again on reattachment, and
 * detaching releases it, stops the poller and destroys the player. The surface callbacks, window
 * callbacks and listener classes share mPlayer, mWakeLock and mTimerHandler.
 */
package view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class MyVideoView extends SurfaceView implements SurfaceHolder.Callback
{
    static public String TAG = "surfaceview";
    /**
     * Starts as getHolder(); switchSurface fetches it again and moves the callback registration
     * onto it.
     */
    private SurfaceHolder holder;
    /**
     * Null until startToPlay first runs, and null again after onDetachedFromWindow destroys it, so
     * the other methods check it before use.
     */
    private AliVcMediaPlayer mPlayer;
    /**
     * Must be set before the first surfaceCreated, because that callback calls startToPlay with
     * whatever is stored here.
     */
    private String url;
    private GestureDetector mGestureDetector;
    /**
     * Kept in 0..100 by onVolumeSlide; it starts at 50 and reaches the player only through a
     * swipe.
     */
    private int mVolumn = 50;
    /**
     * Null means no lock is held; acquireWakeLock and releaseWakeLock keep that pairing.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private int mPosition = 0;
    /**
     * sendEvent casts this to ReactContext, so the view has to be created with a React context.
     */
    private Context context;

    public MyVideoView(Context context)
    {
        super(context);
        initView(context);
    }

    public MyVideoView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public MyVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    void initView(Context context)
    {
        // Stored before init runs, because acquireWakeLock reads this field to reach PowerManager.
        this.context = context;
        holder = getHolder();
        init(context);
        holder.addCallback(this);
        setZOrderOnTop(false);
    }

    void init(Context context)
    {
        acquireWakeLock();
        mGestureDetector = new GestureDetector(context, new MyGestureListener());

        // A tap resumes a paused video; a short tap pauses a playing one
        this.setOnTouchListener(new OnTouchListener()
        {
            private long mLastDownTimestamp = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The gesture detector sees every event first so scrolls can change the volume;
                // only events it does not consume reach the tap logic below.
                if (mGestureDetector.onTouchEvent(event))
                {
                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // Records the press time so the matching ACTION_UP can measure how long the
                    // tap lasted.
                    mLastDownTimestamp = System.currentTimeMillis();
                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // A paused player that is already prepared (duration above zero) resumes on
                    // any release, however long the press.
                    if (mPlayer != null && !mPlayer.isPlaying() && mPlayer.getDuration() > 0)
                    {
                        start();
                        return false;
                    }
                    else if (System.currentTimeMillis() - mLastDownTimestamp <= 200)
                    {
                        if (mPlayer != null && mPlayer.getDuration() > 0)
                        {
                            pause();
                        }
                        return false;
                    }

                    return true;
                }

                return false;
            }
        });
    }

    private void acquireWakeLock()
    {
        if (mWakeLock == null)
        {
            PowerManager powerManager = (PowerManager) context.getSystemService(context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SmsSyncService.sync() wakelock.");
        }

        // Called from init, and again when the view comes back on the window. releaseWakeLock
        // needs a lock to be held, and it clears the field so the next acquire builds a fresh lock.
        mWakeLock.acquire();
    }

    private void releaseWakeLock()
    {
        mWakeLock.release();
        mWakeLock = null;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The constructor already took a lock, so this is skipped on the first attach and runs
        // only after a detach has released and cleared it.
        if (mWakeLock == null)
        {
            acquireWakeLock();
        }
    }

    // Off the window the view stops polling, lets the wake lock go and destroys its player; back
    // on it, its new surface builds and plays a new one.
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Ends the self-reposting chain that onPrepared started, so no progress tick stays queued
        // for a detached view.
        mTimerHandler.removeCallbacks(mRunnable);
        releaseWakeLock();
        if (mPlayer != null)
        {
            mPlayer.stop();
            mPlayer.destroy();
            mPlayer = null;
        }
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void pause()
    {
        if (mPlayer != null)
        {
            mPlayer.pause();
        }
    }

    public void start()
    {
        if (mPlayer != null)
        {
            mPlayer.play();
        }
    }

    public void stop()
    {
        if (mPlayer != null)
        {
            mPlayer.stop();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        //防止屏幕熄灭嘛
        holder.setKeepScreenOn(true);
        Log.d(TAG, "AlivcPlayer onSurfaceCreated.");

        // A surface recreated after surfaceDestroyed is rebound to the existing player; the first
        // surface, or one that arrives after a detach destroyed the player, builds a new player
        // and plays url.
        if (mPlayer != null)
        {
            mPlayer.setVideoSurface(getHolder().getSurface());
        }
        else
        {
            startToPlay();
        }
        Log.d(TAG, "AlivcPlayeron SurfaceCreated over.");
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
    {
        Log.d(TAG, "onSurfaceChanged is valid ? " + holder.getSurface().isValid());
        if (mPlayer != null)
        {
            mPlayer.setSurfaceChanged();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    {
        Log.d(TAG, "onSurfaceDestroy.");
        if (mPlayer != null)
        {
            // Only the surface is detached here; the player object stays until
            // onDetachedFromWindow, so the next surfaceCreated can rebind it.
            mPlayer.releaseVideoSurface();
        }
    }

    /**
     * Detaches the player from its surface and registers this view again on the holder, so the
     * next surfaceCreated rebinds it; without a player it does nothing.
     */
    public void switchSurface(View view)
    {
        if (mPlayer != null)
        {
            mPlayer.releaseVideoSurface();
            holder.removeCallback(this);
            holder = getHolder();
            holder.addCallback(this);
        }
    }

    /**
     * Builds the player and wires its listeners only on the first call, then prepares and plays
     * url on every call; the result is always true.
     */
    public boolean startToPlay()
    {
        Log.d(TAG, "start play.");
        if (mPlayer == null)
        {
            mPlayer = new AliVcMediaPlayer(context, this);
            mPlayer.setPreparedListener(new VideoPreparedListener());
            mPlayer.setErrorListener(new VideoErrorListener());
            mPlayer.setInfoListener(new VideoInfolistener());
            mPlayer.setSeekCompleteListener(new VideoSeekCompletelistener());
            mPlayer.setCompletedListener(new VideoCompletelistener());
            mPlayer.setVideoSizeChangeListener(new VideoSizeChangelistener());
            mPlayer.setBufferingUpdateListener(new VideoBufferUpdatelistener());
            mPlayer.setStopedListener(new VideoStoppedListener());

            mPlayer.setDefaultDecoder(1);
            mPlayer.enableNativeLog();
        }
        mPlayer.prepareAndPlay(url);
        return true;
    }

    /**
     * Adds vol to the stored volume and clamps it to 0..100: at 100, +1 gives 101, which is cut
     * back to 100. Without a player the volume does not change.
     */
    private void onVolumeSlide(int vol)
    {
        if (mPlayer != null)
        {
            mVolumn += vol;
            if (mVolumn > 100)
            {
                mVolumn = 100;
            }
            if (mVolumn < 0)
            {
                mVolumn = 0;
            }
            mPlayer.setVolume(mVolumn);
        }
    }

    /**
     * Gates videoProgress events; onSeekCompleted sets it back to true.
     */
    private boolean mEnableUpdateProgress = true;
    /**
     * Serves only as the timer queue for mRunnable; handleMessage ignores every message.
     */
    private Handler mTimerHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                default:
                    break;
            }
        }
    };

    // Reports the playback position once a second while playing
    Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (mPlayer != null && mPlayer.isPlaying())
            {
                update_progress(mPlayer.getCurrentPosition());
            }

            // Reposts itself even while paused, so the chain runs from onPrepared until
            // onDetachedFromWindow removes it.
            mTimerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Emits a videoProgress event whose currentPosition is vlen, in the unit getCurrentPosition
     * returns.
     */
    public void update_progress(int vlen)
    {
        if (mEnableUpdateProgress)
        {
            WritableMap params = Arguments.createMap();
            params.putInt("currentPosition", vlen);
            sendEvent((ReactContext)context, "videoProgress", params);
        }
    }

    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           @Nullable WritableMap params) {
        // Delivers the event through the JavaScript DeviceEventEmitter, where listeners subscribe
        // by eventName.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    private class VideoPreparedListener implements MediaPlayer.MediaPlayerPreparedListener
    {
        @Override
        public void onPrepared()
        {
            Log.d(TAG, "onPrepared");
            if (mPlayer != null)
            {
                WritableMap params = Arguments.createMap();
                params.putInt("duration", mPlayer.getDuration());
                sendEvent((ReactContext)context, "videoPrepared", params);
                // Starts the progress poller one second after preparation; from then on the
                // runnable reschedules itself.
                mTimerHandler.postDelayed(mRunnable, 1000);
            }
        }
    }

    private class VideoErrorListener implements MediaPlayer.MediaPlayerErrorListener
    {
        @Override
        public void onError(int what, int extra)
        {
            if (mPlayer != null)
            {
                // Branches on the player's own error code, not on what and extra. Codes 400 and
                // 509 are only logged, the other listed codes reset the player, and unlisted codes
                // are ignored.
                switch (mPlayer.getErrorCode())
                {
                    case 400:
                        Log.e(TAG, "illegal call");
                        break;
                    case 503:
                        Log.e(TAG, "no surface");
                        mPlayer.reset();
                        break;
                    case 510:
                        Log.e(TAG, "资源访问失败,请重试");
                        mPlayer.reset();
                        break;
                    case 505:
                        Log.e(TAG, "no codec");
                        mPlayer.reset();
                        break;
                    case 504:
                        Log.e(TAG, "视频资源或者网络不可用");
                        mPlayer.reset();
                        break;
                    case 511:
                        Log.e(TAG, "缓冲超时,请确认网络连接正常后重试");
                        mPlayer.reset();
                        break;
                    case 509:
                        Log.e(TAG, "auth failed");
                        break;
                    case 401:
                        mPlayer.reset();
                        break;
                    case 502:
                        mPlayer.reset();
                        break;
                    case 402:
                        Log.e(TAG, "no priority");
                        mPlayer.reset();
                        break;
                    case 501:
                        Log.e(TAG, "unknown error");
                        mPlayer.reset();
                        break;
                }
            }
        }
    }

    private class VideoInfolistener implements MediaPlayer.MediaPlayerInfoListener
    {
        @Override
        public void onInfo(int what, int extra)
        {
            Log.d(TAG, "onInfo what = " + what + " extra = " + extra);
            // Code 101 pauses and 102 resumes through the null-checked helpers; code 3 logs the
            // difference between two player properties as the first-render time.
            switch (what)
            {
                case 101:
                    pause();
                    break;
                case 102:
                    start();
                    break;
                case 3:
                {
                    if (mPlayer != null)
                    {
                        long renderTime = (long) mPlayer.getPropertyDouble(18004, -1)
                                - (long) mPlayer.getPropertyDouble(18003, -1);

                        Log.d(TAG, "on Info first render start : " + renderTime);
                        break;
                    }
                }
            }
        }
    }

    private class VideoSeekCompletelistener implements MediaPlayer.MediaPlayerSeekCompleteListener
    {
        @Override
        public void onSeekCompleted()
        {
            mEnableUpdateProgress = true;
        }
    }

    private class VideoCompletelistener implements MediaPlayer.MediaPlayerCompletedListener
    {
        @Override
        public void onCompleted()
        {

            Log.d(TAG, "onCompleted.");
            // Shows a modal dialog when playback completes; its only button dismisses the dialog
            // and does not restart playback.
            AlertDialog.Builder mDialog = new AlertDialog.Builder(context);
            mDialog.setMessage("播放结束");
            mDialog.setTitle("提示");
            mDialog.setNegativeButton("退出", new
                    DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
            AlertDialog mClosedlg = mDialog.create();
            mClosedlg.show();
        }
    }

    private class VideoSizeChangelistener implements MediaPlayer.MediaPlayerVideoSizeChangeListener
    {
        @Override
        public void onVideoSizeChange(int width, int height)
        {
            Log.d(TAG, "onVideoSizeChange width = " + width + " height = " + height);
        }
    }

    private class VideoBufferUpdatelistener implements MediaPlayer.MediaPlayerBufferingUpdateListener
    {
        @Override
        public void onBufferingUpdateListener(int percent)
        {
        }
    }

    private class VideoStoppedListener implements MediaPlayer.MediaPlayerStopedListener
    {
        @Override
        public void onStopped()
        {
            Log.d(TAG, "onVideoStopped.");
        }
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        // Vertical swipes adjust the volume
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // e1 is where the scroll began and Y grows downward, so a finger more than half a
            // pixel above its start raises the volume by one per scroll callback, and any other
            // position lowers it. The distanceY test skips callbacks with almost no movement.
            if (e1.getY() - e2.getY() > 0.5 && Math.abs(distanceY) > 0.5)
            {
                onVolumeSlide(+1);
            }
            if (e1.getY() - e2.getY() < 0.5 && Math.abs(distanceY) > 0.5)
            {
                onVolumeSlide(-1);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
